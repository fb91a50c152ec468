/*
 * Collects field conditions through chained addSearchCondition calls and turns them into a bool
 * query over the AI agent worker index named in Config. The conditions map is read when
 * getEsSearchRequest runs, so conditions must be added before that call.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.seculogic.config.Config;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class AiAgentWorkerFilter {
    static Logger logger = Logger.getLogger(AiAgentWorkerFilter.class);

    private Map<String, Object> mSearchCondition = new HashMap<>();

    public SearchRequest getEsSearchRequest() {
        // SELECT * FROM agent_worker
        // WHERE condition;
        String indexName = Config.getAiAgentWorkerIndexName();

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        TxFilterSupport.addBoolQueryBuilder(boolQueryBuilder, mSearchCondition);

        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(boolQueryBuilder);

        SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                .source(sourceBuilder);

        return searchRequest;
    }

    public AiAgentWorkerFilter addSearchCondition(String key, Object value) {
        // Null and "*" both mean no condition, so any earlier value under the same key stays; a
        // repeated key with a real value replaces the earlier one.
        if (value == null) {
            return this;
        }

        if (value.equals("*")) {
            return this;
        }

        mSearchCondition.put(key, value);
        return this;
    }
}
