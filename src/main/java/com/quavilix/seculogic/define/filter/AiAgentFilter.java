/*
 * Builds an unfiltered search over the AI agent index named in Config, using DFS query-then-fetch.
 * No source is set, so Elasticsearch applies its default page size.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.seculogic.config.Config;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;

public class AiAgentFilter {
    static Logger logger = Logger.getLogger(AiAgentFilter.class);

    public SearchRequest getEsSearchRequest() {
        // SELECT * FROM agent
        String indexName = Config.getAiAgentIndexName();

        SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH);

        return searchRequest;
    }
}
