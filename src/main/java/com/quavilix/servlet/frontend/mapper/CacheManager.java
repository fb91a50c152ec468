/*
 * Holds process-wide Guava caches of metric and performance statistics keyed by String. clean
 * invalidates one entry in either the metric or the time-performance cache, as named by a
 * CacheKeyValue; QuavilixResponse.cacheClean calls it for each cache key its items registered.
 * Every cache keeps soft values, so the garbage collector may drop entries under memory pressure,
 * and any lookup can miss.
 */
package com.quavilix.servlet.frontend.mapper;

import com.quavilix.seculogic.define.metric.MetricData;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.DomainStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.entity.CacheKeyValue;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListeners;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CacheManager {
    /**
     * Declared before the caches because static fields initialize in textual order and each
     * cache's asynchronous listener wrapper is built with this executor; its single thread runs
     * removal notifications one at a time, off the caller's thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Picks the cache from the value string and invalidates the entry under the key; a value
     * matching neither job name leaves every cache untouched. For example, a value of
     * "CACHE_GENERAL_STAT_TIME_JOB" drops its key from timePerfCache only.
     */
    public static void clean(CacheKeyValue v) {
        switch(v.getValue()){
            case "CACHE_GENERAL_REAL_TIME_JOB" :{
                metricCache.invalidate(v.getKey());
                return;
            }case "CACHE_GENERAL_STAT_TIME_JOB" :{
                timePerfCache.invalidate(v.getKey());
                return;
            }
        }
    }

    /**
     * Entries expire 5 seconds after their last read or write, so only data requested in quick
     * succession is reused.
     */
    public static Cache<String, Map<String, MetricData>> metricCache =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(5, TimeUnit.SECONDS)
                    .softValues()
                    .removalListener(RemovalListeners.asynchronous( (removal) -> {

                    }, executor))
                    .build();

    public static Cache<String, Map<String, List<TimePerf2>>> timePerfCache =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(5, TimeUnit.SECONDS)
                    .softValues()
                    .removalListener(RemovalListeners.asynchronous( (removal) -> {

                    }, executor))
                    .build();


    /**
     * The transaction wrappers live 60 seconds after last access, longer than the 5-second metric
     * and domain caches.
     */
    public static Cache<String, TxStatWrapper> txStatWrapperCache =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(60, TimeUnit.SECONDS)
                    .softValues()
                    .removalListener(RemovalListeners.asynchronous( (removal) -> {

                    }, executor))
                    .build();

    public static Cache<String, TxStatWrapper3> txStatWrapper3Cache =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(60, TimeUnit.SECONDS)
                    .softValues()
                    .removalListener(RemovalListeners.asynchronous( (removal) -> {

                    }, executor))
                    .build();



    public static Cache<String, DomainStatWrapper> domainStatWrapperCache=
            CacheBuilder.newBuilder()
                    .expireAfterAccess(5, TimeUnit.SECONDS)
                    .softValues()
                    .removalListener(RemovalListeners.asynchronous( (removal) -> {

                    }, executor))
                    .build();


}
