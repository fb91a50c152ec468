/*
 * Declares one overload per value type that combines an incoming value with the existing one and
 * returns the result, so each implementation chooses its behaviour type by type.
 */
package com.quavilix.storage.define.data.operator;

/***
 * the interface of value computing
 */
public interface Operation {
    String operate(String newValue, String oldValue);

    Long operate(Long newValue, Long oldValue);

    Double operate(Double newValue, Double oldValue);

    Integer operate(Integer newValue, Integer oldValue);

    Boolean operate(Boolean newValue, Boolean oldValue);

    Float operate(Float newValue, Float oldValue);

    byte[] operate(byte[] newValue, byte[] oldValue);
}
