/*
 * Carries one policy event's rule name, level, timing, detection and prevention counts and action
 * details, next to the base policy fields.
 */
package com.quavilix.seculogic.define.policy;

public class EventItem extends PolicyItemBase {

	public String policyRuleName;
	public long triggerTime;
	public String eventLevel;
	public long lastHitTime;
	public long endTime;
	public int detectionCount; 
	public int preventionCount;
	public String detectionMessage;
	public String actionMessage;
	public String actionUserId;
	public String actionUserIp;

	public EventItem(PolicyItemBase base) {
	}
}
