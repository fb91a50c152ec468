/*
 * Builds an Elasticsearch search that finds transactions flagged by an AI policy, using the
 * policy's domains and its score threshold. The constructor shifts the requested window back by a
 * configured delay. getEsSearchRequest then picks the daily transaction indices for that shifted
 * window and filters on end_time, ai_score and domain name. The request fetches no hits and
 * carries only the aggregation added by TxFilterSupport.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.AiPolicy;
import com.quavilix.storage.define.TimePyramid;
import com.quavilix.storage.define.data.IndexTimeList;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Class Name : TxAiDetectionFilter
 * @Description : txai detection filter
 */
public class TxAiDetectionFilter {
     private final static Logger logger = LoggerFactory.getLogger(TxAiDetectionFilter.class);

     private AiPolicy aiPolicy;
     private List<String> lDomainName = new ArrayList<String>();
     public long startTime = -1L;
     public long endTime = -1L;

     /**
      * Both ends move back by Config.aiDetectionDelaySec seconds. For example, a 30-second delay
      * turns the window 1,000,000 to 1,060,000 ms into 970,000 to 1,030,000 ms.
      */
     public TxAiDetectionFilter(AiPolicy ap, long startTime, long endTime) {
          this.aiPolicy = ap;
          this.lDomainName = ap.getDomainNameList();
          this.startTime = startTime - Config.aiDetectionDelaySec * 1000;
          this.endTime = endTime - Config.aiDetectionDelaySec * 1000;
     }


     /**
      * Returns null when no index covers the window, so callers must check for null before running
      * the request.
      */
     public SearchRequest getEsSearchRequest() {
          String[] indexList = getTxIndexList(startTime, endTime);
          StringBuilder sb = new StringBuilder();
          for (String s : indexList) {
               sb.append(s).append(",");
          }

          if (indexList.length == 0) {
               return null;
          }

          BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

          // includeLower(false) overrides the inclusive gte, so end_time must lie after startTime
          // and at or before endTime.
          boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("end_time").gte(startTime).lte(endTime).includeLower(false));
          // Documents without an ai_score are excluded, and the next filter keeps only scores at
          // or below the policy's aiDetectionScore.
          boolQueryBuilder.filter().add(QueryBuilders.existsQuery("ai_score"));
          boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("ai_score").lte(aiPolicy.aiDetectionScore));
          boolQueryBuilder.filter().add(QueryBuilders.termsQuery("domain_name.keyword", TxFilterSupport.toEsDomainNames(lDomainName)));

          SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
          // size(0) returns no documents, so all results come from the aggregation added below.
          sourceBuilder.size(0)
                  .sort("_doc", SortOrder.ASC)
                  .query(boolQueryBuilder);

          TxFilterSupport.addAggTxAiDetectionIdsBuilder(sourceBuilder);

          SearchRequest searchRequest = new SearchRequest(indexList);
          // DFS_QUERY_THEN_FETCH first gathers term statistics from every shard before the query
          // runs.
          searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH).source(sourceBuilder);

          return searchRequest;
     }


     /**
      * Uses one index per day, named with the transaction prefix and a yyyyMMdd date joined by
      * "_", covering startTime to endTime.
      */
     public static String[] getTxIndexList(long startTime, long endTime) {
          String[]
                  indexList =
                  new IndexTimeList("_", Config.getTxIndexNamePrefix(), TimePyramid.Day.getName(),
                          TimePyramid.Day.getValue(), startTime, endTime, "yyyyMMdd").toList();

          return indexList;
     }

}
