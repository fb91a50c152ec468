/*
 * Supplies time-series metric rows for transaction or domain statistics, depending on which
 * wrapper the constructor received. getResultSet asks that wrapper for per-name TimePerf2 lists,
 * passing the filter's group aggregation flag. TxStatMetricRowMapper3 then maps them one row per
 * sample. The column names and types list six fixed columns, then one Float column per selected
 * name, in the order the mapper writes them.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.DomainStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.rows.TxStatMetricRowMapper3;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class TxMetric3_Act implements IFrontEndDataSet {
    static Logger logger= Logger.getLogger(TxMetric3_Act.class);

    /**
     * Each constructor sets only one of these two wrappers and leaves the other null, so they
     * cannot be final.
     */
    private TxStatWrapper3 txWrapper;
    private DomainStatWrapper domainWrapper;
    private final String[] select;
    private final TxFilter itemFilter;
    private final  Map<String, ColumnInfo> itemMapper;

    public TxMetric3_Act(TxStatWrapper3 txWrapper, String[] select,
                         Map<String, ColumnInfo> columnMap, TxFilter itemFilter
    ) {
        this.txWrapper = txWrapper;
        this.select = select;
        this.itemMapper =  columnMap;
        this.itemFilter = itemFilter;
    }

    public TxMetric3_Act(DomainStatWrapper domainWrapper, String[] select,
                         Map<String, ColumnInfo> columnMap, TxFilter itemFilter
    ) {
        this.domainWrapper = domainWrapper;
        this.select = select;
        this.itemMapper =  columnMap;
        this.itemFilter = itemFilter;
    }

    @Override
    public List<String> getColType() {
        List<String> lS =  Stream.of("String", "String", "String","String" ,"String", "Date").collect(Collectors.toList());
        // Each selected column adds one "Float" type, so two selections give eight entries.
        for (String s: select) lS.add("Float");
        return lS;
    }

    @Override
    public List<String> getColName() {
        List<String> lS =  Stream.of("siteCode","siteName", "group", "name" , "tooltip", "collectTime").collect(Collectors.toList());
        for (String s: select) lS.add(s);
        return lS;
    }

    @Override
    public List<List<String>> getResultSet() {
        Map<String, List<TimePerf2>> mTpv = null;
        // The transaction wrapper is used when it is set. With neither wrapper set, or a null
        // result, the empty map below gives an empty row list.
        if(txWrapper != null)
            mTpv = txWrapper.getTxTimePerf(itemFilter.isGroupAggregation());
        else if(domainWrapper != null)
            mTpv = domainWrapper.getTxTimePerf(itemFilter.isGroupAggregation());

        if(mTpv == null) {
            mTpv = Collections.emptyMap();
        }

        List<List<String>> result = null;

        try {
            result  = new TxStatMetricRowMapper3(select, itemMapper, itemFilter).mapRow(mTpv);
        }catch (Exception e) {
            logger.error(e, e);
            throw new IllegalStateException("Failed to map transaction time performance rows", e);
        }
        return result;
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
