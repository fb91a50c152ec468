/*
 * Exercises the management endpoints in three styles: the legacy form servlets chosen by
 * protocolName (/common.do, /seculogic.do and others), the JSON REST paths under /api/3.0, and the
 * do.v2 processor gateway reached through ServerFixture.doV2. Most tests log in once, change state
 * over HTTP, then check it both through HTTP reads and directly in the in-process managers
 * (SiteManager, PolicyManager, ColorManager, ConfigManager, Config.users). All tests run against
 * one server and its stored data, and the login test puts the UI settings and the IP allow list
 * back after changing them.
 */
package com.quavilix;

import static com.quavilix.ServerFixture.client;
import static com.quavilix.ServerFixture.doV2;
import static com.quavilix.ServerFixture.get;
import static com.quavilix.ServerFixture.login;
import static com.quavilix.ServerFixture.post;
import static com.quavilix.ServerFixture.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.policy.PolicyMaster;
import com.quavilix.seculogic.define.policy.PolicySetItem;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.manager.ColorManager;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.seculogic.manager.PolicyManager;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.servlet.mapper.configuration.I18NAddProcessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.Socket;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The management jobs of the HTTP surface, called as the browser calls them after login. */
class ManagementApiTest {
	/**
	 * Package prefixes of the configuration and policy processor classes, joined with a class name
	 * to form a procClass.
	 */
	static final String CFG = "com.quavilix.servlet.mapper.configuration.", POL = "com.quavilix.servlet.mapper.policy.";

	/**
	 * kv alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException; the
	 * HashMap copy is needed because Map.of is immutable, and a "protocolName" key in kv replaces
	 * protocol.
	 */
	static String legacy(HttpClient c, String protocol, String... kv) throws Exception {
		Map<String, String> form = new java.util.HashMap<>(Map.of("protocolName", protocol));
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		return post(c, "/common.do", form).body();
	}

	@Test
	void loginSessionAccountAndAllowList() throws Exception {
		// The server is started explicitly because this test first uses plain clients and does not
		// begin with login.
		ServerFixture.start();
		// The GET form of login answers 200 for the right password and 204, with no content, for a
		// wrong one.
		assertEquals(200, get(client(), "/api/3.0/gateway/login/admin/admin").statusCode());
		assertEquals(204, get(client(), "/api/3.0/gateway/login/admin/wrong").statusCode());
		CookieManager jar = new CookieManager(); // a login starts a new session
		HttpClient browser = HttpClient.newBuilder().cookieHandler(jar).build();
		// A failed login first, so that the client already holds a cookie before the snapshot is
		// taken.
		post(browser, "/api/3.0/gateway/login", Map.of("id", "admin", "password", "wrong"));
		String before = jar.getCookieStore().getCookies().toString();
		assertEquals(200, post(browser, "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin")).statusCode());
		// The cookie store must change after the successful login, which shows a new session was
		// issued and not the earlier one reused.
		assertFalse(before.equals(jar.getCookieStore().getCookies().toString()), before);
		HttpClient c = client();
		assertTrue(post(c, "/seculogic.do", Map.of("protocolName", "AccountProcessor.login_v3", "id", "admin", "password", "admin"))
				.body().contains("\"success\":\"true\""));
		// changeMyUi answers "1"; the locale "ko" is then reported back as "kor" and the skin
		// lands on the stored user.
		assertEquals("1", legacy(c, "AccountProcessor.changeMyUi", "skin", "white", "locale", "ko", "xAxisScale", "3", "systemTitle", "T"));
		assertEquals("kor", legacy(c, "AccountProcessor.getMyLang"));
		assertEquals("white", Config.users.getUser("admin").getSkin());
		// Sets the account's UI settings to black, en, 2 and admin, undoing the change above.
		legacy(c, "AccountProcessor.changeMyUi", "skin", "black", "locale", "en", "xAxisScale", "2", "systemTitle", "admin");

