/*
 * Starts the shared server and checks what startup leaves behind. Admin login succeeds and a wrong
 * password gets 403, and the health protocol answers OK. The Derby PARAMETER table holds the agent
 * port, the tx index template and two ai_abnormal indexes exist, and that port accepts a TCP
 * connection.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.net.Socket;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void serverStartsWithSeedsIndexesTcpAndLogin() throws Exception {
		ServerFixture.start();
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");

		// Each login try uses a fresh client, so no session cookie carries over from one try to
		// the other.
		HttpResponse<String> ok = ServerFixture.post(ServerFixture.client(), "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin"));
		assertEquals(200, ok.statusCode());
		assertEquals("login ok", ok.body());
		assertEquals(403, ServerFixture.post(ServerFixture.client(), "/api/3.0/gateway/login", Map.of("id", "admin", "password", "wrong")).statusCode());
		assertEquals("OK", ServerFixture.get(ServerFixture.client(), "/seculogic.do?protocolName=RealCommonProcessor.getHealthInfo").body());

		try (Connection conn = DerbyUtil.getConnection();
				ResultSet rs = conn.createStatement().executeQuery("SELECT VALUE FROM PARAMETER WHERE NAME = 'tcp_port.0'")) {
			assertTrue(rs.next());
			assertEquals("7721", rs.getString(1));
		}
		assertTrue(ServerFixture.es("/_template/" + prefix + "_tx-template").contains(prefix + "_tx*"));
		// The user_agent index may appear only after start() returns, so this polls up to 20 times
		// at 500 ms, about ten seconds, before asserting.
		for (int i = 0; i < 20 && !ElasticSearchClient.existsIndex(prefix + "_ai_abnormal_data_user_agent"); i++) {
			Thread.sleep(500);
		}
		assertTrue(ElasticSearchClient.existsIndex(prefix + "_ai_abnormal_master"));
		assertTrue(ElasticSearchClient.existsIndex(prefix + "_ai_abnormal_data_user_agent"));
		// The Socket constructor throws if nothing listens, so getting this far already shows the
		// port is open.
		try (Socket agentPort = new Socket("127.0.0.1", 7721)) {
			assertTrue(agentPort.isConnected());
		}
	}
}
