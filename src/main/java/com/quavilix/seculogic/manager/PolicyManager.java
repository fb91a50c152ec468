/*
 * Holds the policy model in static lists and sends agent-side detection policy to agents. init
 * loads masters, sets, set items, rules and apply entries from the DAOs in that order and links
 * each layer to the one before it. It then derives per-master counts and the server- and
 * agent-side detection subsets, and prepares domains and patterns. sendPolicyToAgent builds one
 * packet per live, licensed agent whose policy-changed flag is set and queues it on
 * AgentPacketSendThread. Readers share the lists without locking, and each load swaps in a new
 * list rather than changing the old one.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.seculogic.agent.AgentSendPacket;
import com.quavilix.seculogic.db.dao.policy.PolicyApplyDAO;
import com.quavilix.seculogic.db.dao.policy.PolicyMasterDAO;
import com.quavilix.seculogic.db.dao.policy.PolicyRuleDAO;
import com.quavilix.seculogic.db.dao.policy.PolicySetDAO;
import com.quavilix.seculogic.db.dao.policy.PolicySetItemDAO;
import com.quavilix.seculogic.define.policy.PolicyApply;
import com.quavilix.seculogic.define.policy.PolicyMaster;
import com.quavilix.seculogic.define.policy.PolicyRule;
import com.quavilix.seculogic.define.policy.PolicySet;
import com.quavilix.seculogic.define.policy.PolicySetItem;
import com.quavilix.seculogic.entity.Agent;
import com.quavilix.seculogic.thread.AgentPacketSendThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class PolicyManager {
	static Logger logger = Logger.getLogger(PolicyManager.class);
	
	/**
	 * Each loader replaces these references instead of clearing them, so a list taken from a
	 * getter before a reload keeps holding the old snapshot.
	 */
	static List<PolicyMaster> alPolicyMaster = new ArrayList<PolicyMaster>();
	static List<PolicySet> alPolicySet = new ArrayList<PolicySet>();
	static List<PolicySetItem> alPolicySetItem = new ArrayList<PolicySetItem>();
	static List<PolicyRule> alPolicyRule = new ArrayList<PolicyRule>();
	
	static List<PolicyApply> alPolicyApply = new ArrayList<PolicyApply>();

	/**
	 * Both lists are subsets of alPolicyApply that setDetectionApply rebuilds on each init;
	 * nothing else assigns them here.
	 */
	static List<PolicyApply> alServerDetectionApply = new ArrayList<PolicyApply>();
	static List<PolicyApply> alAgentDetectionApply = new ArrayList<PolicyApply>();
	
	/**
	 * The getters return the live static list, so a caller that changes it changes the shared
	 * model.
	 */
	public static List<PolicyMaster> getPolicyMasterList() {
		return alPolicyMaster;
	}
	
	public static List<PolicySet> getPolicySetList() {
		return alPolicySet;
	}

	public static List<PolicySetItem> getPolicySetItemList() {
		return alPolicySetItem;
	}

	public static List<PolicyRule> getPolicyRuleItemList() {
		return alPolicyRule;
	}
	
	
	public static List<PolicyApply> getPolicyApplyItemList() {
		return alPolicyApply;
	}

	/**
	 * Rebuilds every list first and only then calls AgentManager.policyChanged, so that call runs
	 * after the new policy is in place.
	 */
	public static void reload() {
		logger.info("Reload Policy");
		PolicyManager.init();
		AgentManager.policyChanged();
	}
	
	/**
	 * The order matters: each loader links the list it just loaded into the previous layer, and
	 * the counts need all lists. setPolicyApplyDomains reads the agent list that setDetectionApply
	 * builds, so it must come after it.
	 */
	public static void init() {
		PolicyManager.loadPolicyMaster(); 
		PolicyManager.loadPolicySet();
		PolicyManager.loadPolicySetItem();
		PolicyManager.loadPolicyRule();
		PolicyManager.loadPolicyApply();
		PolicyManager.setPolicyCount();
		PolicyManager.setDetectionApply();
		PolicyManager.setPolicyApplyDomains();
		PolicyManager.setPolicySetPattern();
	}
	

	public static void loadPolicyMaster() {
		alPolicyMaster = PolicyMasterDAO.getList();
		
		logger.info("loadPolicyMaster size=" + (alPolicyMaster.size()));
		alPolicyMaster.forEach(policyMaster -> logger.info("  + policyMaster " + policyMaster.toString()));

	}
	
	public static void loadPolicySet() {
		alPolicySet=PolicySetDAO.selectAll();
		logger.info("loadPolicySet size=" + (alPolicySet.size()));

		// Every master receives the whole set list; any filtering by master happens inside
		// setPolicySet, and the set, item, rule and apply loaders below link their lists the same
		// way.
		alPolicyMaster.forEach(policyMaster -> policyMaster.setPolicySet(alPolicySet));
	}
	
	
	public static void loadPolicySetItem() {
		alPolicySetItem=PolicySetItemDAO.selectAll();
		logger.info("loadPolicySetItem size=" + (alPolicySetItem.size()));

		alPolicySet.forEach(policySet -> policySet.setPolicySetItem(alPolicySetItem));
	}
	
	public static void loadPolicyRule() {
		alPolicyRule=PolicyRuleDAO.selectAll();
		logger.info("loadPolicyRule size=" + (alPolicyRule.size()));

		alPolicySet.forEach(policySet -> policySet.setPolicyRule(alPolicyRule));
	}
	

	public static void loadPolicyApply()  {
		alPolicyApply=PolicyApplyDAO.selectAll();
		logger.info("loadPolicyApply size=" + (alPolicyApply.size()));
		alPolicyRule.forEach(policyRule -> policyRule.setPolicyApply(alPolicyApply));
	}

	
	/**
	 * For each master, counts the sets, rules and apply entries whose equalPolicyBase matches it
	 * and stores the counts on the master. With 3 matching sets, 5 rules and 2 apply entries it
	 * logs setCount=3, ruleCount=5, applyCount=2.
	 */
	private static void setPolicyCount() {
		alPolicyMaster.forEach(t -> {
			t.setCount = (int)alPolicySet.stream().filter(policySet -> policySet.equalPolicyBase(t)).count();
			t.ruleCount = (int)alPolicyRule.stream().filter(policyRule -> policyRule.equalPolicyBase(t)).count();
			t.applyCount = (int)alPolicyApply.stream().filter(policyApply -> policyApply.equalPolicyBase(t)).count();
			logger.info("setPolicyCount Master="+t.toString()+", setCount="+t.setCount+", ruleCount="+t.ruleCount+", applyCount="+t.applyCount);
		});
	
		
	}
	
	/**
	 * True as soon as any apply entry has exactly this site and service name; the one-argument
	 * form below checks the site name only.
	 */
	public static boolean containsFromApply(String siteName, String serviceName) {
		return alPolicyApply.stream()
			.filter(item -> item.siteName.equals(siteName))
			.filter(item -> item.serviceName.equals(serviceName))
			.findFirst().isPresent();
	}

	public static boolean containsFromApply(String siteName) {
		return alPolicyApply.stream()
				.filter(item -> item.siteName.equals(siteName))
				.findFirst().isPresent();
	}
	
	/**
	 * Splits the detection-enabled apply entries by their master's detectionPosition: "S" goes to
	 * the server list and "A" to the agent list. Any other value goes to neither list.
	 */
	private static void setDetectionApply() {
		ArrayList<PolicyApply> alServer = new ArrayList<PolicyApply>();
		ArrayList<PolicyApply> alAgent = new ArrayList<PolicyApply>();
		alPolicyApply.stream()
		.filter(item -> item.isDetection)
		.filter(item -> (item.policyRule!=null&&!item.policyRule.isDetection)?false:true)
		.forEach(item -> {
			if(item.policyMaster.detectionPosition.equals("S")) {
				alServer.add(item);
			}
			if(item.policyMaster.detectionPosition.equals("A")) {
				alAgent.add(item);
			}
		})
		;
		// The new lists are fully built before the swap, so readers see either the old lists or
		// the complete new ones.
		alServerDetectionApply = alServer;
		alAgentDetectionApply = alAgent;
		// Only the server-side list goes to the detection thread; the agent-side list is sent to
		// agents as packets.
		PolicyDetectionManagerThread.setPolicyApplyItem(alServerDetectionApply);
		logger.info("setDetectionApply : ServerDetectionApply="+alServerDetectionApply.size()+", AgentDetectionApply="+alAgentDetectionApply.size());
	}


	public static void setPolicySetPattern() {

		alPolicySetItem.stream().forEach(item -> item.setPolicySetPattern());
	}
	
	public static void setPolicyApplyDomains() {
		alAgentDetectionApply.forEach(item -> item.setDomainNames());
	}
	

	/**
	 * Returns a new list of the agent-side entries that match this agent id, or an empty list if
	 * none match.
	 */
	public static List<PolicyApply> getAgentPolicyApply(String agentId) {
		ArrayList<PolicyApply> lPolicyApply = new ArrayList<PolicyApply>();
		
		alAgentDetectionApply.stream()
			.filter(item -> item.isContainsByAgentId(agentId))
			.forEach(item -> lPolicyApply.add(item))
			;
		return lPolicyApply;
	}

	
	private static AgentSendPacket getAgentPolicySendPacket(Agent agent) {
		// A one-element array, because the lambda below cannot assign to a local variable.
		final int cnt[] = new int[1];
		cnt[0]=0;
		CommonByteArrayOutput cbao = new CommonByteArrayOutput();

		// Appends each entry's stream for this agent in list order and skips any entry that
		// returns null.
		PolicyManager.alAgentDetectionApply.stream()
			.map(apply -> apply.getPolicyApplyStream(agent))
			.filter(Objects::nonNull)
			.forEach(stream -> {
					try {
						// If the write throws IOException, that entry is left out and is not
						// counted.
						cbao.write(stream, false);
						cnt[0]++;
					} catch (IOException e) {
					} 
			});
		logger.info("Make PloicyApply cnt="+cnt[0]+", agentId="+agent.agentId+", hostName="+agent.hostName);
		
		// The flag is cleared as soon as the packet is built, whether or not any entry was
		// written.
		agent.setPolicyChanged(false);

		// When no entry applies, the agent still gets a packet, carrying the text "reset" instead
		// of an empty body.
		if(cbao.size()==0) {
			try {
				cbao.writeText("reset");
			} catch (IOException e) {
			}
		}
		
		AgentSendPacket packet = new AgentSendPacket(agent, cbao, false, "SecuLogic", "Policy", 2.0f);
		return packet;
	}
	
	
	/**
	 * Only agents that are up, licensed and flagged as changed get a packet, so an unchanged agent
	 * is not sent its policy again.
	 */
	public static void sendPolicyToAgent() {
		
		AgentManager.findAllAgent().stream()
		.filter(agent -> agent.isDown()==false)
		.filter(agent -> agent.isValidLicense)
		.filter(agent -> agent.isPolicyChanged())
		.map(agent -> getAgentPolicySendPacket(agent))
		.filter(Objects::nonNull)
		.forEach(sendPacket -> AgentPacketSendThread.addSendPacket(sendPacket));
	}

}
