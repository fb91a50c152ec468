/*
 * Works like GridMapper but reads TxStatWrapper3 data and accepts three more rank items. mapRow
 * gathers the current counters of each domain whose name passes the MetricFilter and returns all
 * of them sorted. It does not merge equal names or cap the count, so a name seen in two domains
 * appears twice. mapRowStat returns the wrapper's collection for the rank key as it is. The
 * wrapper constructor serves mapRowStat and the filter constructor serves mapRow.
 */
package com.quavilix.servlet.model.mapper;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxRankPerf;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankCounter;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankCounter3;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GridMapper3
{
    Logger logger = Logger.getLogger(GridMapper3.class);
    private TxStatWrapper3 txStatWrapper = null;
    private MetricFilter itemfilter;
    private String rankItem;

    public GridMapper3(TxStatWrapper3 txStatWrapper, String rankItem)
    {
        this.txStatWrapper = txStatWrapper;
        this.rankItem = rankItem;
    }
    public GridMapper3(MetricFilter itemfilter)
    {
        this.itemfilter = itemfilter;
        rankItem = itemfilter.getParameter("rankItem");
    }

    public List<TxRankCounter> mapRow()
    {
        // Sorting comes after flattening, so counters from all domains are ordered together in
        // TxRankCounter's natural order.
        return SiteManager.getAllDomainMonitor().values().stream()
                                   .filter(this::nameFilter)
                                   .map(DomainMonitor::getTxRankPerf)
                                   .map(this::getTxRank)
                                   .flatMap(l->l.stream())
                                   .sorted()
                                   .collect(Collectors.toList());
    }

    public List<TxRankCounter3> mapRowStat()
    {
        // Returns the collection unsorted and without a limit.
        return txStatWrapper.txRank.getTxRankCollection(getRankItemKey());
    }

    //=================
    //private func
    private List<TxRankCounter> getTxRank(TxRankPerf txRankPerf)
    {
        return new ArrayList<>(txRankPerf.txRankCurrent.getTxRankCollection(getRankItemKey()).values());
    }

    /**
     * browser-name and filter_browser_name both give 8, so either spelling reads the same
     * collection; unknown names give -1, and a null rankItem throws NullPointerException.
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
            case "filter_browser_name":return 8;
            case "filter_country":return 10;
            case "filter_os_name":return 11;
            default:return -1;
        }

    }
    private boolean nameFilter(DomainMonitor domainMonitor)
    {
        return itemfilter.isContainsPrimaryName(domainMonitor.domainName);
    }
}
