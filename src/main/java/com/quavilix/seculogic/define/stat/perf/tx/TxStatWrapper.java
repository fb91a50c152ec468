/*
 * Collects statistics for one filtered query over transaction records fed in one at a time. addTx
 * sends each record to a filter-keyed time map, to an all-records ranking, to a ranking for the
 * current minute and to a list of per-minute stat rows. addTxSimple updates only the time map.
 * getTxMap and getTxTimePerf read the results back.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRank;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TxStatWrapper {
	
	Logger logger = Logger.getLogger(TxStatWrapper.class);
	public TxFilter txFilter = null;
	
	public TxMapPerf txMapPerf = new TxMapPerf(); 
	public TxRank txRank = new TxRank();
	public TxRank txRankMin = new TxRank();
	
	public int txCount = 0; 

	public ArrayList<TimePerf2> alTimePerf = new ArrayList<TimePerf2>(); // 1분 간격으로 생성된다.

	private TimePerf2 currTimePerf = null; 
	
	public TxStatWrapper(TxFilter txFilter) {
		this.txFilter = txFilter;
	}
	
	public void addTxSimple(TxMap txMap) {
		txCount++;
		txMapPerf.addTx(txMap, txFilter);
	}
	
	public void addTx(TxMap txMap) {
		txCount++;
		txMapPerf.addTx(txMap, txFilter);
		
		txRank.addTx(txMap);
		// txRankMin must receive the record before addTimePerf runs, because the unique counts
		// written into the open row come from it.
		txRankMin.addTx(txMap);
		addTimePerf(txMap);
	}
	
	public Map<String, List<TxMapY2>> getTxMap() {
		
		Map<String, List<TxMapY2>> rs = new HashMap<String, List<TxMapY2>>(); 
		// The htTx values of every x bucket are joined, in the skip list's ascending time order,
		// into one list under the key result.
		rs.put("result", txMapPerf.mTxMapX.values().stream().flatMap(x -> x.htTx.values().stream()).collect(Collectors.toList()));
		
		return rs;
	}
	
	public Map<String, List<TimePerf2>> getTxTimePerf(){
		// Rows are averaged as they are read, the open last row too, and grouped by getName.
		Map<String, List<TimePerf2>> rs = alTimePerf.stream().map(TimePerf2::calcAvg).collect(Collectors.groupingBy(TimePerf2::getName));
		return rs;
	}
	
	private void addTimePerf(TxMap txMap) {
		try {
			// Rows are keyed by the minute start of collect_time, and each record is compared only
			// with the open row. Records arriving as minutes 1, 2, 1 therefore open a third row
			// for minute 1 rather than joining the first.
			long time = TimeUtil.getMinStartTime(txMap.collectTime);
			if (currTimePerf == null) {
				TimeUtil.getYYYYmmddHHmm(time);
				currTimePerf = new TimePerf2(txMap.domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, DomainStatColumnEnum.STAT_COLUMN_NAMES);
				currTimePerf.collectTime = time;
				currTimePerf.values = txMap.getDomainStatValues();
				alTimePerf.add(currTimePerf);
			}else if (currTimePerf.collectTime == time) { // 같은 분의 데이터 만
				currTimePerf.add(txMap.getDomainStatValues(), -1L, false);
			}else {
				// A record of a later minute opens a new row, and txRankMin starts again with it.
				txRankMin = new TxRank();
				// The fresh TxRank holds only this record, because the earlier addTx call put the
				// record into the instance just discarded.
				txRankMin.addTx(txMap);
				
				TimeUtil.getYYYYmmddHHmm(time);
				currTimePerf = new TimePerf2(txMap.domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, DomainStatColumnEnum.STAT_COLUMN_NAMES);
				currTimePerf.collectTime = time;
				currTimePerf.values = txMap.getDomainStatValues();
				alTimePerf.add(currTimePerf);
			}
			// The open row keeps the unique counts of its minute so far, so each row, the last one
			// too, holds them when it is read.
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_CLIENT_IP.getColumnIndex()] = txRankMin.mClientIP.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_URI.getColumnIndex()] = txRankMin.mUri.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_METHOD.getColumnIndex()] = txRankMin.mMethod.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_USER_AGENT.getColumnIndex()] = txRankMin.mUserAgent.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_BROWSER_NAME.getColumnIndex()] = txRankMin.mBrowerName.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_AP_SESSION.getColumnIndex()] = txRankMin.mApSid.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()] = txRankMin.mUserSid.size();
			currTimePerf.values[DomainStatColumnEnum.UNIQUE_USER_ID.getColumnIndex()] = txRankMin.mUserId.size();
		}catch(Exception e) {
			logger.info(e.getMessage(), e);
		}
		
	}
	
	
}
