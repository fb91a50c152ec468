/*
 * Keeps the same kind of time-bucketed map as TxMapPerf, keyed by bucket start in ms. add takes
 * its key from the filter and counts the record in readTxCount. addTx accepts a raw Tx, rounds its
 * end time to the nearest second and wraps it in a TxMap before adding it, without counting it.
 * removeExpireData drops buckets older than 30 minutes from now.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapX2;
import com.quavilix.seculogic.entity.TimeInfo;

import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class TxMapPerf2 {
	static Logger logger = Logger.getLogger(TxMapPerf2.class);

	int readTxCount = 0;

	// TxMap 테이블
	public ConcurrentNavigableMap<Long, TxMapX2> mTxMapX = new ConcurrentSkipListMap<Long, TxMapX2>();

	public void add(TxMap txMap, TxFilter filter) {
		long timeKey = filter.getMergeXaixKey(txMap.endTime);

		TxMapX2 xMap = null;
		xMap = mTxMapX.get(timeKey);
		if (xMap == null) {
			xMap = new TxMapX2(timeKey);
			mTxMapX.put(timeKey, xMap);
		}

		xMap.add(txMap, filter);
		readTxCount++;
	}

	public int getReadTxCount() {
		return readTxCount;
	}

	public void addTx(Tx tx) {
		// Math.round rounds half up: end time 5,499 ms gives key 5,000, while 5,500 gives 6,000.
		long timeKey = new Long(Math.round(tx.getEndTime()/1000.0) * 1000L);
		TxMapX2 txStatArray = null;
		txStatArray = mTxMapX.get(timeKey);
		if (txStatArray == null) {
			txStatArray = new TxMapX2(timeKey);
			mTxMapX.put(timeKey, txStatArray);
		}

		// Each Tx is wrapped in a fresh TxMap that shares the Tx's header map, then added to the
		// bucket.
		txStatArray.addTx(TxMap.mapToTxMap(tx));
	}

	// 30분이 지난 항목을 제거한다.
	public void removeExpireData(TimeInfo ti) {
		Long key = null;
		// Removal is oldest-first, and only keys strictly older than currTime minus 1,800,000 ms
		// go. The first key inside the window ends the loop.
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
