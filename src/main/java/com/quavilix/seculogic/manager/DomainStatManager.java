/*
 * Builds per-domain metrics for the last minute from Elasticsearch search results and upserts them
 * through EsDumpManager.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.layer.EsDumpManager;
import com.quavilix.seculogic.manager.layer.EsSearchManager;

import org.apache.log4j.Logger;

public class DomainStatManager {
    static Logger logger = Logger.getLogger(DomainStatManager.class);


    public static void makeDomainStat(TimeInfo ti){
        // The window starts 60,000 ms, one minute, before the tick's current time.
        final TxFilter filter = new TxFilter(ti.currTime - 60000L);
        final TxStatWrapper3 wrapper = EsSearchManager.getDomainMinMetricAllDomains(filter);
        // Nothing is written when no domain has data for the window.
        if (wrapper.alTimePerf.size() == 0){
            return;
        }
        EsDumpManager.upsertDomainMatric(wrapper.alTimePerf);
    }
}