		// Each entry is prefix||number||label; a wildcard in the middle of the prefix is refused,
		// while the trailing wildcard in 10.9.* is accepted.
		assertEquals("Error : Invalid IP Prefix - 10.*.1", legacy(c, "ConfigProcessor.saveConnectAuthority", "msg", "10.*.1||1||x"));
		assertEquals("Success", legacy(c, "ConfigProcessor.saveConnectAuthority", "msg", "10.9.*||1||lan"));
		assertTrue(legacy(c, "ConfigProcessor.getConnectAuthorityList").contains("10.9.*"));
		// While only 10.9.* is allowed, a new login is refused with 403.
		assertEquals(403, post(client(), "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin")).statusCode());
		// An empty msg clears the list, and login works again right after.
		assertEquals("Success", legacy(c, "ConfigProcessor.saveConnectAuthority", "msg", ""));
		assertEquals(200, post(client(), "/api/3.0/gateway/login", Map.of("id", "admin", "password", "admin")).statusCode());

		// Logout answers with a 302 redirect, after which the same client gets "Login required!"
		// from the gateway.
		assertEquals(302, post(c, "/common.do", Map.of("protocolName", "AccountProcessor.logout")).statusCode());
		assertTrue(doV2(c, CFG + "I18NListProcessor", "{}").contains("Login required!"));
	}

	@Test
	void sitesServicesAndDomains() throws Exception {
		HttpClient c = login();
		postJson(c, "/api/3.0/config/site/name/save", "{\"siteName\":\"S2\"}");
		postJson(c, "/api/3.0/config/service/name/save", "{\"siteName\":\"S2\",\"serviceName\":\"SV2\"}");
		// Saving a site with no name gives an answer that names the missing SITE_NAME field.
		assertTrue(postJson(c, "/api/3.0/config/site/name/save", "{}").body().contains("SITE_NAME"));
		Tx tx = new Tx();
		tx.siteName = "S2";
		tx.serviceName = "SV2";
		tx.domainName = "d2.test";
		SiteManager.addTx(tx); // an agent's first transaction of a domain registers it
		assertTrue(doV2(c, CFG + "SiteInfoDsProcessor", "{\"crudType\":\"READ_ALL\"}").contains("[S2]"));
		assertTrue(doV2(c, CFG + "ServiceInfoDsProcessor", "{\"crudType\":\"READ_BY_PK\",\"ID\":\"S2\"}").contains("[SV2]"));

		// The colour set through the REST path has to reach both the stored domain row and the
		// live monitor that SiteManager returns.
		postJson(c, "/api/3.0/config/domain/save",
				"{\"rows\":[{\"siteName\":\"S2\",\"serviceName\":\"SV2\",\"domainName\":\"d2.test\",\"color\":\"#123456\"}]}");
		assertTrue(doV2(c, CFG + "DomainInfoDsProcessor", "{\"crudType\":\"FILTERQUERY\",\"siteName\":\"S2\",\"serviceName\":\"SV2\"}")
				.contains("[#123456]"));
		assertEquals("#123456", SiteManager.findByMonitor("d2.test").get().color);

		// Moves the domain to the service "Undefined" of the same site; both the legacy domain
		// list and the monitor must follow.
		postJson(c, "/api/3.0/config/domain/apply/alloc", "{\"siteName\":\"S2\",\"serviceName\":\"SV2\",\"newSiteName\":\"S2\","
				+ "\"newServiceName\":\"Undefined\",\"domainNames\":[\"d2.test\"]}");
		assertTrue(post(c, "/seculogic.do", Map.of("protocolName", "DomainManagerProcessor.getDomainList", "siteName", "S2",
				"serviceName", "Undefined")).body().contains("d2.test"));
		assertEquals("Undefined", SiteManager.findByMonitor("d2.test").get().serviceName);

		// Deleting a site removes its monitors and moves its domains to site "Undefined" rather
		// than dropping them.
		postJson(c, "/api/3.0/config/site/name/delete", "{\"siteName\":\"S2\"}");
		assertFalse(doV2(c, CFG + "SiteInfoDsProcessor", "{\"crudType\":\"READ_ALL\"}").contains("[S2]"));
		assertTrue(SiteManager.getDomainMonitor("S2").isEmpty());
		assertEquals("Undefined", SiteManager.findByMonitor("d2.test").get().siteName);
	}

	@Test
	void policySetRuleApplyAndReload() throws Exception {
		HttpClient c = login();
		// The counts of the seeded URI_CALL master are taken first, so the later check only needs
		// each count to grow by one, whatever was already there.
		PolicyMaster seeded = PolicyManager.getPolicyMasterList().stream().filter(p -> p.policyType.equals("URI_CALL")).findFirst().get();
		String before = seeded.setCount + " " + seeded.ruleCount + " " + seeded.applyCount;
		// The shared key fields of every policy call below: base, group, type and set name.
		String m = "\"base\":\"RULE\",\"group\":\"IDENTIFICATION\",\"type\":\"URI_CALL\",\"setName\":\"P3\"";
		assertEquals("ok", postJson(c, "/api/3.0/policy/set/name/add", "{" + m + ",\"detectionPriority\":\"1\",\"isAndMatch\":1}").body());
		// One row with the regexp pattern ^/adm.*, count 2 and statTime 1; pattern2 is empty and
		// marked as not a regexp.
		postJson(c, "/api/3.0/policy/set/row/save", "{\"row\":[{" + m + ",\"seq\":1,\"isActive\":1,\"matchType\":\"NONE\","
				+ "\"count\":2,\"statTime\":1,\"isPattern1Regexp\":1,\"isPattern2Regexp\":0,\"pattern1\":\"^/adm.*\",\"pattern2\":\"\"}]}");
		String rule = m + ",\"ruleName\":\"R3\",\"identificationType\":\"CLIENT_IP\",\"rejectType\":\"MESSAGE\"";
		postJson(c, "/api/3.0/policy/rule/set/add", "{" + rule + ",\"eventLevel\":\"WARNING\",\"isDetection\":1,\"preventionTime\":\"0\"}");
		String apply = m + ",\"ruleName\":\"R3\",\"siteName\":\"S3\",\"serviceName\":\"svc\",\"domainName\":\"ALL\",\"isDetection\":1";
		postJson(c, "/api/3.0/policy/apply/rule/set/add", "{" + apply + "}");
		assertEquals("ok", postJson(c, "/api/3.0/policy/manager/reload", "{}").body());

		PolicyMaster master = PolicyManager.getPolicyMasterList().stream().filter(p -> p.policyType.equals("URI_CALL")).findFirst().get();
		// Joining the three counts into a single string checks all of them in one assertion, and a
		// mismatch shows all three.
		assertEquals(before, (master.setCount - 1) + " " + (master.ruleCount - 1) + " " + (master.applyCount - 1));
		PolicySetItem row = master.getPolicySet().get("P3").getFirstRow();
		assertTrue(row.isPattern1Regexp && !row.isPattern2Regexp);
		// After the reload, PolicyManager knows about the apply for site S3 and service svc.
		assertTrue(PolicyManager.containsFromApply("S3", "svc"));
		// applied to all domains of one service: two calls of one client to a domain of it open the event
		for (int i = 0; i < 2; i++) {
			// Both calls come from one client IP with URIs under /admin/, which the ^/adm.*
			// pattern matches.
			ServerFixture.sendTx("S3", "d3.test:8080", System.currentTimeMillis(), 10, true, Map.of("uri", "/admin/" + i, "client_ip", "10.3.3.3"));
		}
		// The event is raised asynchronously, so the test polls for the P3 event within waitFor's
		// bound of 10.
		assertTrue(ServerFixture.waitFor(() -> EventsTest.event("P3").isPresent(), 10));

		// The ID is the key fields joined by semicolons; the queries below append ;P3 or close the
		// quote as needed.
		String id = "\"ID\":\"RULE;IDENTIFICATION;URI_CALL";
		// assertTimeoutPreemptively runs the block on another thread and returns its result, so
		// eight reloads in a row must finish within 30 seconds and still leave the master list
		// readable.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> { // each reload gives its database connections back
			for (int i = 0; i < 8; i++) {
				postJson(c, "/api/3.0/policy/manager/reload", "{}");
			}
			return doV2(c, POL + "PolicyMasterDs", "{\"crudType\":\"READ_ALL\"}");
		}).contains("[URI_CALL]"));
		assertTrue(doV2(c, POL + "PolicySetDs", "{\"crudType\":\"QUERY\"," + id + "\"}").contains("[P3]"));
		assertTrue(doV2(c, POL + "PolicySetDs", "{\"crudType\":\"FILTERQUERY\"," + id + ";P3\"}").contains("[^/adm.*]"));
		assertTrue(doV2(c, POL + "PolicyRuleDs", "{\"crudType\":\"FILTERQUERY\"," + id + "\"}").contains("[R3]"));
		assertTrue(doV2(c, POL + "PolicyApplyDs", "{\"crudType\":\"FILTERQUERY\"," + id + "\"}").contains("[svc]"));
		// Confirm returns the whole apply key: base, group, type, set, rule, site, service and
		// domain, joined by semicolons.
		assertEquals("RULE;IDENTIFICATION;URI_CALL;P3;R3;S3;svc;ALL", postJson(c, "/api/3.0/policy/apply/rule/set/confirm", "{" + apply + "}").body());
		// The delete search on set P3 reports R3, the rule that still uses it.
		assertEquals("R3", postJson(c, "/api/3.0/policy/set/delete/search", "{" + m + "}").body());
	}

	@Test
	void parametersColoursAndServerConfig() throws Exception {
		HttpClient c = login();
		String p = "{\"groupName\":\"t4\",\"name\":\"p4\",\"type\":\"S\",\"value\":\"v1\",\"isArray\":\"N\",\"isImmediate\":\"N\","
				+ "\"isModified\":\"N\",\"isDeprecated\":\"N\"}";
		assertEquals(200, postJson(c, "/api/3.0/gateway/param", p).statusCode());
		// A second add with the same group and name fails with 500.
		assertEquals(500, postJson(c, "/api/3.0/gateway/param", p).statusCode());
		postJson(c, "/api/3.0/gateway/param/update", p.replace("v1", "v2"));
		assertTrue(get(c, "/api/3.0/gateway/param?groupName=t4").body().contains("\"value\":\"v2\""));
		get(c, "/api/3.0/gateway/param/delete/t4/p4");
		// After the delete, the group reads as an empty JSON array.
		assertEquals("[]", get(c, "/api/3.0/gateway/param?groupName=t4").body());
		// A client with no login gets 403 from the parameter API.
		assertEquals(403, get(client(), "/api/3.0/gateway/param").statusCode());

		// The update is sent with ED field names and read back with CP names, and the black colour
		// has to survive that rename.
		postJson(c, "/api/3.0/gateway/color/update", "{\"colorName\":\"AI_SCORE\",\"isDefault\":\"Y\",\"blackColorED\":\"#000001\","
				+ "\"blackColorAH\":50,\"whiteColorED\":\"#FFFFF1\",\"whiteColorAH\":60}");
		assertTrue(get(c, "/api/3.0/gateway/color").body().contains("{\"colorName\":\"AI_SCORE\",\"isDefault\":\"Y\",\"blackColorCP\":\"#000001\""));
		assertTrue(ColorManager.getColorItem("default", "AI_SCORE").isDefault);

		int port = ServerFixture.HTTP_PORT + 50; // a second agent port, element 1 of tcp_port
		postJson(c, "/api/3.0/gateway/param", "{\"groupName\":\"tcp\",\"name\":\"tcp_port.1\",\"type\":\"I\",\"value\":\"" + port
				+ "\",\"isArray\":\"Y\",\"isImmediate\":\"N\",\"isModified\":\"N\",\"isDeprecated\":\"N\"}");
		// Writes opentab_max_count=7, which ConfigManager has to return at once.
		doV2(c, CFG + "ServerConfigItemProcessor", "{\"reqKey\":\"Write\",\"configItems\":\"opentab_max_count=7\"}");
		assertEquals("7", ConfigManager.getItem("opentab_max_count").getValue());
		// tcp_port is expected to read back as the new port followed by 7721.
		assertTrue(doV2(c, CFG + "ServerConfigItemProcessor", "{\"reqKey\":\"Read\",\"configItems\":\"tcp_port\"}").contains("\"" + port + ",7721\""));
		assertEquals("Integration Tcp Listener restarting Success", legacy(c, "ServerConfigProcessor.igTcpListenerRestart"));
		assertTrue(ServerFixture.waitFor(() -> { // the acceptor binds on its own thread
			// The port counts as ready once a TCP connect succeeds; a refused connect throws
			// IOException and the wait keeps polling.
			try (Socket agentPort = new Socket("127.0.0.1", port)) {
				return true;
			} catch (java.io.IOException notYet) {
				return false;
			}
		}, 5));

		// The user list comes back as grid XML with each value in a CDATA cell.
		assertTrue(legacy(c, "ConfigProcessor.getUserList").contains("<cell><![CDATA[admin]]></cell>"));
		assertTrue(legacy(c, "ConfigProcessor.getMenuTreeXML", "product", "seculogic").contains("<item id=\"configuration\""));
		legacy(c, "ConfigProcessor.saveMenuSelectedTabItems", "tabIds", "tab1,tab2");
		assertEquals("tab1,tab2", legacy(c, "ConfigProcessor.loadMenuSelectedTabItems"));
		// cmd 12 is expected to answer "1".
		assertEquals("1", legacy(c, "ConfigProcessor.getServerParameter", "cmd", "12"));
	}

	@Test
	void i18nEntriesAndTableReconstruction() throws Exception {
		HttpClient c = login();
		doV2(c, CFG + "I18NAddProcessor", "{\"msgCode\":\"common-t5\",\"defaultValue\":\"T Five\"}");
		doV2(c, CFG + "I18NAddProcessor", "{\"msgCode\":\"common-t_6\",\"defaultValue\":\"T Six\"}");
		doV2(c, CFG + "I18NAddProcessor", "{\"msgCode\":\"common-tx6\",\"defaultValue\":\"Tx Six\"}");
		// A second add for an existing code, with a language, stores the translation for that
		// language.
		doV2(c, CFG + "I18NAddProcessor", "{\"msgCode\":\"common-t5\",\"lang\":\"KO\",\"msgTranslated\":\"ko5\"}");
		// Each row is the code, the Korean text, the default text and two empty fields.
		assertTrue(doV2(c, CFG + "I18NListProcessor", "{\"typeFilter\":\"common-t5\"}").contains("[\"common-t5\",\"ko5\",\"T Five\",\"\",\"\"]"));
		assertTrue(legacy(c, "ConfigProcessor.getI18nList", "typeFilter", "common-t5").contains("T Five"));
		doV2(c, CFG + "I18NRemoveProcessor", "{\"msgCode\":\"common-t5\"}");
		assertTrue(doV2(c, CFG + "I18NListProcessor", "{\"typeFilter\":\"common-t5\"}").contains("\"rows\":[]"));
		// common-t_6 and common-tx6 differ only in the underscore, and common-tx6 must still be
		// there after the removal.
		doV2(c, CFG + "I18NRemoveProcessor", "{\"msgCode\":\"common-t_6\"}"); // removes that code alone
		assertTrue(doV2(c, CFG + "I18NListProcessor", "{\"typeFilter\":\"common-tx6\"}").contains("Tx Six"));

		postJson(c, "/api/3.0/gateway/color/update", "{\"colorName\":\"AI_PREDICT\",\"blackColorED\":\"#000002\",\"whiteColorED\":\"#000002\"}");
		// Rebuilding CO_COLOR gives AI_PREDICT its default colour and the "Y" default flag back,
		// replacing the values set just above.
		doV2(c, CFG + "DBReconstructionProcessor", "{\"reconstruction\":\"CO_COLOR\"}");
		assertTrue(get(c, "/api/3.0/gateway/color").body().contains("{\"colorName\":\"AI_PREDICT\",\"isDefault\":\"Y\",\"blackColorCP\":\"#F25454\""));

		// The first item has no procClass; the assertions expect it to report that error while the
		// second item still runs with status OK.
		String both = postJson(c, "/api/3.0/gateway/do.v2", "{\"requestList\":[{\"reqId\":\"a\"},{\"reqId\":\"b\",\"procClass\":\""
				+ CFG + "I18NListProcessor\"}]}").body();
		assertTrue(both.contains("\"rawResult\":\"parameter 'procClass' is required!\""));
		assertTrue(both.contains("{\"reqId\":\"b\",\"showMeta\":false,\"status\":\"OK\""));

		// System.out is swapped for a buffer while main runs, and the finally block puts it back
		// even if main throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			I18NAddProcessor.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// main prints the dictionary as SQL INSERT statements, one of them for chart-Calls in
		// English.
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("VALUES ('en','chart-Calls','Calls',true);"));
	}

	@Test
	void processorServletsOfOtherProducts() throws Exception {
		HttpClient c = login();
		// A made-up protocol on each of these servlets gives an empty body instead of an error.
		for (String url : new String[] { "/service.do?protocolName=SysMonP.x", "/service.do?protocolName=OraP.x", "/integration.do?protocolName=P.x",
				"/fop.do?protocolName=P.x&product=j2ee", "/project.do?protocolName=P.x&productName=a&projectName=b" }) {
			assertEquals("", get(c, url).body(), url);
		}
		// groupParam carries its own URL-encoded parameters (%3D is "="); with fromDashboard=1 the
		// product parameter picks the oracle ChartProcessor, and without it the seculogic one is
		// named.
		String group = "/seculogic.do?groupParam=protocolName%3DChartProcessor.x,product%3Doracle";
		assertTrue(get(c, group + "&fromDashboard=1").body().contains("com.quavilix.product.oracle.service.ChartProcessor"));
		assertTrue(get(c, group).body().contains("com.quavilix.seculogic.service.ChartProcessor"));
		// Two requests joined by %7C ("|") run in one call, and the answer is expected to hold the
		// heap info and end with the health status OK.
		String two = "/seculogic.do?groupParam=protocolName%3DRealCommonProcessor.getServerHeapMemoryInfo%7CprotocolName%3DRealCommonProcessor.getHealthInfo";
		String both = get(c, two).body();
		assertTrue(both.contains("HeapUsed") && both.endsWith("OK"), both);
	}
}
