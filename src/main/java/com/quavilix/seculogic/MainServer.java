/*
 * Starts and stops the whole server through static state. startServer sets the US locale, then
 * initializes the config, color, agent, site and policy managers in that order, then EsInitDAO's
 * index, the statistics scheduler and the worker threads, and opens the TCP acceptors last. An
 * Exception anywhere in that sequence is logged and the process exits with status -1. stopServer
 * reads the same static thread fields, so it expects a completed startServer. It shuts the
 * acceptors down first, then the workers and scheduler, and calls DerbyUtil.destory last.
 */
package com.quavilix.seculogic;

import com.quavilix.netty.channel.ServerAcceptor;
import com.quavilix.seculogic.config.ServerConfigItem;
import com.quavilix.seculogic.db.dao.EsInitDAO;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.version.SecuLogicVersion;
import com.quavilix.seculogic.manager.AgentManager;
import com.quavilix.seculogic.manager.ColorManager;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.PolicyDetectionManagerThread;
import com.quavilix.seculogic.manager.PolicyManager;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.scheduler.StatisticsScheduler;
import com.quavilix.seculogic.thread.AgentPacketSendThread;
import com.quavilix.seculogic.thread.EventSendThread;
import com.quavilix.seculogic.thread.PolicySendThread;
import com.quavilix.seculogic.thread.TcpPacketProcessThread;

import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class MainServer {
    static Logger logger = Logger.getLogger(MainServer.class);

    /**
     * Starts as true even before startServer runs. It is set true again after a successful start
     * and false at the end of stopServer.
     */
    public static boolean started = true;

    /**
     * Epoch milliseconds taken at the very beginning of startServer; stopTime is set the same way
     * by stopServer.
     */
    public static long startTime = 0;

    public static long stopTime = 0;

    public static ServerAcceptor[] tcpReceiverThread = null;
    public static PolicyDetectionManagerThread policyDetectionManagerThread = null;
    public static AgentPacketSendThread agentPacketSendThread = null;
    public static PolicySendThread policySendThread = null;
    public static EventManagerThread eventManagerThread = null;
    public static EventSendThread eventSendThread = null;
    public static TcpPacketProcessThread tcpPacketProcessorThread = null;

    public static void startServer() {
        startTime = System.currentTimeMillis();
        try {
            // Kept in its own try block so that a failure here is only logged and startup
            // continues.
            Locale.setDefault(Locale.US);
        } catch (Exception e) {
            logger.warn(e, e);
        }
        try {
            // Initialize
            ConfigManager.init();
            // ConfigManager is initialized before this because startTcpReceiverThreads later reads
            // tcp_port and tcp_buffer_size_mb from it.
            ColorManager.init();
            AgentManager.init();
            SiteManager.init();
            PolicyManager.init();
            // EsInit
            EsInitDAO.initEsIndex();

            StatisticsScheduler.getInstance().start();

            // Start Threads
            policyDetectionManagerThread = new PolicyDetectionManagerThread();
            policyDetectionManagerThread.start();
            tcpPacketProcessorThread = new TcpPacketProcessThread();
            tcpPacketProcessorThread.start();

            agentPacketSendThread = new AgentPacketSendThread();
            agentPacketSendThread.start();

            policySendThread = new PolicySendThread();
            policySendThread.start();

            eventManagerThread = new EventManagerThread();
            eventManagerThread.start();
            eventSendThread = new EventSendThread();
            eventSendThread.start();

            // Ports are opened only after the processing and sending threads are already running.
            startTcpReceiverThreads();

        } catch (Exception e) {
            logger.error(SecuLogicVersion.getFullVersion() + " Stopped");
            logger.error(e, e);
            // Any thread already started by this point ends with the process.
            System.exit(-1);
        }

        started = true;
        logger.info(SecuLogicVersion.getFullVersion() + " Started");
    }

    /**
     * Creates one ServerAcceptor per entry under tcp_port, in the map's iteration order, and all
     * of them share one buffer size. A setting of 4 MB gives 4 * 1024 * 1024 = 4194304 bytes. A
     * value of 2048 or more overflows int.
     */
    public static void startTcpReceiverThreads()
    {
        int size = 0;
        Map<Integer, ServerConfigItem> mItemList =  ConfigManager.getItem("tcp_port").getItemList();
        size = mItemList.size();

        int	 tcpBufferSize = ConfigManager.getItem("tcp_buffer_size_mb").getIntValue() * 1024 * 1024;

        tcpReceiverThread = new ServerAcceptor[size];	// tcp부 메시지 처리 TH
        int index = 0;
        for (ServerConfigItem sci : mItemList.values()) {

            tcpReceiverThread[index] = new ServerAcceptor(sci.getIntValue(), tcpBufferSize);
            tcpReceiverThread[index].start();
            index++;
        }
    }

    /**
     * Expects the array filled by startTcpReceiverThreads. Because it is nulled afterwards, a
     * second call without a restart would iterate a null array.
     */
    public static void stopTcpReceiverThreads()
    {
        for(ServerAcceptor integrationServer : tcpReceiverThread)
        {
            integrationServer.shutdown();
        }
        tcpReceiverThread = null;
    }

    /**
     * Stops in the same order as the lines below: receivers first, so no new TCP traffic is
     * accepted while the workers are being stopped.
     */
    public static void stopServer() {
        stopTime = System.currentTimeMillis();

        stopTcpReceiverThreads();

        policySendThread.stopAll();
        tcpPacketProcessorThread.stopAll();
        StatisticsScheduler.getInstance().stopAll();
        agentPacketSendThread.stopAll();

        eventManagerThread.stopAll();
        eventSendThread.stopAll();

        policyDetectionManagerThread.stopAll();

        // Runs only after every worker thread and the scheduler have been told to stop.
        DerbyUtil.destory();


        started = false;
    }
}
