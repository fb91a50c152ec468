/*
 * Sends transactions into the running server and forces domain statistics for two minutes. It then
 * calls the do.v2 gateway with several statistics processors in one request and checks each answer
 * against counts that follow from the data sent. Answers are read by position, res.get(0) to
 * res.get(8), in the order of the request items. A second part checks that a txDetail call leaves
 * a later rank grid over a shifted range unchanged, and that the service list names the site.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.DomainStatManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

class StatisticsTest {
	static final String DOMAIN = "stat.example:8080", STORED = "stat.example_8080"; // Tx and TimePerf2 store ':' as '_'

	/** Every statistics service of do.v2 answers with rows computed from the transactions sent, for the domain and for ALL. */
	@Test
	void statisticsServicesCountTheTransactionsSent() throws Exception {
		// Truncates now to the minute, e.g. 1,000,059,999 becomes 1,000,020,000, so the twelve
		// transactions at base plus 0 to 11 seconds share one minute.
		long base = System.currentTimeMillis() / 60000 * 60000;
		for (int i = 0; i < 12; i++) {
			// i % 4 != 0 makes i = 0, 4 and 8 failures, giving 9 successes and 3 failures. i % 3
			// gives each of /p0, /p1, /p2 and each of u0, u1, u2 four transactions, hence rank
			// counts of 4 and 3 unique sessions.
			ServerFixture.sendTx("statsite", DOMAIN, base + i * 1000, 100 + i * 10, i % 4 != 0, Map.of("uri", "/p" + i % 3, "user_sid", "u" + i % 3));
		}
		for (int i = 0; i <= 10; i++) {
			// Eleven domains, many0 to many10, three minutes before base. In string order many10
			// sorts after many1, so many9 comes eleventh.
			ServerFixture.sendTx("manysite", "many" + i + ".example", base - 180000, 100, true, Map.of());
		}
		// Waits until the documents are searchable so the statistics run counts all of them.
		ServerFixture.await("tx", STORED, 12);
		ServerFixture.await("tx", "many9.example", 1);
		TimeInfo minute = new TimeInfo();
		// In both runs currTime is one minute after the minute holding the data: base for the
		// twelve, and base - 180000 for the eleven.
		minute.currTime = base + 60000;
		DomainStatManager.makeDomainStat(minute);
		ServerFixture.await("domain_metric", STORED, 1);
		minute.currTime = base - 120000;
		DomainStatManager.makeDomainStat(minute);
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		String many9 = "{\"query\":{\"term\":{\"domain_name.keyword\":\"many9.example\"}}}"; // the eleventh domain by name
		assertTrue(ServerFixture.waitFor(() -> ServerFixture.es("POST", "/" + prefix + "_domain_metric_*/_count", many9).contains("\"count\":1,"), 15));
		// Takes the _id of any tx document whose uri matches p1, for the txDetail item.
		String docId = new ObjectMapper().readTree(ServerFixture.es("/" + prefix + "_tx_*/_search?q=uri:p1&size=1")).at("/hits/hits/0/_id").asText();

		// The range base - 60000 to base + 120000 covers the twelve but not the many* transactions
		// at base - 180000. So ALL also counts only 12.
		String params = "\"siteName\":\"statsite\",\"siteCode\":\"statsite\",\"group\":\"svc\",\"name\":\"" + DOMAIN + "\",\"fromTime\":" + (base - 60000)
				+ ",\"toTime\":" + (base + 120000) + ",\"res_width\":800,\"res_height\":400,\"tx_limit\":1000,\"rankItemName\":\"filter_uri\"";
		String tx = "com.quavilix.servlet.mapper.statistics.TxAnalizer4SeculogicProcessor";
		String body = "{\"requestList\":[" + item(tx, "txTimeseries", params) + "," + item(tx, "txRankGrid", params) + "," + item(tx, "txdraw", params) + ","
				+ item(tx, "txListGrid", params) + "," + item(tx, "txDetail", params + ",\"indexName\":\"" + prefix + "_tx_" + TimeUtil.getDateTime(base, "yyyyMMdd") + "\",\"docId\":\"" + docId + "\"") + ","
				+ item("com.quavilix.servlet.mapper.statistics.ScatterChartProcessor", "", params.replace(DOMAIN, "ALL")) + ","
				+ item("com.quavilix.servlet.mapper.statistics.MetricChartProcessor", "domainTimeseries", params.replace(DOMAIN, "ALL")) + ","
				+ item("com.quavilix.servlet.mapper.statistics.ScatterChartProcessor", "", params + ",\"response_type\":\"fail\",\"url_pattern\":\"/p0\"") + ","
				+ "{\"reqId\":\"dummy\",\"procClass\":\"com.quavilix.seculogic.service.DummyChartData\",\"reqParam\":{\"columnNames\":\"no,name,val,at\",\"columnTypes\":\"SEQ,TEXT:a|b,NUMBER,DATE:2\",\"rowCount\":3}}]}";
		// login() supplies a session cookie, which the gateway call is given.
		JsonNode res = new ObjectMapper().readTree(ServerFixture.postJson(ServerFixture.login(), "/api/3.0/gateway/do.v2", body).body()).get("responseList");

		JsonNode series = rows(res.get(0), "TxAnalysisMetric");
		assertEquals("12.0 9.0 3.0", series.get(0).get("Call Count").asText() + " " + series.get(0).get("Success").asText() + " " + series.get(0).get("Fail").asText());
		assertEquals("[\"1\",\"/p0\",\"4\"] [\"2\",\"/p1\",\"4\"] [\"3\",\"/p2\",\"4\"]", rankRows(res.get(1)));
		assertEquals(9, sum(rows(res.get(2), "TxAnalysisMetric"), "cntSuccess"));
		assertEquals(3, sum(rows(res.get(2), "TxAnalysisMetric"), "cntFail"));
		assertEquals("12", rows(res.get(3), "TxAnalysisMetric").get(0).get("totalCount").asText());
		assertEquals(true, rows(res.get(4), "TxAnalysisMetric").get(0).get("xml").asText().contains("<![CDATA[/p1]]>"));
		// Success plus failure dots must add up to all twelve transactions.
		assertEquals(12, sum(rows(res.get(5), "ScatterChartDot"), "cntSuccess") + sum(rows(res.get(5), "ScatterChartDot"), "cntFail"));
		assertEquals("12.0 3.0", rows(res.get(6), "StatTimeMetric").get(0).get("Call Count").asText() + " "
				+ rows(res.get(6), "StatTimeMetric").get(0).get("Unique User Session").asText());
		assertEquals(1, StreamSupport.stream(res.get(6).get("resultsetList").spliterator(), false).filter(rs -> rs.get("name").asText().equals("StatTimeMetric")).count());
		// Of the /p0 transactions (i = 0, 3, 6, 9), only i = 0 failed, so filtering on failure
		// gives 0 successes and 1 failure.
		assertEquals("0 1", sum(rows(res.get(7), "ScatterChartDot"), "cntSuccess") + " " + sum(rows(res.get(7), "ScatterChartDot"), "cntFail"));
		JsonNode dummy = res.get(8).at("/resultsetList/0");
		// SEQ, TEXT:a|b, NUMBER and DATE:2 come back as Integer, String, Float and Date. SEQ
		// counts 1 to 3 while the text cycles a, b, a.
		assertEquals("[\"Integer\",\"String\",\"Float\",\"Date\"]", dummy.get("columnTypeList").toString());
		assertEquals("1 a,2 b,3 a", dummy.get("rows").get(0).get(0).asText() + " " + dummy.get("rows").get(0).get(1).asText() + ","
				+ dummy.get("rows").get(1).get(0).asText() + " " + dummy.get("rows").get(1).get(1).asText() + ","
				+ dummy.get("rows").get(2).get(0).asText() + " " + dummy.get("rows").get(2).get(1).asText());

		// A detail request does not leave its wrapper, fetched without rankings, to a rank grid of the same range.
		String later = params.replace("\"fromTime\":" + (base - 60000), "\"fromTime\":" + (base - 59000));
		// The response is ignored; only what the call leaves behind in the server matters here.
		ServerFixture.postJson(ServerFixture.login(), "/api/3.0/gateway/do.v2", "{\"requestList\":[" + item(tx, "txDetail", later + ",\"indexName\":\"" + prefix + "_tx_"
				+ TimeUtil.getDateTime(base, "yyyyMMdd") + "\",\"docId\":\"" + docId + "\"") + "]}");
		res = new ObjectMapper().readTree(ServerFixture.postJson(ServerFixture.login(), "/api/3.0/gateway/do.v2", "{\"requestList\":[" + item(tx, "txRankGrid", later) + "]}").body());
		assertEquals("[\"1\",\"/p0\",\"4\"] [\"2\",\"/p1\",\"4\"] [\"3\",\"/p2\",\"4\"]", rankRows(res.get("responseList").get(0)));
		assertTrue(ServerFixture.doV2(ServerFixture.login(), "com.quavilix.servlet.mapper.dashboard.ServiceListNow", "{\"siteName\":\"statsite\"}")
				.contains("[\"statsite\",\"statsite\",\"svc\"]"));
	}

	/**
	 * Builds one request item whose reqId is the service name. params must be JSON members without
	 * braces, and service is appended to them.
	 */
	static String item(String procClass, String service, String params) {
		return "{\"reqId\":\"" + service + "\",\"procClass\":\"" + procClass + "\",\"reqParam\":{" + params + ",\"service\":\"" + service + "\"}}";
	}

	/**
	 * Returns objRows of the first resultset with that name, or fails with the whole response in
	 * the message.
	 */
	static JsonNode rows(JsonNode response, String name) {
		for (JsonNode rs : response.get("resultsetList")) {
			if (rs.get("name").asText().equals(name)) {
				return rs.get("objRows");
			}
		}
		throw new AssertionError(name + " missing in " + response);
	}

	/**
	 * Reads rows, not objRows, of the first resultset and joins its first three rows as JSON
	 * arrays; a missing row prints as null.
	 */
	static String rankRows(JsonNode response) {
		JsonNode rows = response.at("/resultsetList/0/rows");
		return rows.get(0) + " " + rows.get(1) + " " + rows.get(2);
	}

	static int sum(JsonNode rows, String column) {
		return StreamSupport.stream(rows.spliterator(), false).mapToInt(r -> r.get(column).asInt()).sum();
	}
}
