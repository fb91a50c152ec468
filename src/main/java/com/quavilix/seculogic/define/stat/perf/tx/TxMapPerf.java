/*
 * Groups transaction records into time buckets held in a sorted concurrent map keyed by bucket
 * start in ms. addTx with a filter takes its key from the filter and counts the record in
 * readTxCount. addTx without a filter rounds the end time to the nearest second and does not count
 * the record. removeExpireData drops buckets older than 30 minutes.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapX2;
import com.quavilix.seculogic.entity.TimeInfo;

import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class TxMapPerf {
	static Logger logger = Logger.getLogger(TxMapPerf.class);

	int readTxCount = 0;
	
	public ConcurrentNavigableMap<Long, TxMapX2> mTxMapX = new ConcurrentSkipListMap<Long, TxMapX2>();

	public void addTx(TxMap tx, TxFilter filter) {
		long timeKey = filter.getMergeXaixKey(tx.endTime);
		TxMapX2 xMap = null;
		xMap = mTxMapX.get(timeKey);
		if (xMap == null) {
			xMap = new TxMapX2(timeKey);
			mTxMapX.put(timeKey, xMap);
		}

		xMap.add(tx, filter);
		readTxCount++;
	}

	public int getReadTxCount() {
		return readTxCount;
	}

	public void addTx(TxMap tx) {
		// Rounds to the nearest second, not down: endTime 12,345,678 ms gives 12,345.678, which
		// rounds to 12,346, so the key is 12,346,000.
		long timeKey = new Long(Math.round(tx.endTime/1000.0) * 1000L); // 1초 단위
		TxMapX2 txStatArray = null;
		txStatArray = mTxMapX.get(timeKey);
		if (txStatArray == null) {
			txStatArray = new TxMapX2(timeKey);
			mTxMapX.put(timeKey, txStatArray);
		}

		txStatArray.addTx(tx);
	}

	// 30분이 지난 항목을 제거한다.
	public void removeExpireData(TimeInfo ti) {
		Long key = null;
		// Keys are ascending, so the loop removes from the oldest and stops at the first key
		// inside the window. With currTime 10,000,000 the cutoff is 8,200,000, and a key equal to
		// it is kept.
		while (mTxMapX.size() != 0) {
			key = mTxMapX.firstKey();
			if ((ti.currTime - (30 * 60 * 1000)) > key) {
				mTxMapX.remove(key);
			}else {
				break;
			}
		}
	}
}
