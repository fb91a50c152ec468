/*
 * Keeps one MetricDataSet per metric id in a lazily created singleton. add feeds TimePerf samples
 * into the set, creating it on first use. get answers filtered reads through
 * CacheManager.metricCache.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.metric.MetricData;
import com.quavilix.seculogic.define.metric.MetricDataSet;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;
import com.quavilix.servlet.frontend.mapper.CacheManager;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class RealTimeMetricManager {
    static Logger logger = Logger.getLogger(RealTimeMetricManager.class);
    
    /**
     * Created on the first call to getInstance; the synchronized getter keeps two threads from
     * each creating an instance.
     */
    static RealTimeMetricManager instance;

    // seculogic data
    Map<String, MetricDataSet> tmMetric = new ConcurrentSkipListMap<String, MetricDataSet>();

    public static synchronized RealTimeMetricManager getInstance () {
        if ( instance == null )
            instance = new RealTimeMetricManager();
            
        return instance;
    }

    public void add(String metricId, TimePerf tpv) {
        // computeIfAbsent creates the set atomically, passing the id to the MetricDataSet
        // constructor, so concurrent first adds share one set.
        MetricDataSet metricDataSet = tmMetric.computeIfAbsent(metricId, MetricDataSet::new);
        metricDataSet.add(tpv);
    }

    public void remove(String metricId, String name) {
        // Does nothing when no set exists for the id.
        Optional.ofNullable(tmMetric.get(metricId)).ifPresent(metricDataSet -> metricDataSet.remove(name));
    }
     
    
    /**
     * An unknown id gives an empty map and logs the known ids. Any exception is logged and gives
     * null.
     */
    public Map<String, MetricData> get(String metricId, MetricFilter filter) {
        try {
            MetricDataSet rtpb = tmMetric.get(metricId);
            if(rtpb==null) {
                logger.info("id invalid .."+metricId+",current id list"+tmMetric.keySet());
                return Collections.emptyMap();
            }
            // The cache entry is keyed only by filter.getCacheKey(); rtpb.get(filter) is computed
            // when that key is not already cached.
            return (Map<String, MetricData>) CacheManager.metricCache.get(filter.getCacheKey(), ()-> {
                return rtpb.get(filter);
            });
        } catch (Exception e) {
            logger.error(e,e);
        }
        return null;
    }
}
