/*
 * Builds ranked lists of transaction counters for one rank item, which getRankItemKey turns into
 * the byte key of a rank collection. mapRow reads live data: it keeps the domain monitors whose
 * name passes the MetricFilter, takes each one's current rank collection, merges counters of the
 * same name across domains and returns at most 50. mapRowStat reads the wrapper given to the first
 * constructor instead and returns at most 100 counters. Each constructor sets only the state one
 * of these methods needs, so mapRow needs the filter constructor and mapRowStat needs the wrapper
 * constructor.
 */
package com.quavilix.servlet.model.mapper;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxRankPerf;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankCounter;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GridMapper
{
    Logger logger = Logger.getLogger(GridMapper.class);
    private TxStatWrapper txStatWrapper = null;
    private MetricFilter itemfilter;
    private String rankItem;

    /**
     * Sets up mapRowStat only; itemfilter stays null, and nameFilter reads it.
     */
    public GridMapper(TxStatWrapper txStatWrapper, String rankItem)
    {
        this.txStatWrapper = txStatWrapper;
        this.rankItem = rankItem;
    }
    /**
     * Takes the rank item from the filter's rankItem parameter; txStatWrapper stays null, so only
     * mapRow is usable.
     */
    public GridMapper(MetricFilter itemfilter)
    {
        this.itemfilter = itemfilter;
        rankItem = itemfilter.getParameter("rankItem");
    }

    public List<TxRankCounter> mapRow()
    {
        // Merged counters keyed by counter name.
        Map<String, TxRankCounter> m =new HashMap<>();
        // Flattens the counters for the rank key from every matching domain into one list, where a
        // name can repeat.
        List<TxRankCounter> lRank = SiteManager.getAllDomainMonitor().values().stream()
                                   .filter(this::nameFilter)
                                   .map(DomainMonitor::getTxRankPerf)
                                   .map(this::getTxRank)
                                   .flatMap(l->l.stream())
                                   .collect(Collectors.toList());
        // Each name gets a new counter that the domains' counts are added to, so the domains' own
        // counters stay as they are. For example, "a"=3 in one domain and "a"=4 in another give
        // one "a" with 7.
        for(TxRankCounter newCounter:lRank)
        {
            TxRankCounter counter = m.get(newCounter.name);
            if (counter == null)
                m.put(newCounter.name, counter = new TxRankCounter(newCounter.name));
            counter.addCount(newCounter.getCount());
        }
        // Orders the merged counters by TxRankCounter's natural order and keeps the first 50.
        return m.values().stream()
                .sorted()
                .limit(50)
                .collect(Collectors.toList());
    }

    public List<TxRankCounter> mapRowStat()
    {
        // Sorts the wrapper's counters for the rank key and keeps the first 100, with no merging
        // by name.
        return txStatWrapper.txRank.getTxRankCollection(getRankItemKey())
                                    .values()
                                    .stream()
                                    .sorted()
                                    .limit(100)
                                    .collect(Collectors.toList());
    }

    //=================
    //private func
    private List<TxRankCounter> getTxRank(TxRankPerf txRankPerf)
    {
        // Copies the values of the current collection for the rank key into a new list for flatMap
        // to stream.
        return new ArrayList<>(txRankPerf.txRankCurrent.getTxRankCollection(getRankItemKey()).values());
    }

    /**
     * A null rankItem makes this switch throw NullPointerException, and names not listed give -1.
     */
    private byte getRankItemKey()
    {
        switch(rankItem)
        {
            case "filter_uri":return 2;
            case "filter_client_ip":return 3;
            case "filter_method":   return 4;
            case "filter_user_sid":return 6;
            case "filter_ap_sid":return 5;
            case "filter_user_id":return 7;
            case "filter_header_user_agent":return 9;
            case "filter_agent_id":return 1;
            case "browser-name":return 8;
            default:return -1;
        }
    }


    /**
     * Keeps a domain only if its name is among the filter's primary names.
     */
    private boolean nameFilter(DomainMonitor domainMonitor)
    {
        return itemfilter.isContainsPrimaryName(domainMonitor.domainName);
    }
}
