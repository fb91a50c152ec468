/*
 * Measures wall-clock milliseconds since the last start(); stop() and getElapsedMs() only read the
 * time and never reset it.
 */
package com.quavilix.common.util;

public class StopWatch {

    public long start;

    public StopWatch start() {
        this.start = System.currentTimeMillis();
        return this;
    }

    public long stop() {
        return System.currentTimeMillis() - start;
    }

    public int getElapsedMs() {
        return (int) (System.currentTimeMillis() - start);
    }
}
