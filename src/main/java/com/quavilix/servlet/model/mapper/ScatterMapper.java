/*
 * Collects scatter points from live domain data. Each domain whose name passes the TxFilter gives
 * its TxMapPerf. Each X entry of that perf that the filter accepts is expanded into its Y entries.
 * Only the Y entries the filter also accepts are returned, unsorted, in map iteration order.
 */
package com.quavilix.servlet.model.mapper;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxMapPerf;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapX2;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ScatterMapper
{
    private final TxFilter itemfilter;
    public ScatterMapper(TxFilter itemfilter)
    {
        this.itemfilter = itemfilter;
    }

    //mapping function
    public List<TxMapY2> mapRow()
    {
        // Rejecting an X entry before the second flatMap drops all its Y entries unchecked, so a Y
        // entry is kept only if both it and its X entry pass.
        return SiteManager.getAllDomainMonitor().values().stream()
                .filter(this::nameFilter)
                .map(DomainMonitor::getTxMapPerf)
                .flatMap(this::xAixTimeVal)
                .filter(this::xAixTimeFilter)
                .flatMap(this::yAixTimeVal)
                .filter(this::yAixTimeFilter)
                .collect(Collectors.toList());
    }


    private Stream<TxMapX2> xAixTimeVal(TxMapPerf txMapPerf)
    {
        return txMapPerf.mTxMapX.values().stream();
    }
    private Stream<TxMapY2> yAixTimeVal(TxMapX2 txMapX)
    {
        return txMapX.htTx.values().stream();
    }

    //filter function
    private boolean xAixTimeFilter(TxMapX2 txMapX)
    {
        return itemfilter.isContaines(txMapX);
    }
    private boolean yAixTimeFilter(TxMapY2 txMapY)
    {
        return itemfilter.isContaines(txMapY);
    }
    private boolean nameFilter(DomainMonitor domainMonitor)
    {
        return itemfilter.isContainsPrimaryName(domainMonitor.domainName);
    }
}
