/*
 * One end-to-end test sets up AI policies through form posts to /seculogic.do and writes AI agent
 * and worker documents straight into Elasticsearch. It then sends transactions carrying ai_score
 * values and polls until events and a stopped worker appear. Index names start with the
 * ELASTICSEARCH_INDEX_PREFIX environment variable, which must match the prefix the server uses.
 * processor builds each form from alternating name and value arguments.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AiPolicyTest {

	/**
	 * Policies added through the processor servlet are listed and stored; an AI agent's documents are
	 * listed; AiCheckJobs stops a worker that stopped beating and turns low AI scores into an event, for a
	 * site-wide policy and for one on a named domain, both with a port.
	 */
	@Test
	void policiesAgentsDeadWorkerAndDetection() throws Exception {
		HttpClient c = ServerFixture.login();
		// If the variable is unset, prefix is null and every index path below begins with "null".
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		// aiA and aiB apply to every service and domain of aisite; aiC applies only to one named
		// domain of service svc.
		for (String[] p : new String[][] { { "aiA", "ALL", "ALL" }, { "aiB", "ALL", "ALL" }, { "aiC", "svc", "ai.named:8443" } }) {
			assertEquals("Success", processor(c, "AiSecurityPolicyProcessor.addAiPolicyBase", "policy_id", p[0], "site", "aisite", "service", p[1],
					"domain_name", p[2], "ai_type", "TextCNN", "training_start_time", "2026-01-01 00:00", "training_end_time", "2026-01-02 00:00", "description", "d"));
		}
		// Only aiA and aiC get a running evaluate job and detection with a score threshold of -5;
		// aiB gets neither and has no event checked.
		for (String id : new String[] { "aiA", "aiC" }) {
			assertEquals("Success", processor(c, "AiSecurityPolicyProcessor.setAiPolicyJob", "policyId", id, "job", "evaluate", "status", "running"));
			assertEquals("Success", processor(c, "AiSecurityPolicyProcessor.setPrevention", "policy_id", id, "event_level", "Warning", "detection_enable", "enable",
					"prevention_enable", "disable", "notification_enable", "disable", "prevention_type", "CLIENT_IP", "detection_score", "-5", "prevention_time", "60",
					"reject_type", "message", "reject_message", "m", "reject_uri", "/u"));
		}
		// This wait is not asserted; the assertion two lines down fails if the job never appears.
		ServerFixture.waitFor(() -> processor(c, "AiSecurityPolicyProcessor.getAiPolicyListXml").contains("[evaluate]"), 5); // listed once Elasticsearch refreshes
		String policies = processor(c, "AiSecurityPolicyProcessor.getAiPolicyListXml");
		assertTrue(policies.contains("[aiA]") && policies.contains("[aiB]") && policies.contains("[evaluate]"), policies);
		assertTrue(ServerFixture.es("/" + prefix + "_ai_security_policy/_doc/aiA").contains("\"detection_enable\":\"enable\""));
		// a new abnormal data set is listed while it has no rows yet
		assertEquals("Success", processor(c, "AiSecurityPolicyProcessor.addAiPolicyAbnormalMaster", "dataSetName", "set1", "fieldList", "uri"));
		assertTrue(ServerFixture.waitFor(() -> processor(c, "AiSecurityPolicyProcessor.getAiAbnormalMasterListXml").contains("[set1]"), 5));

		// the AI agent registers its host and a worker for aiB that last beat a minute ago
		long now = System.currentTimeMillis();
		// refresh=true makes each document searchable at once, so the agent list below sees them
		// without polling.
		ServerFixture.es("PUT", "/" + prefix + "_ai_agent/_doc/aihost?refresh=true", "{\"host_name\":\"aihost\",\"ip\":\"127.0.0.1\",\"last_hit_time\":" + now + ",\"startup_time\":" + now + "}");
		// The worker's last beat is 60,000 ms old and its start 120,000 ms; its id is the host and
		// task joined by a double underscore.
		ServerFixture.es("PUT", "/" + prefix + "_ai_agent_worker/_doc/aihost__aiB?refresh=true", "{\"host_name\":\"aihost\",\"type\":\"train\",\"task_name\":\"aiB\","
				+ "\"status\":\"running\",\"last_hit_time\":" + (now - 60000) + ",\"startup_time\":" + (now - 120000) + "}");
		String agents = processor(c, "AiAgentProcessor.getAiAgentListXml");
		// Besides the host name and the Running state, the list must contain a cell whose value is
		// 1.
		assertTrue(agents.contains("[aihost]") && agents.contains("[Running]") && agents.contains("<cell><![CDATA[1]]></cell>"), agents);

		// Against the threshold -5 only the score -10 is low enough, so the first client IP must
		// appear in aiA's event and the second, scored 3.0, must not.
		ServerFixture.sendTx("aisite", "ai.example:8080", now - 25000, 100, true, Map.of("client_ip", "127.0.0.9", "ai_score", -10.0));
		ServerFixture.sendTx("aisite", "ai.example:8080", now - 25000, 100, true, Map.of("client_ip", "127.0.0.8", "ai_score", 3.0));
		// This transaction goes to aiC's named domain, and aiC's event must carry its client IP.
		ServerFixture.sendTx("aisite", "ai.named:8443", now - 25000, 100, true, Map.of("client_ip", "127.0.0.7", "ai_score", -10.0));
		// Polls up to 30 seconds for both events and the stopped worker; the result is not
		// asserted, because the checks below repeat each condition.
		ServerFixture.waitFor(() -> ServerFixture.es("/" + prefix + "_event_current*/_search?size=50").contains("aiA")
				&& ServerFixture.es("/" + prefix + "_event_current*/_search?size=50").contains("aiC")
				&& processor(c, "AiAgentProcessor.getAiAgentWorkerListXml").contains("[stop]"), 30);
		String event = ServerFixture.es("/" + prefix + "_event_current*/_search?size=50");
		assertTrue(event.contains("\"policy_rule_name\":\"aiA\"") && event.contains("127.0.0.9") && !event.contains("127.0.0.8"), event);
		assertTrue(event.contains("\"policy_rule_name\":\"aiC\"") && event.contains("127.0.0.7"), event);
		assertTrue(processor(c, "AiAgentProcessor.getAiAgentWorkerListXml").contains("[stop]"));
		// Stopping the worker also sets the status stop on aiB's policy document.
		assertTrue(ServerFixture.es("/" + prefix + "_ai_security_policy/_doc/aiB").contains("\"status\":\"stop\""));
	}

	static String processor(HttpClient c, String protocolName, String... params) throws Exception {
		Map<String, String> form = new HashMap<>();
		form.put("protocolName", protocolName);
		// params are read in pairs of name and value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its last
		// value.
		for (int i = 0; i < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		// trim removes the surrounding whitespace so the body compares equal to "Success".
		return ServerFixture.post(c, "/seculogic.do", form).body().trim();
	}
}
