/*
 * Holds a policy set's settings together with its items and its rules, and links them into the
 * policy graph. setPolicySetItem and setPolicyRule each receive a full list, keep the entries
 * whose set id matches this set's, and swap in the result; kept rules are also pointed back at
 * this set and its master. Clone gives detection processes their own item list while sharing the
 * rule map and the master. The update methods copy edited fields onto existing entries matched by
 * rule name or by item seq.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class PolicySet extends PolicyItemBase {

	static Logger logger = Logger.getLogger(PolicySet.class.getName());
	
	public String policySetName; // PolicySetItem.policySetName와 연결
	public long registrationTime;
	public int detectionPriority;
	public boolean isDefault;
	public boolean isAndMatch;

	public PolicyMaster policyMaster = null;
	
	/**
	 * Item order matters: detection codes 11, 21, 31 and 32 read only the first item.
	 */
	public List<PolicySetItem> alPolicySetItem = new ArrayList<>();
	/**
	 * Rules keyed by rule name; isRuleDuplication and update(PolicyRule) look names up here.
	 */
	private Map<String, PolicyRule> mPolicyRule = new ConcurrentSkipListMap<>();

	public PolicySet() {
		
	}

	/**
	 * Copies the scalar settings and shares mPolicyRule and policyMaster by reference. Each item
	 * goes through PolicySetItem.Clone into a fresh list.
	 */
	public PolicySet Clone() {
		
		PolicySet policySet = new PolicySet();
		
		policySet.policySetName = this.policySetName;
		policySet.registrationTime = this.registrationTime;
		policySet.detectionPriority = this.detectionPriority;
		policySet.isDefault = this.isDefault;
		policySet.isAndMatch = this.isAndMatch;
		
		policySet.policyMaster = policyMaster;
		policySet.mPolicyRule = mPolicyRule;
		
		for (PolicySetItem item : alPolicySetItem) {
			policySet.addPolicySetItem(item.Clone());
		}
		
		return policySet;
	}
	
	public PolicySet(PolicyItemBase base) {
		setBase(base);
	}
	
	/**
	 * Returns null on an empty list, whereas getFirstSetRow lets ArrayList.get throw.
	 */
	public PolicySetItem getFirstRow() {
		
		if (alPolicySetItem.size() > 0) {
			
			return alPolicySetItem.get(0);
			
		} else {
			
			return null;
		}
	}
	
	public void addPolicySetItem(PolicySetItem item) {
		
		alPolicySetItem.add(item);
	}
	
	/**
	 * Matching uses the set id built from master id and set name, so items of a same-named set
	 * under another master are left out. The filtered list replaces the old one in a single
	 * assignment.
	 */
	public void setPolicySetItem(List<PolicySetItem> alPolicySetItem) {

		logger.info(" + setPolicySetItem=" + getPolicySetId());

		List<PolicySetItem> alRow = new ArrayList<>();

		alPolicySetItem.stream()
		.filter( item -> equalPolicySet(item))
		.forEach(item -> {
			
			alRow.add(item);
		});

		this.alPolicySetItem = alRow;
		
		logger.info("   + Linked PolicySet <- PolicySetItem size= " + alRow.size() + ", item.policyMaster=" + policyMaster);
	}

	public String getPolicySetId() {
	
		return String.join(";", getMasterId(), policySetName);
	}

	public boolean equalPolicySet(PolicySet policySet) {
		
		return getPolicySetId().equals(policySet.getPolicySetId());
	}

	public boolean equalPolicySet(PolicySetItem policySetItem) {
		
		return getPolicySetId().equals(policySetItem.getPolicySetId());
	}

	
	public void add(PolicySetItem row) {
		
		alPolicySetItem.add(row);
	}

	public PolicySetItem getFirstSetRow() {
		
		return alPolicySetItem.get(0);
	}

	/**
	 * Rules with the same name overwrite each other in the map, and the last one wins. Each kept
	 * rule gets this set and its master, which the rule's set-name fallback and its apply linking
	 * read.
	 */
	public void setPolicyRule(List <PolicyRule> alList) {
		
		 logger.info(" + setPolicyRule=" + getPolicySetId());

		Map<String, PolicyRule> mPolicyRule = new ConcurrentSkipListMap<>();

		alList.stream()
		.filter( item -> item.equalPolicySet(this))
		.forEach(item -> {
			
			mPolicyRule.put(item.policyRuleName, item);
			
			item.policyMaster = policyMaster;
			item.policySet = this;
			
			logger.info("   + Linked PolicySet <- PolicyRule policyRuleName= " + item.policyRuleName + ", item.policyMaster=" + item.policyMaster);
		});

		this.mPolicyRule = mPolicyRule;
	}
	

	/**
	 * True when a rule with this name is already held.
	 */
	public boolean isRuleDuplication(String ruleName) {
		
		Optional<PolicyRule> policyRuleItem = Optional.ofNullable(mPolicyRule.get(ruleName));
		
		return policyRuleItem.isPresent();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(">>> policySetName=").append(policySetName);
		sb.append("\n");
		
		alPolicySetItem.stream().forEach( e-> sb.append(e.toString()).append("\n"));
		
		return sb.toString();
	}


	@Override
	public boolean isContain(String name) {
		return Objects.equals(getPolicySetId(), name);
	}

	/**
	 * Cells are the index, set name, detection priority, AND flag and default flag, in grid column
	 * order.
	 */
	@Override
	public GridRowXML toXML(int inx, String select) {
		return new GridRowXML().setId(inx)
				.addCell(inx)
				.addCell(policySetName)
				.addCell(detectionPriority)
				.addCell(isAndMatch)
				.addCell(isDefault);
	}

	@Override
	public List<PolicySetItem> toList() {
		return alPolicySetItem;
	}

	/**
	 * Only an existing rule with the same name changes; set name, rule name and the default flag
	 * are not copied. Identification goes through the setter, so both codes are recomputed.
	 */
	public void update(PolicyRule source) {
		Optional.ofNullable(mPolicyRule.get(source.policyRuleName))
				.ifPresent(rule -> {
					logger.info("policyRuleItem Update > " + source.policyRuleName);
					rule.registrationTime = source.registrationTime;
					rule.eventLevel = source.eventLevel;
					rule.setIdentificationType(source.getIdentificationType());
					rule.isDetection = source.isDetection;
					rule.isPrevention = source.isPrevention;
					rule.isNotification = source.isNotification;
					rule.preventionTime = source.preventionTime;
					rule.rejectType = source.rejectType;
					rule.rejectMessage = source.rejectMessage;
					rule.rejectRedirectUrl = source.rejectRedirectUrl;
					rule.description = source.description;
				});
	}

	/**
	 * Matches by seq and updates only the first match in this set, then compiles its patterns
	 * again. Clones held by detection processes are untouched.
	 */
	public void update(PolicySetItem source) {
		// The compiled pattern fields are nulled first, so setPolicySetPattern starts from the new
		// pattern strings.
		alPolicySetItem
				.stream()
				.filter(row -> row.seq == source.seq)
				.findFirst()
				.ifPresent(row -> {
					row.registrationTime = source.registrationTime;
					row.isActive = source.isActive;
					row.count = source.count;
					row.statTime = source.statTime;
					row.isPattern1Regexp = source.isPattern1Regexp;
					row.pattern1 = source.pattern1;
					row.isPattern2Regexp = source.isPattern2Regexp;
					row.pattern2 = source.pattern2;
					row.description = source.description;
					row.regExpPattern1 = null;
					row.regExpPattern2 = null;
					row.setPolicySetPattern();
				});
	}

	public void delete(PolicySet source) {

	}

	/**
	 * Returns the fixed text "set" for every instance.
	 */
	public String getId() {
		return "set";
	}
}
