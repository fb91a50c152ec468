/*
 * Describes one triggered detection: the policy and site fields that identify it, its reject and
 * notification settings, and the detection ids it covers, with getEventMasterId deriving a stable
 * id from those fields.
 */
package com.quavilix.seculogic.define.policy;

import com.quavilix.common.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class StatDetection {
	static Logger logger = Logger.getLogger(StatDetection.class);

	// 정책 및 사이트 정보를 조합한 이벤트 ID (getEventMasterId 에서 한 번만 생성한다)
	private String eventId = null;

	// 명시적으로 생성시간을 지정하도록 한다.
	public long triggerTime = System.currentTimeMillis();

	// eventId 구성 정보
	public String policyGroup;
	public String policyBase;
	public String policyType;
	public String policySetName;
	public String policyRuleName;

	public String siteName = null;
	public String serviceName = null;
	public String domainName = null;
	public String eventLevel = null;
	public String detectionMessage = null;

	public String identificationType;/* IP, service name, metod name... */
	public int identificationTypeCode = 0;
	public boolean rejectTypeMessage;
	public String rejectUri;
	public String rejectInfo;
	public int preventionTime;
	public boolean isDetection;
	public boolean isPrevention;
	public boolean isNotification;
	public String clientIp;
	public Set<String> sDetectionId = new HashSet<String>();

	public StatDetection(String detectionId) {
		sDetectionId.add(detectionId);
	}

	/**
	 * Stores the caller's set itself, so later changes made through either reference are seen by
	 * both.
	 */
	public StatDetection(Set<String> sDetectionId) {
		this.sDetectionId = sDetectionId;
	}

	/**
	 * Joins the eight fields with '-' and hashes them through StringUtil.getTextId once; the
	 * result is cached, so fields changed afterwards do not alter it, and null fields join as the
	 * text null.
	 */
	public String getEventMasterId() {
		if (StringUtil.isEmpty(eventId)) {
			String s = String.join("-", policyBase, policyGroup, policyType,policySetName, 
					policyRuleName, siteName, serviceName, domainName);
			eventId = StringUtil.getTextId(s);
		}
		return eventId;
	}
}
