/*
 * Integration tests that drive a running server from outside. One writes an agent Info frame to
 * port 7721 over a raw socket and follows the agent through the Derby AGENTS table and three list
 * endpoints until it is deleted. The other replays the trace files under
 * seculogic_web/src/main/resources/Log through J2eeClient, then checks Elasticsearch, the DOMAIN,
 * SERVICE and SITE tables, dashboard processors and the monthly metric index. Results are polled
 * with waitFor, since the server applies input some time after it arrives. infoFrame, traceTx and
 * sendTx are static and EventsTest calls them too.
 */
package com.quavilix;

import static com.quavilix.ServerFixture.doV2;
import static com.quavilix.ServerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.agent.AgentSendPacket;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Constants;
import com.quavilix.test.loadrunner.DriectoryFileFilter;
import com.quavilix.test.loadrunner.j2ee.TraceFilleRead;
import com.quavilix.test.loadrunner.netty.J2eeClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AgentsTest {

	/**
	 * Used here only with COUNT(*) queries, which always give exactly one row, so the result of
	 * rs.next() is not checked.
	 */
	static int count(String sql, String value) throws Exception {
		try (Connection conn = DerbyUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** An Info body in the order AgentInfoParser10 reads it. */
	static byte[] infoFrame(String agentId, boolean validLicense, String domain) throws Exception {
		// Field order and types must match what the server reads one field after another; adding
		// or dropping a single write shifts every later field. validLicense sets both the boolean
		// and the text two fields after it.
		CommonByteArrayOutput body = new CommonByteArrayOutput();
		body.writeText("J2EE").writeText(agentId).writeText("127.0.0.1").writeText("test-host").writeText("/opt/agent")
				.writeDecimal(System.currentTimeMillis()).writeText("2.0").writeBoolean(validLicense).writeText("")
				.writeText(validLicense ? "valid" : "no licence").writeDecimal(0).writeDecimal(0).writeText(domain)
				.writeDecimal(4).writeText("Linux").writeText("6.1").writeText("amd64").writeText("agent").writeText("/opt/agent")
				.writeText("/usr/lib/jvm").writeText("17");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The packet writes its header and body into out, and the delimiter that follows marks the
		// end of the record.
		new AgentSendPacket(null, body, false, Constants.SECULOGIC_PROTOCOL_HEADER_NAME, Constants.SECULOGIC_PROTOCOL_INFO, 2.0f).send(out);
		out.write(Constants.NETTY_RECORD_DELIMITER_BYTES);
		return out.toByteArray();
	}

	@Test
	void agentRegistersShowsInListsAndIsDeleted() throws Exception {
		HttpClient c = ServerFixture.login();
		// The row is awaited for up to 10 seconds while the socket is still open.
		try (Socket s = new Socket("127.0.0.1", 7721)) {
			s.getOutputStream().write(infoFrame("agent-info-1", false, "shop.local:8080"));
			s.getOutputStream().flush();
			assertTrue(waitFor(() -> count("SELECT COUNT(*) FROM AGENTS WHERE ID = ?", "agent-info-1") == 1, 10));
		}
		try (Connection conn = DerbyUtil.getConnection();
				ResultSet rs = conn.createStatement().executeQuery("SELECT VALID_LICENSE FROM AGENTS WHERE ID = 'agent-info-1'")) {
			rs.next();
			// The frame was built with validLicense false, which the server stores as "N".
			assertEquals("N", rs.getString(1));
		}
		String proc = "com.quavilix.servlet.mapper.configuration.AgentInfoListProcessor";
		assertTrue(doV2(c, proc, "{\"crudType\":\"READ_ALL\"}").contains("agent-info-1"));
		assertTrue(doV2(c, "com.quavilix.servlet.mapper.configuration.AgentInfoDsProcessor",
				"{\"crudType\":\"FILTERQUERY\",\"domainName\":\"shop.local:8080\"}").contains("agent-info-1"));
		assertTrue(ServerFixture.get(c, "/seculogic.do?protocolName=AgentsConfigProcessor.getAgentInfoList").body().contains("agent-info-1"));
		// The DELETE response is not checked; the table count and the next READ_ALL show its
		// effect.
		doV2(c, proc, "{\"crudType\":\"DELETE\",\"ID\":\"agent-info-1\"}");
		assertEquals(0, count("SELECT COUNT(*) FROM AGENTS WHERE ID = ?", "agent-info-1"));
		assertFalse(doV2(c, proc, "{\"crudType\":\"READ_ALL\"}").contains("agent-info-1"));
	}

	/** As TxLoadRunner does: the shipped trace file, read into Tx records and sent through J2eeClient. */
	static int sendTrace() throws Exception {
		List<Tx> txList = traceTx();
		sendTx(txList);
		return txList.size();
	}

	static List<Tx> traceTx() throws Exception {
		List<Tx> txList = new ArrayList<>();
		// read returns files sorted by name, so records keep a fixed order; the relative path is
		// resolved against the working directory, which must hold seculogic_web.
		for (File f : new DriectoryFileFilter().read(new File("seculogic_web/src/main/resources/Log"))) {
			TraceFilleRead reader = new TraceFilleRead(f.getAbsolutePath());
			assertTrue(reader.open());
			for (String line; (line = reader.readLine()) != null;) {
				Tx tx = new Tx();
				// Lines that parseTraceObjectsBaseData rejects are skipped, so the list can be
				// shorter than the number of lines read.
				if (tx.parseTraceObjectsBaseData(line)) {
					txList.add(tx);
				}
			}
		}
		// Fails at once if no trace file was found or no line parsed, rather than passing with
		// nothing sent.
		assertFalse(txList.isEmpty());
		return txList;
	}

	static void sendTx(List<Tx> txList) throws Exception {
		// Each call uses a new event loop group and client and ends with client.shutdown().
		NioEventLoopGroup group = new NioEventLoopGroup();
		J2eeClient client = new J2eeClient();
		client.create(new Bootstrap(), group);
		// Frames are written only once the channel is active, waiting at most 10 seconds.
		assertTrue(waitFor(() -> client.getChannel().isActive(), 10));
		for (Tx tx : txList) {
			// Each frame is the Tx header, the record bytes, then the delimiter; sync() waits for
			// each write to finish, so frames go out one at a time in list order.
			CommonByteArrayOutput cbao = Tx.getTxHeaderCommonByteArrayOutput(true);
			cbao.write(tx.getTxBytes(true), true);
			cbao.write(Constants.NETTY_RECORD_DELIMITER_BYTES);
			client.getChannel().writeAndFlush(cbao.toByteArray()).sync();
		}
		client.shutdown();
	}

	@Test
	void transactionsReachElasticsearchSitesDashboardAndMinuteStatistics() throws Exception {
		HttpClient c = ServerFixture.login();
		// sent is the number of parsed records, which the Elasticsearch count for agent01 must
		// reach exactly.
		int sent = sendTrace();
		String txIndex = Config.getTxIndexName(TimeUtil.getDateTime(System.currentTimeMillis(), "yyyyMMdd"));
		// Polls up to 20 seconds, and the index name becomes the failure message.
		assertTrue(waitFor(() -> ServerFixture.es("/" + txIndex + "/_count?q=agent_id:agent01").contains("\"count\":" + sent), 20), txIndex);
		// In Elasticsearch the domain appears with the colon replaced, as shop.local_8080, while
		// Derby keeps shop.local:8080.
		assertTrue(ServerFixture.es("/" + txIndex + "/_search?q=uri:testuser*").contains("shop.local_8080"));

		assertEquals(1, count("SELECT COUNT(*) FROM DOMAIN WHERE DOMAIN_NAME = ?", "shop.local:8080"));
		// The trace's domain belongs to no configured site, and these checks expect it filed under
		// a site and service both named Undefined.
		assertEquals(1, count("SELECT COUNT(*) FROM SERVICE WHERE SITE_NAME = ?", "Undefined"));
		assertEquals(1, count("SELECT COUNT(*) FROM SITE WHERE SITE_NAME = ?", "Undefined"));

		assertTrue(doV2(c, "com.quavilix.servlet.mapper.dashboard.SiteListNow", "{}").contains("[\"Undefined\",\"Undefined\"]"));
		assertTrue(doV2(c, "com.quavilix.servlet.mapper.dashboard.DomainListNow", "{\"siteName\":\"Undefined\",\"group\":\"Undefined\"}")
				.contains("[\"Undefined\",\"Undefined\",\"Undefined\",\"shop.local:8080\""));
		assertTrue(waitFor(() -> doV2(c, "com.quavilix.servlet.mapper.dashboard.MetricChartProcessor", "{}").contains("shop.local:8080"), 10));
		assertTrue(doV2(c, "com.quavilix.servlet.mapper.dashboard.ScatterChartProcessor", "{}").contains("shop.local_8080"));
		// Two domains count the same method; the merged top-N count is the same on every request.
		for (String domain : new String[] { "top1.example", "top2.example", "top1.example", "top2.example" }) {
			// Four transactions, two per domain, all with method PUT, so the merged top-N row for
			// PUT must read rank 1 with count 4.
			ServerFixture.sendTx("topsite", domain, System.currentTimeMillis(), 10, true, Map.of("method", "PUT"));
		}
		String topN = "{\"siteCode\":\"topsite\",\"group\":\"svc\",\"execute\":\"filter_method\"}";
		String put4 = "[\"1\",\"PUT\",\"4\"]";
		// Two requests inside one check must both show ["1","PUT","4"]; if the count differs
		// between them the check fails and is retried until 15 seconds pass.
		assertTrue(waitFor(() -> doV2(c, "com.quavilix.servlet.mapper.dashboard.TopNGridChartProcessor", topN).contains(put4)
				&& doV2(c, "com.quavilix.servlet.mapper.dashboard.TopNGridChartProcessor", topN).contains(put4), 15));

		String metricIndex = Config.getDomainMetricIndexNamePrefix() + "_" + TimeUtil.getDateTime(System.currentTimeMillis(), "yyyyMM");
		// The metric index is named per month as yyyyMM, and this check waits up to 75 seconds for
		// the domain to appear in it.
		assertTrue(waitFor(() -> ServerFixture.es("/" + metricIndex + "/_search?size=1000").contains("shop.local_8080"), 75), metricIndex);
	}
}
