/*
 * Describes one policy master: where detection runs, its pattern and identification flags, counts
 * of sets, rules and applies, and a sorted map of its PolicySets keyed by set name. setPolicySet
 * picks from a list the sets whose base, group and type match this master, links each one back to
 * it and swaps in the new map. toXML renders the master as a grid row, and toString2 renders it as
 * debug text.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class PolicyMaster extends PolicyItemBase {

	static Logger logger = Logger.getLogger(PolicyMaster.class);

	public String detectionPosition;
	public String policySetMultipleRows;
	public boolean isTimeBased;
	public boolean isCount;
	public boolean isPattern1Regexp;
	public boolean isPattern2Regexp;
	public boolean isPattern1;
	public boolean isPattern2;
	public boolean isIdentificationTypeUserSid;
	public boolean isIdentificationTypeApSid;
	public boolean isIdentificationTypeClientIp;
	public boolean isIdentificationTypeUserId;
	/**
	 * setCount is kept in step by setPolicySet; ruleCount and applyCount are not set in this
	 * class.
	 */
	public int setCount, ruleCount, applyCount;
	public String description;

	private Map<String, PolicySet> mPolicySet = new ConcurrentSkipListMap<String, PolicySet>();

	public Map<String, PolicySet> getPolicySet() {
		// Returns the live map, not a copy, until the next setPolicySet replaces it.
		return mPolicySet;
	}

	public void setPolicySet(List<PolicySet> alPolicySet) {
		logger.info(" + setPolicySet=" + getMasterId());
		
		setCount = 0;
		// Sets are collected into a local map and assigned at the end, so readers keep the
		// previous sets until the new map is complete.
		Map<String, PolicySet> mPolicySet = new ConcurrentSkipListMap<String, PolicySet>();
		
		// equalPolicyBase compares master IDs, so master "B;G;T" keeps only sets whose own fields
		// join to "B;G;T". A later set with the same name overwrites an earlier one.
		alPolicySet.stream().filter(item -> this.equalPolicyBase(item)).forEach(item -> {
			mPolicySet.put(item.policySetName, item);
			// The back-link lets each kept set reach its master.
			item.policyMaster = this; // PolicySet에 PolicyMaster를 연결한다.

			logger.info("   + Linked PolicyMaster <- PolicySet = " + item.policySetName + ", item.policyMaster=" + item.policyMaster);
		});

		this.mPolicySet = mPolicySet;
		// Counts distinct set names: three matching sets, two of them sharing a name, give
		// setCount 2.
		setCount = mPolicySet.size();

	}

	public String toString2() {
		StringBuilder sb = new StringBuilder();
		sb.append("detectionPosition=").append(detectionPosition);
		sb.append(", policySetMultipleRows=").append(policySetMultipleRows);
		sb.append(", isTimeBased=").append(isTimeBased);
		sb.append(", isCount=").append(isCount);
		sb.append(", isPattern1Regexp=").append(isPattern1Regexp);
		sb.append(", isPattern2Regexp=").append(isPattern2Regexp);
		sb.append(", isPattern1=").append(isPattern1);
		sb.append(", isPattern2=").append(isPattern2);

		sb.append(", isIdentificationTypeUserSid=").append(isIdentificationTypeUserSid);
		sb.append(", isIdentificationTypeApSid=").append(isIdentificationTypeApSid);
		sb.append(", isIdentificationTypeClientIp=").append(isIdentificationTypeClientIp);
		sb.append(", isIdentificationTypeUserId=").append(isIdentificationTypeUserId);

		sb.append(", setCount=").append(setCount);
		sb.append(", ruleCount=").append(ruleCount);
		sb.append(", applyCount=").append(applyCount);

		sb.append(", description=").append(description);
		return sb.toString();
	}

	@Override
	public GridRowXML toXML(int inx, String select) {
		// Cells are base, group, type, the full detection position name, the three counts,
		// description, multiple-rows setting and then the ten flags in field order.
		return new GridRowXML().setId(inx)
				.addCell(this.policyBase)
				.addCell(this.policyGroup)
				.addCell(this.policyType)
				.addCell(aliasTofullName())
				.addCell(Integer.valueOf(setCount))
				.addCell(Integer.valueOf(ruleCount))
				.addCell(Integer.valueOf(applyCount))
				.addCell(this.description)
				.addCell(this.policySetMultipleRows)
				.addCell(Boolean.valueOf(this.isTimeBased))
				.addCell(Boolean.valueOf(this.isCount))
				.addCell(Boolean.valueOf(this.isPattern1Regexp))
				.addCell(Boolean.valueOf(this.isPattern2Regexp))
				.addCell(Boolean.valueOf(this.isPattern1))
				.addCell(Boolean.valueOf(this.isPattern2))
				.addCell(Boolean.valueOf(this.isIdentificationTypeUserSid))
				.addCell(Boolean.valueOf(this.isIdentificationTypeApSid))
				.addCell(Boolean.valueOf(this.isIdentificationTypeClientIp))
				.addCell(Boolean.valueOf(this.isIdentificationTypeUserId));
	}

	private String aliasTofullName() {
		// "A" becomes "Agent" and "S" becomes "Server"; any other value, null included, is
		// returned unchanged.
		if (Objects.equals(detectionPosition, "A")) {
			return "Agent";
		} else if (Objects.equals(detectionPosition, "S")) {
			return "Server";
		} else {
			return detectionPosition;
		}
	}
}
