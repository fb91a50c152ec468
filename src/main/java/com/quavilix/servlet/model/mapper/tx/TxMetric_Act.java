/*
 * Supplies time-series metric rows from a TxStatWrapper. getResultSet takes the wrapper's per-name
 * TimePerf2 lists and passes them to TxStatMetricRowMapper, which buckets them by hour or minute
 * according to the filter. The declared columns are six fixed ones, then one Float column per
 * selected name, in the order the mapper writes them.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.rows.TxStatMetricRowMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class TxMetric_Act implements IFrontEndDataSet {
    static Logger logger= Logger.getLogger(TxMetric_Act.class);

    private final TxStatWrapper txStatWrapper;
    private final String cacheKey;
    private final String[] select;
    private final String parentKey;
    private final TxFilter itemFilter;
    private final  Map<String, ColumnInfo> itemMapper;

    public TxMetric_Act(TxStatWrapper txStatWrapper,
                        String parentKey, String cacheKey,
                        String[] select,
                        Map<String, ColumnInfo> columnMap, TxFilter itemFilter
    ) {
        this.txStatWrapper = txStatWrapper;
        this.cacheKey = cacheKey;
        this.parentKey = parentKey;


        this.select = select;
        this.itemMapper =  columnMap;
        this.itemFilter = itemFilter;
    }

    @Override
    public List<String> getColType() {
        List<String> lS =  Stream.of("String", "String", "String","String" ,"String", "Date").collect(Collectors.toList());
        for (String s: select) lS.add("Float");
        return lS;
    }

    @Override
    public List<String> getColName() {
        // Selected names are appended as column names in the given order, matching the value cells
        // of each row.
        List<String> lS =  Stream.of("siteCode","siteName", "group", "name" , "tooltip", "collectTime").collect(Collectors.toList());
        for (String s: select) lS.add(s);
        return lS;
    }

    @Override
    public List<List<String>> getResultSet() {
        Map<String, List<TimePerf2>> mTpv =txStatWrapper.getTxTimePerf();
        // A null result becomes an empty map, so the mapper returns an empty list instead of
        // failing.
        if(mTpv == null) {
            mTpv = Collections.emptyMap();
        }

        List<List<String>> result = null;

        try {
            result  = new TxStatMetricRowMapper(select, itemMapper, itemFilter).mapRow(mTpv);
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
