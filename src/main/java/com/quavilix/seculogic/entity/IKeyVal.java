/*
 * Contract for objects that expose a string key and a string value.
 */
package com.quavilix.seculogic.entity;

public interface IKeyVal {

    String getKey( );

    String getValue( );

}
