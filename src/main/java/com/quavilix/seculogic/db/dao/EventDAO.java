/*
 * Reads the current events and their detection ids from two Elasticsearch indices and joins them
 * in memory. getEventList maps each event hit, then calls getCurrentStatDetectionIdList and
 * attaches to each event every StatDetectionId whose eventId equals the event's id. Both methods
 * turn any failure into an empty list: an ElasticsearchStatusException returns quietly, and any
 * other Throwable is logged first. The join is a nested loop, so its cost grows with the number of
 * events times the number of detection ids, each capped at 10000.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class EventDAO {
    static Logger logger = Logger.getLogger(EventDAO.class);

    /**
     * The search has no query. Its size asks for up to 10000 hits, the most one page may hold,
     * not Elasticsearch's default page of 10.
     */
    public static List<Event> getEventList() {
        String indexName = Config.getEventCurrentIndexName();
        // DFS_QUERY_THEN_FETCH adds a round trip to the shards that collects term statistics
        // before the search itself runs.
        SearchRequest searchRequest = new SearchRequest(indexName)
                .searchType(SearchType.DFS_QUERY_THEN_FETCH).source(new SearchSourceBuilder().size(10000));

        SearchResponse searchRes;
        List<Event> lEvent = new ArrayList<Event>();
        try {
            searchRes = ElasticSearchClient.search(searchRequest);

            SearchHit[] searchHits = searchRes.getHits().getHits();
            for (SearchHit searchHit : searchHits) {
                Event ev = Event.mapToEvent(searchHit.getSourceAsMap());
                lEvent.add(ev);
            }

            // DetectionId add to Event list
            List<StatDetectionId> lStatDetectionId = getCurrentStatDetectionIdList();
            for (Event ev : lEvent) {
                for (StatDetectionId sdi : lStatDetectionId) {
                    // A null event id throws here, and the Throwable catch below then turns the
                    // whole result into an empty list.
                    if (ev.getId().equals(sdi.eventId)) {
                        ev.addDetectionId(sdi);
                    }
                }
            }
            return lEvent;

        } catch (ElasticsearchStatusException e) {
            return Collections.emptyList();
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
            return Collections.emptyList();
        }
    }

    /**
     * Same page of up to 10000 hits as getEventList. Every hit's key set is logged at info level.
     */
    public static List<StatDetectionId> getCurrentStatDetectionIdList() {
        String indexName = Config.getEventCurrentStatDetectionIdIndexName();
        SearchRequest searchRequest = new SearchRequest(indexName)
                .searchType(SearchType.DFS_QUERY_THEN_FETCH).source(new SearchSourceBuilder().size(10000));

        SearchResponse searchRes;
        List<StatDetectionId> l = new ArrayList<StatDetectionId>();
        try {
            searchRes = ElasticSearchClient.search(searchRequest);
            SearchHit[] searchHits = searchRes.getHits().getHits();
            for (SearchHit searchHit : searchHits) {
                logger.info(searchHit.getSourceAsMap().keySet().toString());
                StatDetectionId sdi = StatDetectionId.mapStatDetectionId(searchHit.getSourceAsMap());
                l.add(sdi);
            }
            return l;

        } catch (ElasticsearchStatusException e) {
            return Collections.emptyList();
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
            return Collections.emptyList();
        }
    }

}
