/*
 * Routes transactions for one apply entry to per-identity detection processes. processDetection
 * skips transactions whose domain the apply entry does not cover and picks the identity key
 * according to the rule's identification code. It creates a process the first time a key is seen,
 * so each client, session or user gets its own counters. Both processDetection and
 * removeExpireDetectionProcess are synchronized on this object, so creating and removing processes
 * cannot interleave.
 */
package com.quavilix.seculogic.define.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.TimeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class PolicyServerDetectionItem {
	static Logger logger = Logger.getLogger(PolicyServerDetectionItem.class.getName());
	private PolicyApply policyApply = null;

	private byte identificationTypeCode = 0;
	private boolean isDDosAttackType = false;
	private boolean isDmlType = false;

	private Map<String, PolicyServerDetectionProcess> mPolicyServerDetectionProcess = new ConcurrentSkipListMap<>();
	
	/**
	 * The identification code and the type flags are cached here once, so a later change to the
	 * rule's identification type does not reach this item.
	 */
	public PolicyServerDetectionItem(PolicyApply policyApply) {

		this.policyApply = policyApply;

		identificationTypeCode = policyApply.policyRule.getIdentificationTypeCode();
		isDDosAttackType = policyApply.isDDosAttackType();
		isDmlType = policyApply.isDmlType();
	}

	public synchronized void processDetection(Tx tx) {

		String idKey = null;
		
		String domainName = tx.domainName;
		
		if ( ! policyApply.containsDomainName(domainName)) {
			return;
		}
		
		switch (identificationTypeCode) {
			case (byte)1:	// CLIENT_IP

				idKey = tx.clientIp;

				// For DDoS rules keyed by client IP, only transactions that open a new AP session
				// count; the key is dropped for all other transactions, so they are ignored.
				if (isDDosAttackType) {
					if (! tx.isNewApSid) {
						idKey = null;
					}
				}
			
				break;
			case (byte)2:	// AP_SESSION_ID
				
				idKey = tx.apSid;
				break;
				
			case (byte)3:	// USER_SESSION_ID
				
				idKey = tx.userSid;
				break;
				
			case (byte)4:	// USER_ID
			
				idKey = tx.userId;
				break;
		}
	
		// Code 0 or any other unknown code, or a transaction without the chosen value, leaves the
		// key empty and the transaction is skipped.
		if (StringUtil.isEmpty(idKey)) {
			
			return;
		}
	
		PolicyServerDetectionProcess process = mPolicyServerDetectionProcess.get(idKey);
		
		if ( process == null) {
			
			// Each new process clones the policy set, so counts for one key never mix with another
			// key's.
			process = new PolicyServerDetectionProcess(policyApply, idKey);
			
			mPolicyServerDetectionProcess.put(idKey, process);
		}
		
		process.processDetection(tx);
	}
	
	public void setDomains() {
		
		policyApply.setDomainNames();
	}
	
	/**
	 * ConcurrentSkipListMap iterators tolerate removal during the loop. This method is
	 * synchronized with processDetection.
	 */
	public synchronized void removeExpireDetectionProcess(TimeInfo timeInfo) {
		
		for (PolicyServerDetectionProcess p : mPolicyServerDetectionProcess.values() ) {
			
			if (p.isExpiredTime(timeInfo.currTime)) {
				
				mPolicyServerDetectionProcess.remove(p.getdetectionId());
			}
		}
	}
}
