/*
 * Declares an empty public class with no fields, methods or entry point.
 */
package com.quavilix.test.hbase;

public class HbaseTestMain {
}
