/*
 * Keeps transaction rankings double-buffered. addTx feeds two working TxRankDomain objects: one
 * for the real-time period and one for the current minute. snapRealPerf publishes the working
 * real-time ranking as txRankCurrent, starts a new one and files the published one under
 * ti.currTime. snapMinPerf publishes the minute ranking without filing it. removeExpireData keeps
 * 30 minutes of filed rankings.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankDomain;
import com.quavilix.seculogic.entity.TimeInfo;

import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class TxRankPerf {
	static Logger logger = Logger.getLogger(TxRankPerf.class);
	
	private TxRankDomain txRankTemp = new TxRankDomain(); 
	public TxRankDomain txRankCurrent = new TxRankDomain();
	
	private TxRankDomain txRankMinTemp = new TxRankDomain(); 
	public TxRankDomain txRankMinCurrent = new TxRankDomain();
	
	public ConcurrentNavigableMap<Long, TxRankDomain> mTxRank = new ConcurrentSkipListMap<Long, TxRankDomain>();
	
	public void addTx(Tx tx) {
		txRankTemp.addTx(tx);
		txRankMinTemp.addTx(tx);
	}
	
	/** 현재 TxRank를 확정하고 시간별로 보관한 후 새로 시작한다. */
	public void snapRealPerf(TimeInfo ti) {
		// Readers of txRankCurrent see a finished ranking while new records go to a fresh object.
		// The map holds that same instance, so a later snapshot with the same currTime replaces
		// it.
		txRankCurrent = txRankTemp;
		txRankTemp = new TxRankDomain();
		mTxRank.put(ti.currTime, txRankCurrent);
	}

	/** 현재 MinTxRank를 확정하고 새로 시작한다. */
	public void snapMinPerf(TimeInfo ti) {
		txRankMinCurrent = txRankMinTemp;
		txRankMinTemp = new TxRankDomain();
	}

	/** 30분이 지난 항목을 제거한다. */
	public void removeExpireData(TimeInfo ti) {
		Long key = null;
		// Oldest-first sweep: with currTime 3,600,000, every ranking filed before 1,800,000 is
		// dropped.
		while (mTxRank.size() != 0) {
			key = mTxRank.firstKey(); // get minimum
			if ((ti.currTime - (30 * 60 * 1000)) > key) {
				mTxRank.remove(key);
			}else {
				break;
			}
		}
		
	}
}
