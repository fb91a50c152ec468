/*
 * Thread subclass holding only a run flag, a creation-time timestamp, a logger and a thread name.
 */
package com.quavilix.seculogic.thread;

import org.apache.log4j.Logger;

public class ConfigThread extends Thread {
	public boolean keepGoing = true;
	private long stampConfFile = System.currentTimeMillis();

	static Logger logger = Logger.getLogger(ConfigThread.class);
	static String THREAD_NAME = "COMMON-ConfigThread";
}
