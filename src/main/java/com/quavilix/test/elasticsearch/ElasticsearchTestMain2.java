/*
 * Exercises scrolled searching against Elasticsearch index tx2, restricted to mapping type
 * docType. main gets a RestHighLevelClient from TransportClientSupport, calls insert to bulk-write
 * 100 generated documents, then calls searchScroll to page through every document matching a
 * DOMAIN_NAME query, and finally closes the client. search and select offer a single capped search
 * and a repeated get on the same index and type. Each method times itself with
 * System.currentTimeMillis and prints the result.
 */
package com.quavilix.test.elasticsearch;

import com.quavilix.seculogic.db.elasticsearch.TransportClientSupport;

import java.io.IOException;
import java.util.Date;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.Strings;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticsearchTestMain2 {
    private static String indexName = "tx2";
    private static String docType = "20170207";

    public static void main(String[] args) {
        try {
            RestHighLevelClient client = null;
            // insert and searchScroll catch their own exceptions, so only a failure in obtaining
            // or closing the client reaches the catch below.
            client = TransportClientSupport.getTransportClient();

            insert(client);
            searchScroll(client);

            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void searchScroll(RestHighLevelClient client) {
        try {
            int loop = 0;
            int totalCount = 0;
            long t = System.currentTimeMillis();
            MatchQueryBuilder matchQueryBuilder = new MatchQueryBuilder("DOMAIN_NAME", "m.shop.example:443");
            // The scroll keeps its search context alive for one minute between calls, and the same
            // Scroll is passed on every follow-up request, which renews that window for each page.
            final Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1L));
            QueryBuilders.matchAllQuery();
            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(matchQueryBuilder);
            // Each page, both the first one and every scroll continuation, holds up to 10000 hits.
            searchSourceBuilder.size(10000);
            String[] includes = new String[]{"DOMAIN_NAME"};
            String[] excludes = Strings.EMPTY_ARRAY;

            SearchRequest searchRequest = new SearchRequest(indexName);
            searchRequest.types(docType);
            searchRequest.scroll(scroll);
            searchRequest.source(searchSourceBuilder);

            // The first search both returns the first page and opens the scroll, whose id is
            // needed to fetch every following page.
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            String scrollId = searchResponse.getScrollId();
            SearchHit[] searchHits = searchResponse.getHits().getHits();

            // Loops until a page comes back empty, which marks the scroll as exhausted. For
            // example, 25000 matches give pages of 10000, 10000 and 5000, then an empty fourth
            // response, ending with loop=3 and totalCount=25000.
            while (searchHits != null && searchHits.length > 0) {
                loop++;
                SearchHits hits = searchResponse.getHits();

                long totalHits = hits.getTotalHits().value;
                float maxScore = hits.getMaxScore();

                int cnt = 0;
                // Counts hits one by one: totalCount accumulates across pages, while cnt restarts
                // at zero on each page.
                for (SearchHit hit : searchHits) {
                    cnt++;
                    totalCount++;
                }
                // Continues from the most recent scroll id, which is replaced after each response,
                // so pages are fetched strictly in sequence.
                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchResponse = client.scroll(scrollRequest, RequestOptions.DEFAULT);
                scrollId = searchResponse.getScrollId();
                searchHits = searchResponse.getHits().getHits();
            }

            // Releases the server-side scroll context with the last id received, rather than
            // waiting for the one-minute keep-alive to expire.
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ClearScrollResponse clearScrollResponse = client.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
            boolean succeeded = clearScrollResponse.isSucceeded();

            // Printed only if every call succeeded; a failure anywhere jumps to the catch and
            // skips both this line and the clear request.
            System.out.println("search duration ms=" + (int) (System.currentTimeMillis() - t) + ", totalCount=" + totalCount + ", loop=" + loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void search(RestHighLevelClient client) {
        try {
            long t = System.currentTimeMillis();
            SearchRequest searchRequest = new SearchRequest(indexName);
            searchRequest.types(docType);

            // The request searches with match all, so every document of the type is eligible.
            QueryBuilder matchAllQuery = QueryBuilders.matchAllQuery();
            MatchQueryBuilder matchQueryBuilder = new MatchQueryBuilder("DOMAIN_NAME", "mail.company.example");
            matchQueryBuilder.prefixLength(3);
            matchQueryBuilder.maxExpansions(10);
            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(matchAllQuery);
            // hits.getHits().length is capped by this size of 10000, while totalHits comes from
            // the server's total hit count and can be larger.
            searchSourceBuilder.size(10000);
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            SearchHits hits = searchResponse.getHits();

            long totalHits = hits.getTotalHits().value;
            float maxScore = hits.getMaxScore();

            SearchHit[] searchHits = hits.getHits();

            System.out.println("hits=" + hits.getHits().length);
            System.out.println("totalHits=" + totalHits);
            System.out.println("maxScore=" + maxScore);

            int cnt = 0;
            for (SearchHit hit : searchHits) {
                cnt++;
                String sourceAsString = hit.getSourceAsString();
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
            // Issues 10000 sequential synchronous gets for id "1". The first
            // ElasticsearchException or IOException ends the loop, and the duration line is not
            // printed.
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

            // Generates 100 documents with user kimchy0 to kimchy99, the current time as postDate
            // and a numbered message, all collected into one bulk request.
            for (int i = 0; i < 100; i++) {
                builder = XContentFactory.jsonBuilder()
                        .startObject()
                        .field("user", "kimchy" + i)
                        .field("postDate", new Date())
                        .field("message", "trying out Elasticsearch " + i)
                        .endObject();
                // No id is set, so the server assigns one to each document.
                indexRequest = new IndexRequest(indexName, docType)
                        .source(builder);
                bulkRequest.add(indexRequest);
            }

            try {
                // One bulk call sends all 100 documents. An ElasticsearchException is printed and
                // the timing is still reported, whereas other exceptions reach the outer catch,
                // which prints only the message.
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
