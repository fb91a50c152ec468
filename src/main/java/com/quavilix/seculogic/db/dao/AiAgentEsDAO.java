/*
 * Reads and changes AI agent and AI agent worker documents held in two Elasticsearch indexes,
 * whose names come from Config, through the static ElasticSearchClient. Deleting an agent
 * cascades: deleteAiAgentByDocId removes the agent document, then deleteAiAgentWorkerByAgentId
 * searches for workers with that same doc id and removes them in one bulk request. The search
 * methods turn each hit into an entity with esToMap and sort the results with that entity's
 * timeDescSort comparator.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.filter.AiAgentFilter;
import com.quavilix.seculogic.define.filter.AiAgentWorkerFilter;
import com.quavilix.seculogic.entity.AiAgent;
import com.quavilix.seculogic.entity.AiAgentWorker;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.search.SearchHit;

public class AiAgentEsDAO {

    static Logger  logger = Logger.getLogger( AiAgentEsDAO.class );

    /**
     * Changes a worker's state by sending, for document docId, a map that holds only the status
     * field set to cmd. The result is whatever ElasticSearchClient.update returns.
     */
    public static String aiAgentWorkerControl( String cmd, String docId ) {
        String indexName = Config.getAiAgentWorkerIndexName();

        logger.info("aiAgentWorkerControl indexName="+indexName+", docId="+docId+", status="+cmd );

        Map<String,Object> jsonMap = new HashMap<>();   
        jsonMap.put("status",cmd); 
        return ElasticSearchClient.update(indexName, docId,jsonMap );

        
    }

    /**
     * Returns "Fail" without touching any worker if the agent document delete fails. Otherwise it
     * returns the result of the worker cleanup, which is also "Fail" when the worker search fails.
     */
    public static String deleteAiAgentByDocId( String docId ) {
        String indexName = Config.getAiAgentIndexName();
        DeleteRequest delReq = new DeleteRequest(indexName,docId);

        boolean result = ElasticSearchClient.delete(indexName, docId );
        if( !result ) return "Fail";
        return deleteAiAgentWorkerByAgentId(docId);
        
    }

    /**
     * Searches with a default AiAgentFilter and returns the hits as AiAgent objects ordered by
     * timeDescSort. A null request or any Throwable from the search gives Collections.emptyList(),
     * which is immutable, so callers must not add to the result.
     */
    public static  List<AiAgent> getAiAgentList( ) {

        AiAgentFilter filter = new AiAgentFilter();

        List<AiAgent> lAiAgent = new ArrayList<>();

        SearchRequest searchRequest = filter.getEsSearchRequest();

        if( searchRequest == null ) {
            return Collections.emptyList();
        } 
        try {
 

            SearchResponse searchRes = ElasticSearchClient.search( searchRequest ); 
            SearchHit[] searchHits = searchRes.getHits().getHits();

            for( SearchHit searchHit : searchHits ) {
                AiAgent aiAgent = new AiAgent();
                aiAgent.esToMap( searchHit );  
                lAiAgent.add( aiAgent );
            }

            return lAiAgent.stream().sorted( AiAgent::timeDescSort).collect(Collectors.toList());

        } catch(Throwable e) {
            logger.error("Search Exception  ",e);
        }
        return Collections.emptyList();

    }

    /**
     * Replaces the null that findAiAgentWorkers returns on a failed search, so here a failure and
     * a search with no matches both give an empty list.
     */
    public static List<AiAgentWorker> getAiAgentWorkerList(String agentDocId, String status) {
        List<AiAgentWorker> lAiAgentWorker = findAiAgentWorkers(agentDocId, status);
        return lAiAgentWorker == null ? Collections.<AiAgentWorker>emptyList() : lAiAgentWorker;
    }

    /**
     * Same search as getAiAgentWorkerList, but returns null when the search throws.
     */
    private static List<AiAgentWorker> findAiAgentWorkers(String agentDocId, String status) {

        AiAgentWorkerFilter filter = new AiAgentWorkerFilter();
        // A blank argument adds no condition. deleteAiAgentWorkerByAgentId passes a null status,
        // so its search carries no status condition.
        if(!StringUtil.isEmpty(agentDocId)) {   
            filter.addSearchCondition("match_host_name", agentDocId);
        }
        if(!StringUtil.isEmpty(status)) { 
            filter.addSearchCondition("match_status", status);
        }

        List<AiAgentWorker> lAiAgentWorker = new ArrayList<>();
        // When the worker index is missing, an empty list comes back before any search, so
        // deleteAiAgentWorkerByAgentId goes on with no workers instead of returning "Fail".
        if(! ElasticSearchClient.existsIndex(Config.getAiAgentWorkerIndexName()))
            return lAiAgentWorker;

        SearchRequest searchRequest = filter.getEsSearchRequest();

        if( searchRequest == null ) {
            return Collections.emptyList();
        } 
        try {
 

            SearchResponse searchRes = ElasticSearchClient.search( searchRequest ); 
            SearchHit[] searchHits = searchRes.getHits().getHits();

            for( SearchHit searchHit : searchHits ) {
                AiAgentWorker aiAgentWorker = new AiAgentWorker();
                aiAgentWorker.esToMap( searchHit ); 
                lAiAgentWorker.add( aiAgentWorker );
            }

            return lAiAgentWorker.stream().sorted( AiAgentWorker::timeDescSort).collect(Collectors.toList());

        } catch(Throwable e) {
            logger.error("Search Exception  ",e);
        }
        // null marks a failed search, while an empty list means no matches.
        // deleteAiAgentWorkerByAgentId relies on this difference.
        return null;

        
    }

    /**
     * Deletes only the workers that getAiAgentWorkerList returns, all in one bulk request.
     * Returns "Fail" if the worker search fails.
     */
    public static String deleteAiAgentWorkerByAgentId( String agentId ) {
        String indexName = Config.getAiAgentWorkerIndexName();
        List<AiAgentWorker> lAiAgentWorker = findAiAgentWorkers(agentId, null );
        if( lAiAgentWorker == null ) return "Fail";
        // When no workers match, the bulk request carries no deletes.
        BulkRequest request = new BulkRequest();
        for( AiAgentWorker worker : lAiAgentWorker ) {
            request.add( new DeleteRequest( indexName, worker.docId ) );
        }
        return ElasticSearchClient.bulk(request,indexName);
    }

    /**
     * Removes a single worker document and maps the boolean from ElasticSearchClient.delete to
     * "Success" or "fail".
     */
    public static String deleteAiAgentWorkerByDocId( String docId ) {
        String indexName = Config.getAiAgentWorkerIndexName();
        boolean result = ElasticSearchClient.delete(indexName, docId );
        if( result ) return "Success";
        return "fail";
        
    }

}
