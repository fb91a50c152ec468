/*
 * Thread that takes received packets off a bounded static queue and dispatches each one by
 * protocol type to a parser on a work-stealing pool. Other code feeds it through processRequest,
 * and getReceiveBufferCnt reports the backlog.
 */
package com.quavilix.seculogic.thread;

import com.quavilix.network.Packet;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.seculogic.parser.AgentInfoParser10;
import com.quavilix.seculogic.parser.TxParser10;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class TcpPacketProcessThread extends Thread {
	static Logger logger = Logger.getLogger(TcpPacketProcessThread.class);
	static String THREAD_NAME = "SecuLogic-TcpPacketProcessThread";
	private static ExecutorService executorService;
	private static volatile boolean keepGoing = true;
	private static BlockingQueue<Packet> receiveBuffer;

	/**
	 * The constructor creates the static pool and queue, sized by the tcp_packet_queue_size config
	 * item. processRequest and getReceiveBufferCnt need it to have run first, and a second
	 * construction replaces both.
	 */
	public TcpPacketProcessThread() {
		this.setName(THREAD_NAME);
		this.setDaemon(true);
		executorService = Executors.newWorkStealingPool();
		receiveBuffer = new ArrayBlockingQueue<Packet>(ConfigManager.getItem("tcp_packet_queue_size").getIntValue());
	}

	public void run() {
		logger.info(THREAD_NAME + " thread started");
		while (keepGoing) {
			try {
				Packet packet = receiveBuffer.take();
				if (packet != null) {
					processPacket(packet);
				}
			} catch (IOException ioe) {
				logger.warn(ioe.getMessage(), ioe);
			} catch (Throwable th) {
				logger.warn(th.getMessage(), th);
			}
		}
		logger.info(THREAD_NAME + " thread stopped");
	}

	public static void processRequest(Packet packet) {
		try {
			// put blocks the caller while the queue is full; if interrupted, it logs and drops the
			// packet.
			receiveBuffer.put(packet);
		} catch (InterruptedException e) {
			logger.error(e);
		}
	}
	
	public static int getReceiveBufferCnt() {
		return  receiveBuffer.size();
	}
	
	private static void processPacket(Packet packet) throws IOException {
		String protocolType = packet.protocolType;
		float protocolVersion = packet.protocolVersion;
		// Only "Tx" and "Info" packets at protocol version exactly 2.0 reach a parser, and the
		// rest are ignored. A null type throws from the switch, and run logs it.
		switch (protocolType) {
			case "Tx":
				if (protocolVersion == 2.0f) {
					executorService.execute(() -> TxParser10.process(packet));
				}
				break;
			case "Info":
				if (protocolVersion == 2.0f) {
					executorService.execute(() -> AgentInfoParser10.process(packet));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shutdown lets parser tasks already submitted finish but accepts no new ones.
	 */
	public static void stopAll() {
		keepGoing = false;
		executorService.shutdown();
	}
}
