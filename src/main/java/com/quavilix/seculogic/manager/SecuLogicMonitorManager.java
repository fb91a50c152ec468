/*
 * Collects transactions as they arrive and flushes them to EsDumpManager in batches once a second.
 * addTx passes each Tx to SiteManager and then queues it, and execute drains the queue.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.layer.EsDumpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class SecuLogicMonitorManager {
	static Logger logger = Logger.getLogger(SecuLogicMonitorManager.class);

    /**
     * A lock-free queue, so addTx can add from many threads without blocking while a drain is
     * running.
     */
    public static final Queue<Tx> txqueue = new ConcurrentLinkedQueue<Tx>();
	
	static public void addTx(Tx tx) {
		// The Tx goes to SiteManager first, so per-domain state is updated before the Tx is queued
		// for storage.
		SiteManager.addTx(tx);
		txqueue.add(tx);
	}
	

	static public void executeOneSecondly(TimeInfo ti) {
		execute(ti);
	}
	
	private static void execute(TimeInfo timeInfo) {
		// Returns early without taking the lock when nothing has arrived since the last drain.
		if(txqueue.isEmpty()) return;
		
		List<Tx> lTx = new ArrayList<Tx>();

		// The lock lets only one drain run at a time. A Tx added during the loop is taken into the
		// same batch.
		synchronized (txqueue) {
			while(!txqueue.isEmpty()) {
				lTx.add(txqueue.poll());
			}
		
			EsDumpManager.insertTx(lTx);
		}
	}
}
