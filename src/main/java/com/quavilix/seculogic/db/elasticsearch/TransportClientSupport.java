package com.quavilix.seculogic.db.elasticsearch;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;

public class TransportClientSupport {
	private static RestHighLevelClient client = null;

	/**
	 * Builds one shared client on first use and returns the same instance afterwards. Returns null
	 * if building it throws. The first host of ELASTICSEARCH_HTTP_HOSTS is used when that is set.
	 */
	public static synchronized RestHighLevelClient getTransportClient() {
		if (client == null) {
			try {
				String hosts = System.getenv("ELASTICSEARCH_HTTP_HOSTS");
				client = new RestHighLevelClient(
						RestClient.builder(hosts == null ? new HttpHost("192.168.0.151", 9201, "http")
								: HttpHost.create(hosts.split(",")[0].trim())));

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return client;
	}
	
	/**
	 * Errors raised while closing are ignored.
	 */
	public static synchronized void close() {
		try {
			if (client != null) {
				RestHighLevelClient c = client;
				client = null;
				c.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	
	
}
