/*
 * Evaluates one identity's transactions against one apply entry's rule and a private clone of its
 * policy set, and raises a server event when the set's items fire. The detection code fixed at
 * construction picks the strategy: call counting on the first item, per-item URI matching, value
 * tracking for user-id or IP spoofing, or DML counts read from the transaction. Messages from
 * fired items are joined by makeServerEvent into one StatDetection that carries the rule's level,
 * prevention and reject settings. isExpiredTime lets the owning item discard the process.
 */
package com.quavilix.seculogic.define.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.manager.EventManagerThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PolicyServerDetectionProcess {
	static Logger logger = Logger.getLogger(PolicyServerDetectionProcess.class.getName());

	private PolicyApply policyApply = null;
	private PolicyRule policyRule = null;
	private PolicySet policySet = null;
	private List<PolicySetItem> alPolicySetItem = null;
	
	private String detectionId = null;

	private byte detectionTypeCode = 0;
	
	String identificationType = null;

	public PolicyServerDetectionProcess(PolicyApply policyApply, String detectionId) {
		
		this.detectionId = detectionId;
		
		this.policyApply = policyApply;
		
		policyRule = policyApply.policyRule;
		// The clone gives this process its own item state, so counters built here stay apart from
		// the shared set and from other identities.
		policySet = policyRule.policySet.Clone();
		alPolicySetItem = policySet.alPolicySetItem;
        
        detectionTypeCode = policyRule.getDetectionTypeCode();
        
        identificationType = policyApply.policyRule.getIdentificationType();
	}
	

	/**
	 * Returns true when an event is raised for codes 11, 21, 31, 32 and 41; for 22 it returns
	 * whether every item fired, so it can be false even after an event was sent.
	 */
	public boolean processDetection(Tx tx) {
		
		boolean isAllOccurredEvent = true;
		boolean isOccurredEvent = false;
		boolean isOccurredEventItem = false;
		
		List<String> lEvnetMessage = null;
		
    	String value = null;

		switch (detectionTypeCode) {

			// DDoS and TX_CALL detection count calls on the first item only, and an empty set
			// detects nothing. After firing, the item is cleared so counting starts over.
			case (byte)11:
			case (byte)21:
				PolicySetItem item = policySet.getFirstRow();

				if (item == null) {
					return false;
				}

				isOccurredEvent = item.addTxCall();

				if (isOccurredEvent) {

					if ( lEvnetMessage == null ) {
						
						lEvnetMessage = new ArrayList<>();
					}

					lEvnetMessage.add(item.getEventMessage(tx.clientIp, identificationType, detectionTypeCode, detectionId));

					makeServerEvent(tx, lEvnetMessage);
					
					item.clear();
					
					return true;
				}
				
				break;
				
			case (byte)22:
				
	        	String uri = tx.uri;
	        	String queryString = tx.queryString;

				// Every item is offered the URI and query string, and each item that fires adds
				// its message and is cleared. One event covers all items that fired on this
				// transaction, whatever the set's AND setting.
				for (PolicySetItem setItem : alPolicySetItem) {
					
					isOccurredEventItem = setItem.addTxUriCall(uri, queryString);
					
					if ( isOccurredEventItem ) {

						isOccurredEvent = true;
						
						if ( lEvnetMessage == null ) {
							
							lEvnetMessage = new ArrayList<>();
						}

						lEvnetMessage.add(setItem.getEventMessage(tx.clientIp, identificationType, detectionTypeCode, detectionId));
						
						setItem.clear();
						
					} else {
						
						isAllOccurredEvent = false;	
					}
				}

				if (isOccurredEvent) {
					
					makeServerEvent(tx, lEvnetMessage);
					
					return isAllOccurredEvent;
				}
				
				break;
				
			// User id spoofing needs a user id; a transaction without one is ignored rather than
			// checked by IP.
			case (byte)31:
				
				if ( StringUtil.isEmpty(tx.userId)) {
					
					return false;
				}
				
				value = tx.userId;
				
				// falls through: the user id is checked like the client ip below
			case (byte)32:
				
				PolicySetItem item2 = policySet.getFirstRow();

				if (item2 == null) {
					return false;
				}
				
				// value is null only when entered directly as code 32, so IP spoofing tracks the
				// client IP while code 31 tracks the user id.
				if (value == null) {
					value = tx.clientIp;
				}
				
				isOccurredEvent = item2.addValue(value);
				
				if (isOccurredEvent) {
					
					if ( lEvnetMessage == null ) {
						
						lEvnetMessage = new ArrayList<>();
					}

					lEvnetMessage.add(item2.getEventMessage(tx.clientIp, identificationType, detectionTypeCode, detectionId));
					
					makeServerEvent(tx, lEvnetMessage);
					
					item2.clear();
					
					return true;
				}

				break;
				
			case (byte)41:	// DML
				
	        	int cnt = 0;

				for (PolicySetItem setItem : alPolicySetItem) {

					isOccurredEventItem = false;
					
					// The item's pattern1 is the key into the transaction's integer data, and the
					// count read there is compared against the item's threshold. Example: a
					// threshold of 5 fires on a count of 5 but not on 4.
					cnt = tx.getIntMapData(setItem.pattern1);
					
					if ( cnt >= setItem.count ) {
						
						isOccurredEventItem = true;
					}
					
					if ( isOccurredEventItem ) {

						setItem.addDmlInfo(tx.uri, tx.queryString, cnt);
						
						isOccurredEvent = true;
						
						if ( lEvnetMessage == null ) {
							
							lEvnetMessage = new ArrayList<>();
						}

						lEvnetMessage.add(setItem.getEventMessage(tx.clientIp, identificationType, detectionTypeCode, detectionId));
						
					} else {
						
						isAllOccurredEvent = false;	
					}
				}
				
				// With AND matching every item must fire; without it any one item suffices.
				// Example: with two items where only the first fires, an event is raised only when
				// isAndMatch is false. Unlike the other cases, fired DML items are not cleared.
				if (policySet.isAndMatch && isAllOccurredEvent && isOccurredEvent
					|| ! policySet.isAndMatch && isOccurredEvent) {
					
					makeServerEvent(tx, lEvnetMessage);
					
					return true;
				}
				
				break;

			default:
				break;
		}
		
		return false;

	}
	
	/**
	 * True only when every item reports expiry; an empty set counts as expired.
	 */
	public boolean isExpiredTime(long currentTime) {
		
		boolean isAllExpiredItem = true;
		
		for (PolicySetItem item : alPolicySetItem) {
			
			if ( ! item.isExpiredTime(currentTime)) {
				
				isAllExpiredItem = false;
			}
		}
		
		return isAllExpiredItem;
	}
	
	public String getPolicyApplyId() {
		return policyApply.getPolicyApplyId();
	}
	
	public String getdetectionId() {
		return detectionId;
	}

	/**
	 * Messages are joined with newlines in item order. Prevention is set only when both the apply
	 * entry and the rule enable it; detection comes from the apply entry and notification from the
	 * rule.
	 */
	public void makeServerEvent(Tx tx, List<String> lEventMessage) {
		
		StringBuilder sbEvnetMessage = new StringBuilder();
		
		for (int i=0; i < lEventMessage.size(); i++) {
			
			if (i > 0) {
				sbEvnetMessage.append("\n");
			}
			
			sbEvnetMessage.append(lEventMessage.get(i));
		}
		
		StatDetection sd = new StatDetection(detectionId);

		sd.policyGroup = policyApply.policyGroup;
		sd.policyBase = policyApply.policyBase;

		sd.policySetName = policyApply.policySetName;
		sd.policyType = policyApply.policyType;
		sd.policyRuleName = policyRule.policyRuleName;
		
		sd.siteName = policyApply.siteName;
		sd.serviceName = policyApply.serviceName;
		sd.domainName = policyApply.domainName;
		
		sd.eventLevel = policyRule.eventLevel;

		sd.isDetection = policyApply.isDetection;
		sd.isPrevention = policyApply.isPrevention && policyRule.isPrevention;
		sd.isNotification = policyRule.isNotification;

		sd.identificationType = policyRule.getIdentificationType();
		sd.identificationTypeCode = policyRule.getIdentificationTypeCode();
		sd.rejectTypeMessage = policyRule.isRejectTypeMessage();
		sd.rejectInfo = policyRule.getRejectInfo();
		sd.preventionTime = policyRule.preventionTime;
		sd.detectionMessage = sbEvnetMessage.toString();

		sd.clientIp = tx.clientIp;
		
		EventManagerThread.occurredServerEvent(sd);
	}

}
