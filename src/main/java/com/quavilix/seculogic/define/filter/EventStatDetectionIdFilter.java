/*
 * Builds a search across every index whose name starts with the configured detection-id statistics
 * prefix. It matches documents whose event_master_id and event_id equal the values given at
 * construction. Hits come 1000 per page in ascending occurred_time order, and passing a scroll
 * lets the caller page past the first 1000.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.seculogic.config.Config;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class EventStatDetectionIdFilter {
	static Logger logger = Logger.getLogger(EventStatDetectionIdFilter.class);

	public String eventMasterId = null;
	public String eventId = null;

	public EventStatDetectionIdFilter(String eventMasterId, String eventId) {
		this.eventMasterId = eventMasterId;
		this.eventId = eventId;
	}

	public SearchRequest getEsSearchRequest(Scroll scroll) {
		// SELECT *
		// FROM <event_history_stat_detection_id_*
		// WHERE eventMasterId = ? and eventId = ?;
   		String indexPrefix = Config.getEventHistoryStatDetectionIdIndexNamePrefix() + "*";

   		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
		// The .keyword subfields hold the unanalyzed values, so each terms query matches the whole
		// id exactly; both clauses are must, so a hit needs both.
		boolQueryBuilder.must().add(QueryBuilders.termsQuery("event_master_id.keyword", new String[]{eventMasterId}));
		boolQueryBuilder.must().add(QueryBuilders.termsQuery("event_id.keyword", new String[]{eventId}));
   		
   		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
   		sourceBuilder.size(1000)
   				.sort("occurred_time", SortOrder.ASC)
   				.query(boolQueryBuilder);

   		// The trailing * makes this a wildcard index pattern, so new indexes with the prefix are
   		// searched without any change here.
   		SearchRequest searchRequest = new SearchRequest(indexPrefix);
   		if (scroll != null) {
   			searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
   					.scroll(scroll)
   					.source(sourceBuilder);
   		}
   		else {
   			searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
   					.source(sourceBuilder);
   		}
		
		return searchRequest;
	}		
}
