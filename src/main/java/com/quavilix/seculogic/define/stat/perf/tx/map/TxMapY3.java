package com.quavilix.seculogic.define.stat.perf.tx.map;

import org.apache.log4j.Logger;

/**
 * TxMap의 Y축
 */
public class TxMapY3 {
	// logger
	static Logger logger = Logger.getLogger(TxMapY3.class);
	/**
	 * txXpos is the X column time and txYPos the Y key this cell sits under.
	 */
	public long txXpos = 0;
	public int txYPos = 0;
	
	public int txCount = 0;			// 트렌젝션 amount
	public int cntSuccess = 0;		// SUCCESS count
	public int cntFail = 0;			// FAIL count
	public int cntDetection = 0;	// detection count
	public int cntPrevention = 0;	// prevention count
	
	public TxMapY3 (long txXpos, int txYPos) {
		this.txXpos = txXpos;
		this.txYPos  = txYPos;
	}
	
	/**
	 * count 정보 누적.
	 * @param v
	 */
	public void addStat(TxMapY3 v) {
		// Adds another cell's counts into this one and leaves the position fields unchanged.
		// Unlike TxMapY2, there is no elapsed-time total to merge.
		this.cntSuccess += v.cntSuccess;
		this.cntFail += v.cntFail;
		this.cntDetection += v.cntDetection;
		this.cntPrevention += v.cntPrevention;
		this.txCount += v.txCount;
	}
	
	public int getMaxLegendPosition() {
		return 1;
	}
	
}
