/*
 * Holds one policy rule's settings and ties it into the policy graph. A rule belongs to a set by
 * name. setPolicyApply picks from a full list the apply entries whose base, set name and rule name
 * match, keys them by apply id, and points each one back at this rule, its set and its master.
 * setIdentificationType turns the identification string into a small code and, through
 * setDetectionTypeCode, derives a detection code from the inherited base, group and type strings;
 * detection processes read both codes to decide how a transaction is keyed and counted.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class PolicyRule extends PolicyItemBase {
	
	static Logger logger = Logger.getLogger(PolicyRule.class.getName());
	
	public String policySetName;	// PolicySet.policySetName와 연결
	public String policySetNamePrev;

	public String policyRuleName;

	public long registrationTime;
	public String eventLevel;
	private String identificationType;
	public boolean isDefault;
	public boolean isDetection;
	public boolean isPrevention;
	public boolean isNotification;
	public int preventionTime;
	public String rejectType;
	public String rejectMessage;
	public String rejectRedirectUrl;
	public String description;

	/**
	 * Codes 1 to 4 stand for CLIENT_IP, AP_SESSION_ID, USER_SESSION_ID and USER_ID; the code stays
	 * 0 until a known type is set, and detection items then find no key.
	 */
	private byte identificationTypeCode = 0;
	/**
	 * Stays 0 when base, group and type match no known combination; 0 reaches the default branch
	 * of the detection switch, so nothing is detected.
	 */
	private byte detectionTypeCode = 0;
	
	public PolicyMaster policyMaster = null;
	public PolicySet policySet = null;
	
	/**
	 * Apply entries keyed by apply id in sorted order; setPolicyApply replaces the whole map
	 * rather than editing it.
	 */
	private Map<String, PolicyApply> mPolicyApply = new ConcurrentSkipListMap<>();

	public String getKey() {
		return policyRuleName;
	}
	
	/**
	 * Returns the message text only when rejectType is exactly "message"; any other reject type
	 * value yields the redirect URL.
	 */
	public String getRejectInfo() {
		if (isRejectTypeMessage()) {
			return rejectMessage;
		} else {
			return rejectRedirectUrl;
		}
	}
	
	public String getPolicySetId() {
		
		return String.join(";", getMasterId(), policySetName);
	}
	
	/**
	 * Falls back to the linked set's name when none was loaded and stores it, so later calls and
	 * getPolicyRuleId use the same value; policySet must be linked first.
	 */
	public String getPolicySetName() {

		if (policySetName == null) {
			policySetName = policySet.policySetName;
		}
				
		return policySetName;
	}
	
	public String getIdentificationType() {
		
		return identificationType;
	}
	
	
	public byte getIdentificationTypeCode() {
		return identificationTypeCode;
	}
	
	
	public byte getDetectionTypeCode() {
		return detectionTypeCode;
	}
	
	/**
	 * Called only from setIdentificationType, so the code is recomputed whenever the
	 * identification type is set or updated, and policyBase, policyGroup and policyType must
	 * already be filled. Example: base RULE, group IDENTIFICATION, type URI_CALL gives 22; base
	 * RULE, group DATA_ACCESS, type DML gives 41. An unmatched combination keeps the previous
	 * code.
	 */
	private void setDetectionTypeCode() {
		
		if ( policyBase.equals("RULE")) {
			if ( policyGroup.equals("IDENTIFICATION")) {
				if ( policyType.equals("DDOS_ATTACK") )  {
					detectionTypeCode = 11;
				} else if ( policyType.equals("TX_CALL") )  {
					detectionTypeCode = 21;
				} else if ( policyType.equals("URI_CALL") )  {
					detectionTypeCode = 22;
				} else if ( policyType.equals("URI_CALL_ORDER") )  {
					detectionTypeCode = 23;
				} else if ( policyType.equals("USER_ID_SPOOFING") )  {
					detectionTypeCode = 31;
				} else if ( policyType.equals("IP_SPOOFING") )  {
					detectionTypeCode = 32;
				}
			}
		}
		
		if ( policyBase.equals("RULE")) {
			if ( policyGroup.equals("DATA_ACCESS")) {
				if ( policyType.equals("DML") )  {
					detectionTypeCode = 41;
				} 
			}
		}
	}
	
	/**
	 * An unknown string replaces the text field but leaves identificationTypeCode at its previous
	 * value; a null argument fails on equals.
	 */
	public void setIdentificationType(String identificationType) {

		this.identificationType = identificationType;
		
		if ( identificationType.equals("USER_SESSION_ID")) {

			identificationTypeCode = 3;
			
		} else if ( identificationType.equals("AP_SESSION_ID")) {

			identificationTypeCode = 2;
			
		} else if ( identificationType.equals("CLIENT_IP")) {

			identificationTypeCode = 1;

		} else if ( identificationType.equals("USER_ID")) {

			identificationTypeCode = 4;
			
		} 
		
		setDetectionTypeCode();
	}

	@Override
	public boolean isContain(String name) {
		return Objects.equals(getPolicyRuleId(), name);
	}
	
	public boolean isRejectTypeMessage() {
		if (rejectType.equals("message")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	public boolean equalPolicySet(PolicySet policySet) {
		
		return getPolicySetId().equals(policySet.getPolicySetId());
	}
	
	/**
	 * Example: master id M1, set S1 and rule R1 give "M1;S1;R1"; isContain compares a name against
	 * this id.
	 */
	public String getPolicyRuleId() {
		
		return String.join(";", getMasterId(), getPolicySetName(), policyRuleName);
	}
	
	/**
	 * Filters against this rule's own policySetName and policyRuleName, so both must be set before
	 * this runs. Entries with the same apply id overwrite each other, and the last one wins. The
	 * new map is filled separately and assigned at the end, so the old map is never seen half
	 * filled.
	 */
	public void setPolicyApply(List <PolicyApply> alList) {

		logger.info(" + setPolicyApply=" + getPolicyRuleId());

		Map<String, PolicyApply> mPolicyApply = new ConcurrentSkipListMap<>();

		alList.stream()
		.filter( item -> item.equalPolicyBase(this))
		.filter( item -> item.policySetName.equals(policySetName))
		.filter( item -> item.policyRuleName.equals(policyRuleName))
		.forEach(item -> {
			
			mPolicyApply.put(item.getPolicyApplyId(), item);
			
			item.policyMaster = policyMaster;
			item.policySet = policySet;
			item.policyRule = this;

			logger.info("   + Linked PolicyRule <- PolicyApply" 
					+ " policySetName=" + item.policySetName
					+ ", policyRuleName=" + policyRuleName
					+ ", Service=" + item.getPolicyApplyId0()
					+ ", item.policyMaster=" + item.policyMaster
					);
		});

		this.mPolicyApply = mPolicyApply;
	}
	

	/**
	 * Cells follow the grid column order: index, rule name, set name, and registration time as
	 * year-to-minute text, then level, identification type, the three flags, prevention time, the
	 * reject fields and description.
	 */
	@Override
	public GridRowXML toXML(int inx, String select) {

		return new GridRowXML().setId(inx)
				.addCell(inx)
				.addCell(policyRuleName)
				.addCell(getPolicySetName())
				.addCell(TimeUtil.getYYYYmmddHHmm(registrationTime))
				.addCell(eventLevel)
				.addCell(identificationType)
				.addCell(isDetection)
				.addCell(isPrevention)
				.addCell(isNotification)
				.addCell(preventionTime)
				.addCell(rejectType)
				.addCell(rejectMessage)
				.addCell(rejectRedirectUrl)
				.addCell(description);
	}
	

	@Override
	public String toString() {
		return "PolicyRule{" +
				"policySetName='" + policySetName + '\'' +
				", policyRuleName='" + policyRuleName + '\'' +
				", registrationTime=" + registrationTime +
				", eventLevel='" + eventLevel + '\'' +
				", identificationType='" + identificationType + '\'' +
				", isDefault=" + isDefault +
				", isDetection=" + isDetection +
				", isPrevention=" + isPrevention +
				", isNotification=" + isNotification +
				", preventionTime=" + preventionTime +
				", rejectType='" + rejectType + '\'' +
				", rejectMessage='" + rejectMessage + '\'' +
				", rejectInfo='" + rejectRedirectUrl + '\'' +
				", description='" + description + '\'' +
				", identificationTypeCode=" + identificationTypeCode +
				", detectionTypeCode=" + detectionTypeCode +
				", policyMaster=" + policyMaster +
				", policySet=" + policySet +
				", mPolicyApply=" + mPolicyApply +
				'}';
	}
}
