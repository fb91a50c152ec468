/*
 * Holds one X-axis time column of a transaction map and sorts transactions into Y cells, keyed by
 * elapsed time, in a sorted map. Each add looks up the cell for the computed key, creates it on
 * first use, and lets TxMapY2 accumulate the transaction's counts.
 */
package com.quavilix.seculogic.define.stat.perf.tx.map;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxMap;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

/**
 * 성능측정 맵 X 축정보
 *
 */
public class TxMapX2 {
	// logger
	static Logger logger = Logger.getLogger(TxMapX2.class);
	// X 축 시간
	public long time = 0;
	// Y 축 위치별 정보
	public Map<Integer, TxMapY2> htTx = new ConcurrentSkipListMap<Integer, TxMapY2>();
	
	/**
	 * 생성자.
	 *
	 */
	public TxMapX2(long time) {
		this.time = time;
	}
	/**
	 * txMap add.
	 *
	 */
	public void addTx(TxMap tx) {
		// Passes -1 as the marker that selects rounding to the nearest hundred.
		addTx(tx, -1);
	}
	
	/**
	 * Tx Map add
	 * @param tx
	 * @param y_fix
	 */
	public void addTx(TxMap tx, int y_fix) {
		int elapsedTime = tx.elapsedTime;
		int txYPos = 0; 
		if (y_fix == -1) {
			// Math.round(elapsed / 100.0) * 100 maps 250 to 300 and 149 to 100.
			txYPos  = new Integer((int)Math.round(elapsedTime / 100.0) * 100);	
		} else {
			// Here the key is a bucket index rather than a rounded time: 250 gives 2.
			txYPos = y_fix>elapsedTime?(elapsedTime / 100):(elapsedTime / 100);
		}
		
		Integer key = new Integer(txYPos);
		TxMapY2 v = htTx.get(key);
        if( v == null ) {
        	v = new TxMapY2(this.time, key);
        	htTx.put(key, v);
        }
        v.addTx(tx);
	}
	
	public void add(TxMap tx, TxFilter filter) {	
		// The Y key comes from the filter's merge rule, so cells follow whatever scale TxFilter
		// defines.
		Integer key = filter.getMergeYaixKey(tx.elapsedTime, 0);
		TxMapY2 v = htTx.get(key);
		if( v == null ) {
			v = new TxMapY2(this.time, key);
			htTx.put(key, v);
		}
		v.addTx(tx);
	}
	/**
	 * get time
	 * @return
	 */
	public long getTime() {
		return this.time;
	}
}
