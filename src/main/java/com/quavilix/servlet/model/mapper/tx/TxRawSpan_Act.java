/*
 * Supplies one raw transaction document to the front end. getResultSet fetches it from
 * Elasticsearch by the index name and document id held in the filter, and TxRawMapper turns it
 * into rows declared as an XML string and a total count.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.rows.TxRawMapper;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class TxRawSpan_Act implements IFrontEndDataSet {

    static final Logger logger = Logger.getLogger(TxRawSpan_Act.class);

    private final TxFilter filter;

    public TxRawSpan_Act(TxFilter filter){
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

        // indexName and docId are read only when this runs, so the filter must carry both before
        // getResultSet is called.
        return new TxRawMapper().mapRow(ElasticSearchClient.get(filter.indexName, filter.docId));
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
