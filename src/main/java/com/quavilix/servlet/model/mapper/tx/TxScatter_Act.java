/*
 * Builds scatter rows for transaction statistics. Each call to getResultSet reads the wrapper's
 * transaction map and runs it through StatScatterMapper, using the inherited itemfilter.
 * DotRowMapper then turns that output into lists of strings.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.servlet.model.RealTimeScatter_Act;
import com.quavilix.servlet.model.mapper.StatScatterMapper;
import com.quavilix.servlet.model.mapper.rows.DotRowMapper;

import java.util.List;

import org.apache.log4j.Logger;

public class TxScatter_Act extends RealTimeScatter_Act {
    private final TxStatWrapper txStatWrapper;
    private final String cacheKey;
    private final String parentKey;

    static Logger logger = Logger.getLogger(TxScatter_Act.class);

    public TxScatter_Act(TxStatWrapper txStatWrapper, String parentKey, String cachekey) {
        // The superclass gets null here, and the rows come from txStatWrapper in getResultSet.
        super(null);
        this.txStatWrapper = txStatWrapper;
        this.cacheKey = cachekey;
        this.parentKey = parentKey;
    }

    @Override
    public List<List<String>> getResultSet() {
        logger.info("Use TxScatter-----");
        // New mappers are built on every call, so the rows reflect the wrapper's map at the time
        // of the call.
        return 
        		new DotRowMapper().mapRow(
        				new StatScatterMapper(itemfilter).mapRow(txStatWrapper.getTxMap()));
    }
}
