/*
 * Builds a search of every document in the index the caller names, capped at size hits and scored
 * with DFS query-then-fetch.
 */
package com.quavilix.seculogic.define.filter;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class AiPolicyFilter {
    static Logger logger = Logger.getLogger(AiPolicyFilter.class);

    public SearchRequest getEsSearchRequest(String indexName, int size) {
        // SELECT * FROM agent_policy
        // LIMIT size;
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        // No query is set, so all documents match and size alone limits the hits returned.
        sourceBuilder.size(size);

        SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                .source(sourceBuilder);

        return searchRequest;
    }
}
