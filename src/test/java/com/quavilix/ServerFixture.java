package com.quavilix;

import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.gw.ReceiveDataGateway;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * Starts the whole server once per test JVM, as `Main start` does, on a fresh Derby database and
 * fresh Elasticsearch indexes (the prefix comes from the test environment in pom.xml).
 */
public final class ServerFixture {
	public static final int HTTP_PORT = Integer.getInteger("test.http.port", 18800);
	public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
	public static final String ES = System.getenv("ELASTICSEARCH_HTTP_HOSTS");
	private static boolean started = false;

	private ServerFixture() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		FileUtils.deleteDirectory(new File("jetty." + HTTP_PORT));
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ES + "/" + System.getenv("ELASTICSEARCH_INDEX_PREFIX") + "_*"))
				.DELETE().build(), HttpResponse.BodyHandlers.discarding());
		System.setProperty("http.port", String.valueOf(HTTP_PORT));
		Thread main = new Thread(() -> {
			try {
				Main.main(new String[] { "start" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "seculogic-main");
		main.setDaemon(true);
		main.start();
		for (int i = 0; i < 120; i++) {
			try {
				if (post(client(), "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin")).statusCode() == 200) {
					started = true;
					return;
				}
			} catch (java.io.IOException e) {
				// not up yet
			}
			Thread.sleep(1000);
		}
		throw new IllegalStateException("server did not start");
	}

	/** A client with its own session cookies. */
	public static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** A client logged in as the seeded admin. */
	public static HttpClient login() throws Exception {
		start();
		HttpClient c = client();
		post(c, "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin"));
		return c;
	}

	public static HttpResponse<String> post(HttpClient c, String path, Map<String, String> form) throws Exception {
		String body = form.entrySet().stream()
				.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return c.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> postJson(HttpClient c, String path, String json) throws Exception {
		return c.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> get(HttpClient c, String path) throws Exception {
		return c.send(HttpRequest.newBuilder(URI.create(BASE + path)).GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A raw Elasticsearch call on the local server, e.g. "/_cat/indices". */
	public static String es(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ES + path)).GET().build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	/** A raw Elasticsearch call with a JSON body, e.g. ("PUT", "/x/_doc/1?refresh=true", "{}"). */
	public static String es(String method, String path, String json) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ES + path)).header("Content-Type", "application/json")
				.method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** One transaction into the server the way TxParser10 hands it on: set up, mapped, given to ReceiveDataGateway. */
	public static void sendTx(String site, String domain, long time, int elapsed, boolean success, Map<String, ?> headers) throws Exception {
		start();
		Tx tx = new Tx();
		tx.collectTime = time;
		tx.agentCallTime = time;
		tx.agentId = "agent1";
		tx.agentHostName = "web1";
		tx.siteName = site;
		tx.serviceName = "svc";
		tx.elapsedTime = elapsed;
		tx.success = success;
		tx.mHttpHeaderInfo.putAll(Map.of("uri", "/", "client_ip", "127.0.0.1", "method", "GET"));
		tx.mHttpHeaderInfo.putAll(headers);
		tx.mHttpHeaderInfo.put("domain_name", domain);
		tx.setMapping();
		ReceiveDataGateway.addTx(tx);
	}

	/** Waits until the indexes ("tx", "domain_metric") hold n documents of the domain. */
	public static void await(String index, String domain, int n) throws Exception {
		String query = "{\"query\":{\"term\":{\"domain_name.keyword\":\"" + domain + "\"}}}";
		waitFor(() -> es("POST", "/" + System.getenv("ELASTICSEARCH_INDEX_PREFIX") + "_" + index + "_*/_count", query).contains("\"count\":" + n + ","), 15);
	}

	/** One do.v2 item: POST /api/3.0/gateway/do.v2 with the processor class and its parameters. */
	public static String doV2(HttpClient c, String procClass, String reqParam) throws Exception {
		return postJson(c, "/api/3.0/gateway/do.v2", "{\"requestList\":[{\"reqId\":\"r1\",\"procClass\":\"" + procClass
				+ "\",\"reqParam\":" + reqParam + "}]}").body();
	}

	/** Polls the check every half second until it holds or the seconds run out. */
	public static boolean waitFor(Callable<Boolean> check, int seconds) throws Exception {
		for (int i = 0; i < seconds * 2; i++) {
			if (check.call()) {
				return true;
			}
			Thread.sleep(500);
		}
		return false;
	}
}
