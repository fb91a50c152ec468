/*
 * Binds a policy rule and set to a site, service and domain, and decides which agents it covers
 * through a set of resolved domain names. setDomainNames fills that set from SiteManager, and the
 * containment checks treat an empty set as matching everything. getPolicyApplyStream writes the
 * apply, its rule and set settings, its domains and its set items into a byte stream for one
 * agent, or returns null when detection is off or the agent is out of scope. policyMaster,
 * policySet and policyRule must be linked before the getters and the stream are used.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.entity.Agent;
import com.quavilix.seculogic.manager.AgentManager;
import com.quavilix.seculogic.manager.SiteManager;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.log4j.Logger;

public class PolicyApply extends PolicyItemBase {

	static Logger logger = Logger.getLogger(PolicyApply.class);

	public String policySetName;
	public String policySetNamePrev;
	public String policyRuleName;
	public long registrationTime;
	public String siteName;
	public String serviceName;
	public String domainName;
	public boolean isDetection;
	public boolean isPrevention;
	public String description;
	/**
	 * Filled only by setDomainNames, which builds a new set and then swaps it in whole.
	 */
	private Set<String> sDomainName = new ConcurrentSkipListSet<String>();

	public PolicyMaster policyMaster = null;
	public PolicySet policySet = null;
	public PolicyRule policyRule = null;
	
	/**
	 * 정책 Rule 명
	 * 
	 * @return policyRuleName
	 */
	public String getPolicyRuleName() {
		return policyRule.policyRuleName;
	}
	
	/**
	 * 정책 Rule ID
	 * 
	 * @return policyRuleId
	 */
	public String getPolicyRuleId() {
		return policyRule.getPolicyRuleId();
	}

	/**
	 * 정책명
	 * 
	 * @return policySetName
	 */
	public String getPolicySetName() {
		return policySet.policySetName;
	}

	public boolean isDDosAttackType() {
		return policyMaster.policyType.equals("DDOS_ATTACK");
	}
	public boolean isDmlType() {
		return policyMaster.policyType.equals("DML");
	}

	
	public boolean containsDomainName(String domainName) {
		if (sDomainName.isEmpty()) {
			return true;
		} else {
			return sDomainName.contains(domainName);
		}
	}

	public void setDomainNames() {

		Set<String> sDomainNameTmp = new ConcurrentSkipListSet<String>();

		List<String> domainList = SiteManager.getDomainName(siteName, serviceName, domainName);
		for (String s : domainList) {
			sDomainNameTmp.add(s);
		}
		sDomainName = sDomainNameTmp;
	}

	@Override
	public boolean isContain(String name) {
		return Objects.equals(this.getPolicyApplyId(), name);
	}

	/**
	 * An apply with no domains matches every agent. An agent with no domains matches none.
	 * Otherwise any shared domain is enough: apply {a,b} and agent {c,b} gives true.
	 */
	public boolean isContainsByAgentId(Agent agent) {

		Set<String> sAgentDomain = agent.sDomain;

		if (sDomainName.isEmpty()) {
			return true;
		} else if (sAgentDomain.isEmpty()) {
			return false;
		} else {
			for (String s : sAgentDomain) {
				if (sDomainName.contains(s)) {
					return true;
				}
			}
			return false;
		}
	}

	public String getPolicyApplyId() {
		// The master ID (base;group;type) followed by set, rule, site, service and domain, all
		// joined with ";", for example "B;G;T;S;R;site;svc;dom". isContain compares a name against
		// exactly this string.
		return String.join(";", this.getMasterId(), policySetName, policyRuleName, siteName, serviceName, domainName);
	}

	/**
	 * A shorter key made only of site, service and domain.
	 */
	public String getPolicyApplyId0() {
		return String.join(";", siteName, serviceName, domainName);
	}

	public boolean equalPolicyRule(PolicyRule policyRule) {
		return policyRule.getPolicyRuleId().equals(this.getPolicyRuleId());
	}

	public void appendDomains(CommonByteArrayOutput cbao) throws IOException {
		// The count is written first so the number of texts that follow is known; an empty set
		// writes only 0.
		cbao.writeDecimal(sDomainName.size());
		if (sDomainName.size() > 0) {
			for (String s : sDomainName) {
				cbao.writeText(s);
			}
		}
	}

	public boolean isContainsByAgentId(String agentId) {
		// An agent ID that AgentManager does not know gives false.
		Agent agent = AgentManager.getAgent(agentId);
		if (agent == null)
			return false;
		else
			return this.isContainsByAgentId(agent);
	}

	public CommonByteArrayOutput getPolicyApplyStream(Agent agent) {

		// The apply's own flag and the rule's flag must both allow detection, and the agent must
		// be in scope; otherwise null is returned and nothing is written.
		if (!isDetection) {
			return null;
		}

		if (!policyRule.isDetection) {
			return null;
		}

		if (!isContainsByAgentId(agent)) {
			return null;
		}

		CommonByteArrayOutput cbao = new CommonByteArrayOutput();

		try {
			// The order of the writes below is the layout of the stream, so adding or moving a
			// field changes the layout for whatever parses it.
			super.appendBase(cbao);
			cbao.writeText(getPolicySetName());
			cbao.writeText(getPolicyRuleName());

			cbao.writeText(siteName);
			cbao.writeText(serviceName);
			cbao.writeText(domainName);

			cbao.writeText(policyRule.eventLevel);

			cbao.writeBoolean(policySet.isAndMatch);
			cbao.writeByte(policySet.detectionPriority);

			cbao.writeBoolean(isPrevention);
			boolean isRejectTypeMessage = policyRule.isRejectTypeMessage();
			cbao.writeBoolean(isRejectTypeMessage);

			cbao.writeText(policyRule.getRejectInfo());
			appendDomains(cbao);

			// PolicySetItem 개수와 각 항목 stream
			int cnt = 0;
			// Items go to a separate buffer first because their count has to be written before
			// them, and only items whose getPolicySetItemStream returns true are counted.
			CommonByteArrayOutput outPolicySetItem = null;

			if (policySet != null) {
				List<PolicySetItem> alPolicySetItem = policySet.alPolicySetItem;
				if (alPolicySetItem.size() > 0) {
					outPolicySetItem = new CommonByteArrayOutput();
					for (PolicySetItem policySetRow : alPolicySetItem) {
						if (policySetRow.getPolicySetItemStream(outPolicySetItem)) cnt++;
					}
				}
			}

			cbao.writeDecimal(cnt);
			if (cnt > 0) {
				// The item buffer is appended only when at least one item was counted; with cnt 0
				// only the 0 is written.
				cbao.write(outPolicySetItem, false);
			}

			return cbao;
		} catch (IOException ioe) {
			// On an IOException the warning is logged and null is returned, the same result as an
			// agent out of scope.
			logger.warn(ioe, ioe);
		}
		return null;
	}

	@Override
	public GridRowXML toXML(int inx, String select) {
		// Cells are the index, rule, set, formatted registration time, site, service, domain,
		// detection flag, prevention flag and description.
		return new GridRowXML().setId(inx).addCell(Integer.valueOf(inx)).addCell(policyRuleName).addCell(policySetName).addCell(TimeUtil.getYYYYmmddHHmmss(registrationTime))
				.addCell(siteName).addCell(serviceName).addCell(domainName).addCell(Boolean.valueOf(isDetection)).addCell(Boolean.valueOf(isPrevention)).addCell(description);
	}

}
