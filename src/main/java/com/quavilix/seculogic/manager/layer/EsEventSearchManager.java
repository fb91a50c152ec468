/*
 * Reads every document that matches a filter, using Elasticsearch scroll. Each public method asks
 * its filter for a SearchRequest bound to a 24-hour scroll and runs the first search. It then
 * keeps following the scroll id and converts hits into Event or StatDetectionId objects until a
 * page comes back empty. At that point it clears the scroll and returns the collected list. On any
 * Throwable it logs the error, clears the scroll through clearScrollQuietly and returns an empty
 * list, so a caller sees a failure the same way as no matches.
 */
package com.quavilix.seculogic.manager.layer;

import com.quavilix.seculogic.define.filter.EventFilter;
import com.quavilix.seculogic.define.filter.EventStatDetectionIdFilter;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsEventSearchManager {
    private static final Logger logger = LoggerFactory.getLogger(EsEventSearchManager.class);

    /**
     * Elasticsearch 이벤트 데이터 조회
     *  
     * 
     * @param filter
     * @return
     */
    public static List<Event> getEventList(EventFilter filter) {
        List<Event> lEvent = new ArrayList<Event>();
        // The keep-alive is sent with the first search and again with each scroll call, and the
        // server holds the context until it expires or is cleared.
        Scroll scroll = new Scroll(TimeValue.timeValueHours(24L));
        SearchRequest searchRequest = filter.getEsSearchRequest(scroll);
        // A null request from the filter means there is nothing to search, and an empty list is
        // returned without contacting the server.
        if(searchRequest == null) {
        	return Collections.emptyList();
        }
        
        String scrollId = null;
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            scrollId = searchRes.getScrollId();
            SearchHit[] searchHits = searchRes.getHits().getHits();
            int searchSum = 0;
            while(true) {

                // The page in hand is converted before the next page is fetched, so the first
                // search's hits are added on the first pass and null hit arrays are skipped.
                Optional.ofNullable(searchHits).ifPresent(hit -> 
                    Arrays.stream(hit).map(data -> Event.mapToEvent(data))
                            .forEach(event -> lEvent.add(event)));

                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchRes = ElasticSearchClient.scroll(scrollRequest);
                scrollId = searchRes.getScrollId();
                searchSum += searchRes.getHits().getTotalHits().value;
                searchHits = searchRes.getHits().getHits();

                // An empty page ends the loop. Example: with two pages of hits, the first search
                // returns page 1, one scroll call returns page 2, and a second scroll call returns
                // nothing, so the list holds both pages after two scroll calls.
                if(searchHits == null || searchHits.length == 0) {
                    ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
                    clearScrollRequest.addScrollId(scrollId);
                    ClearScrollResponse clearScrollResponse = ElasticSearchClient.clearScroll(clearScrollRequest);
                    clearScrollResponse.isSucceeded();
                    return lEvent;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors. Events gathered before the failure are
            // discarded and the empty list below is returned.
            logger.error("Search Exception  ", e);
            clearScrollQuietly(scrollId);
        }
        return Collections.emptyList();
    }
    
    
    /**
     * Follows the same scroll loop as getEventList, but each hit's source map is turned into a
     * StatDetectionId.
     */
    public static List<StatDetectionId> getEventStatDetectionIdList(EventStatDetectionIdFilter filter){
    	List<StatDetectionId> lStatDetectionId = new ArrayList<StatDetectionId>();
        Scroll scroll = new Scroll(TimeValue.timeValueHours(24L));
        SearchRequest searchRequest = filter.getEsSearchRequest(scroll);
        if(searchRequest == null) {
        	return Collections.emptyList();
        }
        
        String scrollId = null;
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            scrollId = searchRes.getScrollId();
            SearchHit[] searchHits = searchRes.getHits().getHits();
            int searchSum = 0;
            while(true) {

                Optional.ofNullable(searchHits).ifPresent(hit -> 
                Arrays.stream(hit).map(data -> StatDetectionId.mapStatDetectionId(data.getSourceAsMap()))
                            .forEach(event -> lStatDetectionId.add(event)));

                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchRes = ElasticSearchClient.scroll(scrollRequest);
                scrollId = searchRes.getScrollId();
                searchSum += searchRes.getHits().getTotalHits().value;
                searchHits = searchRes.getHits().getHits();

                if(searchHits == null || searchHits.length == 0) {
                    ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
                    clearScrollRequest.addScrollId(scrollId);
                    ClearScrollResponse clearScrollResponse = ElasticSearchClient.clearScroll(clearScrollRequest);
                    clearScrollResponse.isSucceeded();
                    return lStatDetectionId;
                }
            }
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
            clearScrollQuietly(scrollId);
        }
        return Collections.emptyList();
    }

    /**
     * A null id means the first search never returned a scroll, so there is nothing to clear. A
     * failure while clearing is only logged, so the caller's catch block still reaches its empty
     * return.
     */
    static void clearScrollQuietly(String scrollId) {
        if(scrollId == null) {
            return;
        }
        try {
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ElasticSearchClient.clearScroll(clearScrollRequest);
        } catch (Exception ce) {
            logger.warn("Clear scroll failed  ", ce);
        }
    }
    
}
