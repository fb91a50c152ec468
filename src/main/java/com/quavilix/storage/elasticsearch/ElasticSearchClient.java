/*
 * Wraps one static RestHighLevelClient that initialize() builds from Config's host list and
 * credentials; every other method uses that shared field, so initialize() must run first or they
 * throw NullPointerException. The helpers turn library results into simple values: most catch
 * errors, log them and return false, null or a "Fail : ..." string, while search, scroll,
 * clearScroll and putTemplate pass IOException to the caller. Every call uses
 * RequestOptions.DEFAULT.
 */
package com.quavilix.storage.elasticsearch;

import com.quavilix.seculogic.config.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.log4j.Logger;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.rest.RestStatus;

/**
 * The one Elasticsearch client of the server, built by initialize() from Config.
 */
public class ElasticSearchClient {
	static Logger logger = Logger.getLogger(ElasticSearchClient.class);

	/**
	 * Null until initialize() runs; getHttpClient hands out this null before then.
	 */
	private static RestHighLevelClient client = null;

	/** ELASTICSEARCH_HTTP_HOSTS is a comma-separated list of host:port or URLs. */
	public static synchronized void initialize() {
		// Repeated calls do nothing, so the client keeps the hosts and credentials Config held at
		// the first call; later Config changes are not picked up.
		if (client != null) {
			return;
		}
		// Each entry is trimmed and empty ones are skipped, so "a:9200, ,b:9200," gives two hosts.
		HttpHost[] hosts = Arrays.stream(Config.elasticHttpHosts.split(","))
				.map(String::trim).filter(h -> !h.isEmpty()).map(HttpHost::create).toArray(HttpHost[]::new);
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		// AuthScope.ANY sends the same user and password to every host in the list.
		credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(Config.elasticUserId, Config.elasticPassword));
		client = new RestHighLevelClient(RestClient.builder(hosts)
				.setHttpClientConfigCallback(b -> b.setDefaultCredentialsProvider(credentials)));
		logger.info("Elasticsearch client initialized : " + Config.elasticHttpHosts);
	}

	public static RestHighLevelClient getHttpClient() {
		return client;
	}

	public static boolean existsIndex(String indexName) {
		try {
			return client.indices().exists(new GetIndexRequest(indexName), RequestOptions.DEFAULT);
		} catch (IOException e) {
			logger.error("existsIndex " + indexName, e);
			return false;
		}
	}

	public static SearchResponse search(SearchRequest request) throws IOException {
		return client.search(request, RequestOptions.DEFAULT);
	}

	public static SearchResponse scroll(SearchScrollRequest request) throws IOException {
		return client.scroll(request, RequestOptions.DEFAULT);
	}

	public static ClearScrollResponse clearScroll(ClearScrollRequest request) throws IOException {
		return client.clearScroll(request, RequestOptions.DEFAULT);
	}

	/** "Success", or a message starting with "Fail". */
	public static String bulk(BulkRequest request, String indexName) {
		// An empty request returns "Success" without any network call.
		if (request.numberOfActions() == 0) {
			return "Success";
		}
		try {
			BulkResponse response = client.bulk(request, RequestOptions.DEFAULT);
			// One failed item among many still makes the whole call a Fail, with a message built
			// from every failed item.
			if (response.hasFailures()) {
				logger.warn("bulk " + indexName + " : " + response.buildFailureMessage());
				return "Fail : " + response.buildFailureMessage();
			}
			return "Success";
		} catch (IOException e) {
			logger.error("bulk " + indexName, e);
			return "Fail : " + e.getMessage();
		}
	}

	public static void bulkAsync(BulkRequest request) {
		if (request.numberOfActions() == 0) {
			return;
		}
		// Returns at once; the outcome is only logged by the listener, so the caller never learns
		// whether the write worked.
		client.bulkAsync(request, RequestOptions.DEFAULT, new ActionListener<BulkResponse>() {
			public void onResponse(BulkResponse response) {
				if (response.hasFailures()) {
					logger.warn("bulkAsync : " + response.buildFailureMessage());
				}
			}

			public void onFailure(Exception e) {
				logger.error("bulkAsync", e);
			}
		});
	}

	public static boolean index(String indexName, Map<String, Object> source) {
		// The two public overloads differ only in whether the document id is given; without one
		// Elasticsearch generates the id.
		return index(new IndexRequest(indexName).source(source));
	}

	public static boolean index(String indexName, String id, Map<String, Object> source) {
		return index(new IndexRequest(indexName).id(id).source(source));
	}

	private static boolean index(IndexRequest request) {
		try {
			client.index(request, RequestOptions.DEFAULT);
			return true;
		} catch (IOException e) {
			logger.error("index " + request.index(), e);
			return false;
		}
	}

	/** The document's _source, or null when it is absent. */
	public static Map<String, Object> get(String indexName, String id) {
		try {
			GetResponse response = client.get(new GetRequest(indexName, id), RequestOptions.DEFAULT);
			// A missing document and any error both give null, so callers cannot tell them apart;
			// a found source is copied into a new HashMap.
			return response.isExists() ? new HashMap<>(response.getSourceAsMap()) : null;
		} catch (Exception e) {
			logger.error("get " + indexName + "/" + id, e);
			return null;
		}
	}

	public static String update(String indexName, String id, Map<String, Object> source) {
		try {
			// doc(source) is a partial update: only the given fields change, and other fields of
			// the document keep their values.
			client.update(new UpdateRequest(indexName, id).doc(source), RequestOptions.DEFAULT);
			return "Success";
		} catch (Exception e) {
			logger.error("update " + indexName + "/" + id, e);
			return "Fail : " + e.getMessage();
		}
	}

	public static boolean delete(String indexName, String id) {
		try {
			// Only status OK counts as deleted; any other status, such as NOT_FOUND for an absent
			// id, gives false.
			return client.delete(new DeleteRequest(indexName, id), RequestOptions.DEFAULT).status() == RestStatus.OK;
		} catch (IOException e) {
			logger.error("delete " + indexName + "/" + id, e);
			return false;
		}
	}

	public static boolean deleteIndex(String indexName) {
		try {
			// false both when the cluster does not acknowledge and when the call throws, for
			// example on a missing index, which is logged.
			return client.indices().delete(new DeleteIndexRequest(indexName), RequestOptions.DEFAULT).isAcknowledged();
		} catch (Exception e) {
			logger.error("deleteIndex " + indexName, e);
			return false;
		}
	}

	public static void putTemplate(PutIndexTemplateRequest request) throws IOException {
		client.indices().putTemplate(request, RequestOptions.DEFAULT);
	}
}
