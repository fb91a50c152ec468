/*
 * Picks the smaller of a new and old value for the numeric wrapper types, and rejects strings,
 * booleans and byte arrays with UnsupportedOperationException.
 */
package com.quavilix.storage.define.data.operator;

public class MinOperation implements Operation {
    @Override
    public String operate(String newValue, String oldValue) {
        throw new UnsupportedOperationException("not support string minimum operation");
    }

    @Override
    public Long operate(Long newValue, Long oldValue) {
        // Ties keep newValue. Both arguments are unboxed, so a null in either one throws
        // NullPointerException.
        if (newValue <= oldValue) {
            return newValue;
        }
        return oldValue;
    }

    @Override
    public Double operate(Double newValue, Double oldValue) {
        // A NaN on either side makes the comparison false, so oldValue is returned: for example,
        // (NaN, 1.0) gives 1.0 and (1.0, NaN) gives NaN.
        if (newValue <= oldValue) {
            return newValue;
        }
        return oldValue;
    }

    @Override
    public Integer operate(Integer newValue, Integer oldValue) {
        if (newValue <= oldValue) {
            return newValue;
        }
        return oldValue;
    }

    @Override
    public Boolean operate(Boolean newValue, Boolean oldValue) {
        throw new UnsupportedOperationException("not support boolean minimum operation");
    }

    @Override
    public Float operate(Float newValue, Float oldValue) {
        if (newValue <= oldValue) {
            return newValue;
        }
        return oldValue;
    }

    @Override
    public byte[] operate(byte[] newValue, byte[] oldValue) {
        throw new UnsupportedOperationException("not support byte minimum operation");
    }
}
