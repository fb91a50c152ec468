/*
 * Supplies transaction list data for the front end. Each getResultSet call runs a new
 * EsSearchManager.getTxRaw search with the filter given at construction, and TxList2Mapper turns
 * the result into rows. The declared columns are an XML string and a total count.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.manager.layer.EsSearchManager;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.rows.TxList2Mapper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class TxListSpan_Act implements IFrontEndDataSet {

    static final Logger logger = Logger.getLogger(TxListSpan_Act.class);

    private final TxFilter filter;

    public TxListSpan_Act(TxFilter filter){
        this.filter = filter;
    }

    @Override
    public List<String> getColType() {
        return Arrays.asList("String","Integer");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("xml" ,"totalCount");
    }

    @Override
    public List<List<String>> getResultSet() {
        // Nothing is cached between calls; each call searches again with the current state of the
        // filter.
        return new TxList2Mapper().mapRow(EsSearchManager.getTxRaw(filter));
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
