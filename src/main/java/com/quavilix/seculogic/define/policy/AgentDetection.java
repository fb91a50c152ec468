/*
 * Holds one detection raised by an agent: the policy and site fields that identify it, its level
 * and message, and the related Event. Its event master ID is either set directly or built lazily
 * from those fields on first read.
 */
package com.quavilix.seculogic.define.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.entity.Event;

import org.apache.log4j.Logger;

public class AgentDetection {

	static Logger logger = Logger.getLogger(AgentDetection.class);

	public boolean isAiDetection = false;
	private String eventMasterId = null; // 비어 있으면 정책/사이트 정보로 생성하는 이벤트 그룹 ID
	public String detectionId = null;
	public String policyGroup = null;
	public String policyBase = null;
	public String policyType = null;
	public String policySetName = null;
	public String policyRuleName = null;
	public String siteName = null;
	public String serviceName = null;
	public String domainName = null;
	public String eventLevel = null;
	public String detectionMessage = null;
	public Event event = null;

	public AgentDetection(boolean isAiDetection) {
		this.isAiDetection = isAiDetection;
	}

	public boolean isAiDetection() {
		return isAiDetection;
	}

	public void setEventMasterId(String eventId) {
		this.eventMasterId = eventId;
	}

	public String getEventMasterId() {
		if (StringUtil.isEmpty(eventMasterId)) {
			// The eight fields are joined with "-", and any null field appears as "null". The ID
			// from StringUtil.getTextId is cached, so changing the fields afterwards does not
			// change it.
			String s = String.join("-", policyBase, policyGroup, policyType, policySetName, policyRuleName, siteName, serviceName, domainName);
			eventMasterId = StringUtil.getTextId(s);
		}
		return eventMasterId;
	}
}
