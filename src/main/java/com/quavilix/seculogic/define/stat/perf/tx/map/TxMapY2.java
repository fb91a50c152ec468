package com.quavilix.seculogic.define.stat.perf.tx.map;

import com.quavilix.seculogic.define.stat.perf.tx.TxMap;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 성능측정 맵 Y축 저장
 *
 */
public class TxMapY2 {
	// logger
	static Logger logger = Logger.getLogger(TxMapY2.class);
	// x축
	public long txXpos = 0;
	// Y 축
	public int txYPos = 0;
	
	// SUCCESS COUNT
	public int cntSuccess = 0;
	// FAIL 카운트
	public int cntFail = 0;
	// 디텍션 카운트
	public int cntDetection = 0;
	// 예방 카운트
	public int cntPrevention = 0;
	// 트렌젝션 amount
	public int txCount = 0;
	
    // 응답속도 SUM
	public long elapsedTimeTotal = 0;
	public Set<String> names = new HashSet<String>();
	
	/**
	 * 생성자
	 * @param txXpos
	 * @param txYPos
	 */
	public TxMapY2 (long txXpos, int txYPos) {
		this.txXpos = txXpos;
		this.txYPos  = txYPos;
	}
	
	/**
	 * txMap add
	 * @param tx
	 */
	public void addTx(TxMap tx) {
		// names collects each distinct domain name that fell into this cell.
		if (!names.contains(tx.getDomainName())) {
			names.add(tx.getDomainName());
		}
		txCount++;
		// Every tx counts as either success or fail, so for cells filled only by addTx, getSize
		// equals txCount.
		if( tx.isSuccess ) cntSuccess += 1;
		else cntFail += 1;
		if( tx.isDetection ) cntDetection += 1;
		if( tx.isPrevention ) cntPrevention += 1;
		elapsedTimeTotal += tx.elapsedTime;
		tx.getTxMapValues();
	}
	/**
	 * 값 누적
	 * @param v
	 */
	public void addStat(TxMapY2 v) {
		// Merges another cell's counts and elapsed total into this one. names is not merged, and
		// this cell keeps its own txXpos and txYPos.
		this.cntSuccess +=v.cntSuccess;
		this.cntFail += v.cntFail;
		this.cntDetection += v.cntDetection;
		this.cntPrevention += v.cntPrevention;
		this.elapsedTimeTotal += v.elapsedTimeTotal;
		this.txCount += v.txCount;
	}
	
	public int getMaxLegendPosition() {
		return 1;
	}

	public String getMaxLegendColor() {
		return null;
	}
	/**
	 * 사이즈 값 
	 * @return
	 */
	public int getSize() {
		return cntSuccess + cntFail;
	}
	
}
