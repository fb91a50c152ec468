/*
 * Runs a manual timing exercise against Elasticsearch. main obtains a RestHighLevelClient from
 * TransportClientSupport, then calls insert, select and search in that order before closing the
 * client. insert bulk-writes 100 generated documents into index tx under docType, select repeats
 * one get request 10000 times, and search runs a match query on the user field. Each step prints
 * its elapsed milliseconds, measured from its own start with System.currentTimeMillis. The static
 * indexName and docType are shared by all three requests.
 */
package com.quavilix.test.elasticsearch;

import com.quavilix.seculogic.db.elasticsearch.TransportClientSupport;

import java.io.IOException;
import java.util.Date;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticsearchTestMain {
    private static String indexName = "tx";
    private static String docType = "T20170207";

    public static void main(String[] args) {
        try {
            RestHighLevelClient client = null;
            // Any exception that escapes the three steps lands in the catch below, which also
            // skips client.close.
            client = TransportClientSupport.getTransportClient();

            insert(client);
            select(client);
            search(client);

            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void search(RestHighLevelClient client) {
        try {
            long t = System.currentTimeMillis();
            SearchRequest searchRequest = new SearchRequest(indexName);
            QueryBuilders.matchAllQuery();
            // kimchy42 is one of the user values that insert writes (kimchy0 to kimchy99), so the
            // query targets documents produced by the earlier step.
            MatchQueryBuilder matchQueryBuilder = new MatchQueryBuilder("user", "kimchy42");
            matchQueryBuilder.prefixLength(3);
            matchQueryBuilder.maxExpansions(10);
            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(matchQueryBuilder);
            // At most 10 hits come back per response, so the loop below prints no more than 10
            // sources.
            searchSourceBuilder.size(10);
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            SearchHits hits = searchResponse.getHits();

            long totalHits = hits.getTotalHits().value;
            float maxScore = hits.getMaxScore();

            SearchHit[] searchHits = hits.getHits();
            for (SearchHit hit : searchHits) {

                // do something with the SearchHit
                String sourceAsString = hit.getSourceAsString();
                System.out.println("fields=" + sourceAsString);
            }
            System.out.println("searchResponse.status()=" + searchResponse.status());
            System.out.println("search duration ms=" + (int) (System.currentTimeMillis() - t));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void select(RestHighLevelClient client) {
        try {
            long t = System.currentTimeMillis();
            // The same id "1" is fetched 10000 times synchronously, so the printed duration covers
            // 10000 sequential round trips. An ElasticsearchException or IOException stops the
            // loop at the failing call and skips the duration line.
            for (int i = 0; i < 10000; i++) {
                GetRequest request = new GetRequest(
                        indexName,
                        docType,
                        "1");

                // Synchronous Execution
                client.get(request, RequestOptions.DEFAULT);
            }
            System.out.println("select duration ms=" + (int) (System.currentTimeMillis() - t));
        } catch (ElasticsearchException exception) {
            System.out.println("exception e=" + exception.getMessage());
            if (exception.status() == RestStatus.CONFLICT) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void insert(RestHighLevelClient client) {
        IndexRequest indexRequest = null;
        XContentBuilder builder = null;
        try {
            System.out.println("client=" + client);

            long t = System.currentTimeMillis();
            BulkRequest bulkRequest = new BulkRequest();

            // Builds 100 JSON documents, with i running from 0 to 99, each holding user kimchy<i>,
            // the current time as postDate and a numbered message, and adds them all to one bulk
            // request.
            for (int i = 0; i < 100; i++) {
                builder = XContentFactory.jsonBuilder()
                        .startObject()
                        .field("user", "kimchy" + i)
                        .field("postDate", new Date())
                        .field("message", "trying out Elasticsearch " + i)
                        .endObject();
                // No id is given, so id assignment for each document is left to the server.
                indexRequest = new IndexRequest(indexName, docType)
                        .source(builder);
                bulkRequest.add(indexRequest);
            }

            try {
                // All 100 documents go out in a single bulk call. An ElasticsearchException is
                // printed and the duration line still runs, while other exceptions such as
                // IOException fall to the outer catch and skip it.
                client.bulk(bulkRequest, RequestOptions.DEFAULT);
            } catch (ElasticsearchException e) {
                System.out.println("response.status=" + e.getDetailedMessage());
                if (e.status() == RestStatus.CONFLICT) {

                }

            }
            System.out.println("insert duration ms=" + (int) (System.currentTimeMillis() - t));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }
}
