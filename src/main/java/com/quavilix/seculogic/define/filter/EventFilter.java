/*
 * Holds either a time range or a document id, and builds a paged, time-ordered search over the
 * event history indexes that cover the range. getEventHistoryIndexNameList turns the range into
 * index names through IndexTimeList, using the configured prefix, daily steps and the yyyyMM
 * pattern. getEsSearchRequest queries only those indexes.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.seculogic.config.Config;
import com.quavilix.storage.define.TimePyramid;
import com.quavilix.storage.define.data.IndexTimeList;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class EventFilter {
	static Logger logger = Logger.getLogger(EventFilter.class);

	public String docId = null;
	/**
	 * -1 marks a time that the chosen constructor did not set.
	 */
	public long fromTime = -1;
	public long toTime = -1;

	public EventFilter(String docId) {
		this.docId = docId;
	}

	public EventFilter(long fromTime, long toTime) {
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public SearchRequest getEsSearchRequest(Scroll scroll) {
		// SELECT *
		// FROM <event_history_<startTime>.. ~ <event_history_<endTime> 
		// WHERE occurred_time >= startTime and occurred_time <= endTime;
   		String[] indexList = getEventHistoryIndexNameList(fromTime, toTime);
   		if (indexList.length == 0) {
   			// The method returns null when no index covers the range, so callers must check for
   			// null before executing.
   			return null;
   		}

   		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
		boolQueryBuilder.must().add(QueryBuilders.rangeQuery("occurred_time").gte(fromTime).lte(toTime));
   		
   		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
   		// Each page holds at most 1000 hits, oldest first; with a scroll, the caller fetches
   		// further pages by scroll id.
   		sourceBuilder.size(1000)
   				.sort("occurred_time", SortOrder.ASC)
   				.query(boolQueryBuilder);

   		SearchRequest searchRequest = new SearchRequest(indexList);
   		// Without a scroll, only the first 1000 hits come back.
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

	public static String[] getEventHistoryIndexNameList(long startTime, long endTime) {
		String[] indexList = new IndexTimeList("_", Config.getEventHistoryIndexNamePrefix(), TimePyramid.Day.getName(),
				TimePyramid.Day.getValue(), startTime, endTime, "yyyyMM").toList();

		return indexList;
	}
}
