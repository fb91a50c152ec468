/*
 * Runs every policy detection rule on each transaction. One daemon thread takes transactions from
 * a bounded queue and hands each one to every PolicyServerDetectionItem on a work-stealing pool.
 * The queue, the pool and the rule list are static and shared. The constructor creates the queue
 * and pool, so it must run before addTx, and ConfigManager must already hold
 * "tcp_packet_queue_size". setPolicyApplyItem replaces the rule list as a whole.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.define.policy.PolicyApply;
import com.quavilix.seculogic.define.policy.PolicyServerDetectionItem;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.TimeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class PolicyDetectionManagerThread extends Thread {
    static Logger logger = Logger.getLogger(PolicyDetectionManagerThread.class);
    static String THREAD_NAME = "SecuLogic-PolicyDetectionManagerThread";

    private static ExecutorService executorService ;

    private static volatile boolean keepGoing = true;
    private static BlockingQueue<Tx> receiveBuffer;

    /**
     * Replaced as a whole list rather than edited, so readers see either the old or the new list,
     * never a half-built one.
     */
    private static volatile ArrayList<PolicyServerDetectionItem> alPolicyServerDetectionItem =new ArrayList<>();

    public PolicyDetectionManagerThread(){
        setName(THREAD_NAME);
        setDaemon(true);
        executorService = Executors.newWorkStealingPool();
        // Throws if "tcp_packet_queue_size" is not loaded, because getItem returns null.
        receiveBuffer = new ArrayBlockingQueue<>(ConfigManager.getItem("tcp_packet_queue_size").getIntValue());
    }

    @Override
    public void run() {
        logger.info(THREAD_NAME + " thread started");

        while (keepGoing) {
            try {
                // take blocks until a transaction arrives, so keepGoing is checked again only
                // after the next item.
                Tx tx = receiveBuffer.take();
                if (tx != null) {
                    processDetection(tx);
                }
            } catch (IOException ioe) {
                logger.warn(ioe.getMessage(), ioe);
            } catch (Throwable th) {
                logger.warn(th.getMessage(), th);
            }
        }
    }

    public static void addTx(Tx tx) {
        try {
            // Blocks the caller while the queue is full. If interrupted, the transaction is lost
            // and only logged.
            receiveBuffer.put(tx);
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    private static void processDetection(Tx tx) throws IOException {
        // Each rule runs as its own pool task on the same Tx, so rules for one transaction can run
        // in parallel and in any order.
        for (PolicyServerDetectionItem item : alPolicyServerDetectionItem){
            executorService.execute(()->{
                item.processDetection(tx);
            });
        }
    }

    public static void setPolicyApplyDomains(){
        alPolicyServerDetectionItem.forEach(item->item.setDomains() );
    }

    public static void setPolicyApplyItem(List<PolicyApply> alList){
        ArrayList<PolicyServerDetectionItem> al = new ArrayList<>();

        for(PolicyApply item : alList) {
            item.setDomainNames();
            al.add(new PolicyServerDetectionItem(item));
        }

        // The finished list is published in one volatile write, after every item is built.
        alPolicyServerDetectionItem =  al;
    }

    public static void removeExpireDetectionProcess(TimeInfo timeInfo){
        alPolicyServerDetectionItem.forEach(i->i.removeExpireDetectionProcess(timeInfo));
    }

    /**
     * The pool stops taking new tasks. The loop ends only once take returns, and as a daemon the
     * thread does not hold the JVM open.
     */
    public static void stopAll(){
        keepGoing = false;
        executorService.shutdown();
    }
}
