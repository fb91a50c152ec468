/*
 * Integration tests for the event lifecycle. They cover events opened by a server rule and by
 * agent-reported detections, confirming and clearing through the API, and the periodic job that
 * updates hit counts and moves expired events to history. They also cover pushing policies only to
 * licensed agents and sending event messages to a local Telegram API process. Outside views such
 * as HTTP, Elasticsearch and raw agent sockets are checked next to server state read directly
 * through EventManagerThread, EventDAO, SiteManager and Config, so the tests must run in the
 * server's JVM. Each test tells its events apart by a policy set name of its own.
 */
package com.quavilix;

import static com.quavilix.ServerFixture.doV2;
import static com.quavilix.ServerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.ConvUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.eventapi.TelegramPlugin;
import com.quavilix.network.Packet;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.dao.EventDAO;
import com.quavilix.seculogic.define.policy.AgentDetection;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.seculogic.gw.ReceiveDataGateway;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.SiteManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class EventsTest {
	static final String CONTROL = "com.quavilix.servlet.mapper.configuration.EventControlDsProcessor";
	static final String HISTORY = "com.quavilix.servlet.mapper.configuration.EventHistoryDsProcessor";

	/**
	 * Returns the first in-memory event whose policySetName matches; setName.equals also handles
	 * events with a null set name.
	 */
	static Optional<Event> event(String setName) {
		return EventManagerThread.findAll().stream().filter(e -> setName.equals(e.policySetName)).findFirst();
	}

	/** The sample trace as sent by an agent of these tests' own, so AgentsTest's transaction count stays its own. */
	static List<Tx> traceTx() throws Exception {
		List<Tx> txList = AgentsTest.traceTx();
		txList.forEach(tx -> tx.agentId = "agent-events");
		return txList;
	}

	/** A trace transaction the agent reports as detected by its own policy set. */
	static Tx detectionTx(String setName, String detectionId) throws Exception {
		// Each call rereads the trace files and takes the first record, so every returned Tx is a
		// separate object that can be changed freely.
		Tx tx = traceTx().get(0);
		tx.isDetection = true;
		AgentDetection ad = new AgentDetection(false);
		// An empty detectionId opens an event and a non-empty one does not, as the second test
		// checks.
		ad.detectionId = detectionId;
		ad.policyBase = "RULE";
		ad.policyGroup = "IDENTIFICATION";
		ad.policyType = "TX_CALL";
		ad.policySetName = setName;
		ad.policyRuleName = "AGENT_RULE";
		ad.siteName = "Undefined";
		ad.serviceName = "Undefined";
		ad.domainName = "shop.local:8080";
		ad.eventLevel = "critical";
		ad.detectionMessage = "header_user_agent contains sqlmap";
		tx.agentDetection = ad;
		return tx;
	}

	static String history(HttpClient c, String crudType) throws Exception {
		long now = System.currentTimeMillis();
		// The range runs from one hour ago to now, 3,600,000 ms, in epoch milliseconds; timeID,
		// timeCnt and timeView are fixed for every crudType.
		return doV2(c, HISTORY, "{\"crudType\":\"" + crudType + "\",\"from\":" + (now - 3_600_000) + ",\"to\":" + now
				+ ",\"timeID\":\"HH\",\"timeCnt\":24,\"timeView\":\"\"}");
	}

	@Test
	void serverRuleOpensEventThatIsListedConfirmedAndCleared() throws Exception {
		HttpClient c = ServerFixture.login();
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		AgentsTest.sendTx(traceTx());
		// The server rule set TESTUSER_PAGES must fire on the replayed trace within 10 seconds.
		assertTrue(waitFor(() -> event("TESTUSER_PAGES").isPresent(), 10));
		Event ev = event("TESTUSER_PAGES").get();
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_current/_doc/" + ev.getId()).contains("\"found\":true"), 10));
		assertTrue(doV2(c, CONTROL, "{\"crudType\":\"READ_ALL\"}").contains("TESTUSER_PAGES_BY_IP"));

		// The API is keyed by getEventMasterId(), while Elasticsearch documents are keyed by
		// getId().
		String key = "{\"eventKey\":\"" + ev.getEventMasterId() + "\",\"userId\":\"admin\",\"msg\":\"checked\"}";
		ServerFixture.postJson(c, "/api/3.0/config/event/control/confirm", key);
		// Checked on the same Event object right after the call, so confirm updates the in-memory
		// event before it answers; only the Elasticsearch write is polled.
		assertEquals("checked", ev.confirmMessage);
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_current/_doc/" + ev.getId()).contains("\"confirm_message\":\"checked\""), 10));

		ServerFixture.postJson(c, "/api/3.0/config/event/control/clear", key);
		// Clearing removes the event from memory and from the current index right away; the
		// history entry with end reason user is polled afterwards.
		assertFalse(EventManagerThread.find(ev.getEventMasterId()).isPresent());
		assertTrue(ServerFixture.es("/" + prefix + "_event_current/_doc/" + ev.getId()).contains("\"found\":false"));
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_history_*/_search?q=id:" + ev.getId()).contains("\"event_end_reason\":\"user\""), 10));
		assertTrue(waitFor(() -> history(c, "QUERY").contains(ev.getId()), 10));
		long now = System.currentTimeMillis();
		// sTime and eTime are epoch milliseconds covering the last hour.
		assertTrue(ServerFixture.get(c, "/seculogic.do?protocolName=EventProcessor.getEventHistoryListXml&sTime=" + (now - 3_600_000)
				+ "&eTime=" + now).body().contains(ev.getId()));
	}

	@Test
	void agentDetectionOpensAnEventAndOnlyAnEmptyDetectionIdOpensOne() throws Exception {
		HttpClient c = ServerFixture.login();
		// Both detections go out on one connection; only the one with an empty detectionId may
		// open an event.
		AgentsTest.sendTx(List.of(detectionTx("AGENT_SET_OPEN", ""), detectionTx("AGENT_SET_NEVER", "192.0.2.10")));
		assertTrue(waitFor(() -> event("AGENT_SET_OPEN").isPresent(), 10));
		Event ev = event("AGENT_SET_OPEN").get();
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_current/_doc/" + ev.getId()).contains("AGENT_SET_OPEN"), 10));
		assertTrue(ServerFixture.get(c, "/seculogic.do?protocolName=EventProcessor.getCurrentEventListXml").body().contains("AGENT_SET_OPEN"));
		// Checked once AGENT_SET_OPEN exists, since both detections were sent together.
		assertFalse(event("AGENT_SET_NEVER").isPresent());

		// The start restores every current event, not a first page of ten.
		for (int i = 0; i < 11; i++) {
			Tx tx = detectionTx("AGENT_SET_MANY" + i, "");
			// These transactions skip the agent connection and go straight into
			// ReceiveDataGateway, after the domain header is set and setMapping is called on each.
			tx.mHttpHeaderInfo.put("domain_name", "shop.local:8080");
			tx.setMapping();
			ReceiveDataGateway.addTx(tx);
		}
		// Eleven events is one more than ten, so a first page of ten would leave one out; the
		// second supplier prints the stored set names if the wait fails.
		assertTrue(waitFor(() -> EventDAO.getEventList().stream().filter(e -> String.valueOf(e.policySetName).startsWith("AGENT_SET_MANY")).count() == 11, 15),
				() -> EventDAO.getEventList().stream().map(e -> e.policySetName).sorted().toList().toString());
	}

	@Test
	void fiveSecondJobUpdatesHitsAndMovesExpiredEventsToHistory() throws Exception {
		HttpClient c = ServerFixture.login();
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		AgentsTest.sendTx(List.of(detectionTx("AGENT_SET_UPKEEP", "")));
		assertTrue(waitFor(() -> event("AGENT_SET_UPKEEP").isPresent(), 10));
		Event ev = event("AGENT_SET_UPKEEP").get();
		// A second detection on the same set must raise the stored detection_count to 2 instead of
		// opening another event.
		AgentsTest.sendTx(List.of(detectionTx("AGENT_SET_UPKEEP", "")));
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_current/_doc/" + ev.getId()).contains("\"detection_count\":2"), 15));

		// Moves the last hit back by eventExpireTime + 1 minutes in ms; with eventExpireTime 10
		// that is 11 × 60,000 = 660,000 ms, so the next job run finds the event expired.
		ev.lastHitTime -= (Config.eventExpireTime + 1) * 60_000;
		assertTrue(waitFor(() -> ServerFixture.es("/" + prefix + "_event_history_*/_search?q=id:" + ev.getId()).contains("\"event_end_reason\":\"expired\""), 15));
		assertFalse(EventManagerThread.find(ev.getEventMasterId()).isPresent());
		assertTrue(history(c, "QUERY").contains("AGENT_SET_UPKEEP"));
		assertTrue(history(c, "READ_ALL").contains(TimeUtil.getDateTime(System.currentTimeMillis(), "yyyy/MM/dd")));
		// FILTERQUERY must return a row of three quoted numbers: a positive count first, then any
		// number, then exactly two digits.
		assertTrue(history(c, "FILTERQUERY").matches(".*\\[\"[1-9]\\d*\",\"\\d+\",\"\\d\\d\"\\].*"));
	}

	/** The next length-prefixed packet the server writes on an agent's connection: its type, then its bytes as text. */
	static String nextPacket(InputStream in) throws Exception {
		// The first 4 bytes give the length, read by ConvUtil.bytesToInt from offset 0, and
		// exactly that many bytes follow; readNBytes returns fewer only at end of stream.
		byte[] bytes = in.readNBytes(ConvUtil.bytesToInt(in.readNBytes(4), 0));
		Packet p = new Packet();
		p.setByteArray(bytes);
		p.parseHeader();
		// ISO_8859_1 maps each byte to one char, so every byte shows up in the text for the
		// contains checks.
		return p.protocolName + "/" + p.protocolType + " " + new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** A URI_CALL_ORDER policy, detected by agents, applied to one site goes only to licensed agents of its domains. */
	@Test
	void policyAndDetectionsArePushedOnlyToLicensedAgents() throws Exception {
		HttpClient c = ServerFixture.login();
		// A first transaction makes the site known with push.test:8080 as one of its monitored
		// domains.
		ServerFixture.sendTx("pushsite", "push.test:8080", System.currentTimeMillis(), 10, true, Map.of());
		assertTrue(waitFor(() -> SiteManager.findByMonitor("push.test:8080").isPresent(), 10));
		// m holds the four keys shared by the set, its row, the rule and the apply entry.
		String m = "\"base\":\"RULE\",\"group\":\"IDENTIFICATION\",\"type\":\"URI_CALL_ORDER\",\"setName\":\"ORDER_SET\"";
		ServerFixture.postJson(c, "/api/3.0/policy/set/name/add", "{" + m + ",\"detectionPriority\":\"1\",\"isAndMatch\":1}");
		ServerFixture.postJson(c, "/api/3.0/policy/set/row/save", "{\"row\":[{" + m + ",\"seq\":1,\"isActive\":1,\"matchType\":\"NONE\",\"count\":1,"
				+ "\"statTime\":60,\"isPattern1Regexp\":0,\"isPattern2Regexp\":0,\"pattern1\":\"/login\",\"pattern2\":\"/order\"}]}");
		ServerFixture.postJson(c, "/api/3.0/policy/rule/set/add", "{" + m + ",\"ruleName\":\"ORDER_RULE\",\"identificationType\":\"CLIENT_IP\","
				+ "\"rejectType\":\"MESSAGE\",\"eventLevel\":\"WARNING\",\"isDetection\":1,\"preventionTime\":\"0\"}");
		ServerFixture.postJson(c, "/api/3.0/policy/apply/rule/set/add", "{" + m + ",\"ruleName\":\"ORDER_RULE\",\"siteName\":\"pushsite\","
				+ "\"serviceName\":\"ALL\",\"domainName\":\"ALL\",\"isDetection\":1}");
		// The reload must answer ok before the agents connect, so the updated policies exist when
		// they register.
		assertEquals("ok", ServerFixture.postJson(c, "/api/3.0/policy/manager/reload", "{}").body());
		try (Socket licensed = new Socket("127.0.0.1", 7721); Socket other = new Socket("127.0.0.1", 7721); Socket unlicensed = new Socket("127.0.0.1", 7721)) {
			licensed.getOutputStream().write(AgentsTest.infoFrame("agent-push-licensed", true, "push.test:8080"));
			other.getOutputStream().write(AgentsTest.infoFrame("agent-push-other", true, "shop.local:8080"));
			unlicensed.getOutputStream().write(AgentsTest.infoFrame("agent-push-unlicensed", false, "push.test:8080"));
			licensed.setSoTimeout(10_000);
			other.setSoTimeout(10_000);
			// The unlicensed socket waits only 4 seconds, since it should receive nothing and its
			// read must time out.
			unlicensed.setSoTimeout(4_000);
			// Two packets are read from the licensed agent, and together they must include
			// StatDetection, Policy and ORDER_RULE.
			String pushed = nextPacket(licensed.getInputStream()) + nextPacket(licensed.getInputStream());
			assertTrue(pushed.contains("SecuLogic/StatDetection") && pushed.contains("SecuLogic/Policy") && pushed.contains("ORDER_RULE"), pushed);
			String pushedOther = nextPacket(other.getInputStream()) + nextPacket(other.getInputStream());
			// The agent of a domain outside pushsite gets a reset and no ORDER_RULE.
			assertTrue(pushedOther.contains("reset") && !pushedOther.contains("ORDER_RULE"), pushedOther);
			assertThrows(SocketTimeoutException.class, () -> unlicensed.getInputStream().read());
		}
	}

	@Test
	void eventsAreSentToEveryChatIdThroughTheTelegramStandIn() throws Exception {
		HttpClient c = ServerFixture.login();
		File record = File.createTempFile("telegram", ".jsonl");
		int port;
		// Binding port 0 picks a free port, which is closed again so the child process can bind
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Starts stubs/TelegramBotApi.java as a source-file program with this JVM and class path,
		// passing the port and the file that its requests are read back from.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"stubs/TelegramBotApi.java", String.valueOf(port), record.getPath()).inheritIO().start();
		try {
			// Waits up to 30 seconds until the port accepts a connection.
			assertTrue(waitFor(() -> {
				try (Socket s = new Socket("127.0.0.1", port)) {
					return true;
				} catch (java.io.IOException e) {
					return false;
				}
			}, 30));
			// Set directly on Config, which works because the test shares the server's JVM.
			Config.smsEventTelegramApiUrl = "http://127.0.0.1:" + port;
			// With isImmediate Y the change takes effect at once, which the Config check on the
			// next line depends on.
			ServerFixture.postJson(c, "/api/3.0/gateway/param/update", "{\"groupName\":\"sms\",\"name\":\"sms_event_telegram_send_enable\","
					+ "\"type\":\"B\",\"isArray\":\"N\",\"value\":\"true\",\"defaultValue\":\"false\",\"isImmediate\":\"Y\",\"isModified\":\"Y\","
					+ "\"isDeprecated\":\"N\",\"valueDefine\":\"true,false\",\"description\":\"\"}");
			assertTrue(Config.smsEventTelegramSendEnable);

			AgentsTest.sendTx(List.of(detectionTx("AGENT_SET_ALERT", "")));
			assertTrue(waitFor(() -> Files.readString(record.toPath()).contains(
					"{\"chat_id\":\"1001\",\"text\":\"[occur] critical [Undefined-Undefined-shop.local:8080] Set=AGENT_SET_ALERT"), 15));
			// Runs TelegramPlugin's own main with no arguments, and its message must reach the
			// same local API with a second chat id.
			TelegramPlugin.main(new String[0]);
			assertTrue(waitFor(() -> Files.readString(record.toPath()).contains("\"chat_id\":\"-364508546\""), 10));
		} finally {
			// The child process is stopped even when an assertion fails; the temp file is left in
			// place.
			stub.destroy();
		}
	}
}
