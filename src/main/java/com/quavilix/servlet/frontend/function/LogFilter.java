/*
 * An RxJava Func1 whose call returns its argument unchanged, keeping the constructor's prefix in a
 * field.
 */
package com.quavilix.servlet.frontend.function;

import org.apache.log4j.Logger;

import rx.functions.Func1;

public class LogFilter<T> implements Func1<T,T> {
    private static final Logger logger = Logger.getLogger(LogFilter.class);
    private String prefix;

    public LogFilter(String psoPrefix) {
        this.prefix = psoPrefix;
    }

    @Override
    public T call(T val) {
        return val;
    }
}
