/*
 * Thread that each second sends policies to agents and then detection statistics, logging any
 * exception and continuing until stopAll clears its flag.
 */
package com.quavilix.seculogic.thread;

import com.quavilix.common.util.ThreadUtil;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.PolicyManager;

import org.apache.log4j.Logger;

public class PolicySendThread extends Thread {
	static Logger logger = Logger.getLogger(PolicySendThread.class);
	static String THREAD_NAME = "PolicySendThread";
	private volatile boolean keepGoing = true;

	public PolicySendThread() {
		this.setName(THREAD_NAME);
	}

	public void run() {
		while (keepGoing) {
			ThreadUtil.sleep(1000L);
			try {
				// Policies go before detection statistics in every cycle, so a failure in the
				// first skips the second for that cycle.
				PolicyManager.sendPolicyToAgent();
				EventManagerThread.sendStatDetectionToAgent();
			} catch (Exception e) {
				logger.warn(e, e);
			}
		}
	}

	public void stopAll() {
		keepGoing = false;
		this.interrupt();
	}
}
