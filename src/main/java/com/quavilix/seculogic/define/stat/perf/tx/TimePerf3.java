/*
 * Declares TimePerf3, a class with no fields or methods.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

public class TimePerf3 {
}
