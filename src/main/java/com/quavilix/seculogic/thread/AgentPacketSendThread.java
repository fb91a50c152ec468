/*
 * Daemon thread that sends agent packets one at a time from a static queue, which any code fills
 * through addSendPacket. run blocks on the queue and calls sendPacket, which logs I/O failures and
 * carries on.
 */
package com.quavilix.seculogic.thread;

import com.quavilix.seculogic.agent.AgentSendPacket;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class AgentPacketSendThread extends Thread {
	static Logger logger = Logger.getLogger(AgentPacketSendThread.class);
	static String THREAD_NAME = "AgentPacketSendThread";
	private static volatile boolean keepGoing = true;
	private static BlockingQueue<AgentSendPacket> sendQueue = new ArrayBlockingQueue<>(10000);

	public AgentPacketSendThread() {
		this.setName(THREAD_NAME);
		this.setDaemon(true);
	}

	public static void addSendPacket(AgentSendPacket packet) {
		// add throws IllegalStateException instead of waiting when all 10000 slots are full.
		sendQueue.add(packet);
	}

	public void run() {
		logger.info(THREAD_NAME + " thread started");
		while (keepGoing) {
			try {
				AgentSendPacket packet = sendQueue.take();
				sendPacket(packet);
			} catch (InterruptedException ignored) {
			} catch (Throwable t) {
				logger.warn(t, t);
			}
		}
		logger.info(THREAD_NAME + " thread stopped");
	}

	public void sendPacket(AgentSendPacket packet) {
		try {
			packet.sendPacket();
		} catch (IOException ioe) {
			logger.warn(ioe, ioe);
		}
	}

	public void stopAll() {
		keepGoing = false;
		this.interrupt();
	}
}
