/*
 * Accumulates per-column performance statistics for one keyed time slot, with the column layout
 * taken from a list of ColumnInfo and column 0 holding how many inputs were gathered. Construction
 * sizes the values array from that list. add and addTx then fold each input row into it by each
 * column's stat type: the first input seeds the values and later inputs merge into them. calcAvg
 * and calcGroupAvg read the accumulated array without changing it and return a new instance
 * holding averages and derived ratios. Instances sort by collectTime.
 */
package com.quavilix.seculogic.define.stat.perf.stat;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.metric.RealOrStat;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.metric.ColumnInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

public class TimePerf implements Comparable<TimePerf>,Cloneable{
	static Logger logger = Logger.getLogger(TimePerf.class);
	
	private RealOrStat dataType=RealOrStat.STATISTICS;   // 통계일때만 : RealOrStat.STATISTICS
	public String group=null;
	public String tooltip=null;
	public int eventLevel=-1;
	
	public String name=null;  // TimePerf를 구분하는 key name입니다. ex: 일반 :tx , statistics: statType 등

	public String agentIds=null; //symbol list. 3|4..
	public long lastReceiveTime=-1;	
	
	
	/**
	 * Defaults to the creation time; the four-argument constructor replaces it when initTime is
	 * above -1.
	 */
	public long collectTime=System.currentTimeMillis();
	public List<ColumnInfo> lColumnInfo=null;
	public String statNames=null;
	/**
	 * Indexed by ColumnInfo.columnIndex; slot 0 is the collect count, so most methods here need
	 * init() to have run first.
	 */
	public float[] values=null;
	
	public long getCollectTime() {
		return collectTime;
	}
	
	//각각의 실제 데이터가 몇개인가?
	public int getCollectCount() {
		// The count is stored as a float in slot 0 and truncated here.
		return (int)values[0];
	}
	
	public void addCollectCount() {
		values[0]+=1;
	}
	
	/**
	 * Sets the count to 1 whatever the flag is.
	 */
	public void addCollectCount(boolean beforeReset) {
		values[0]=1;
	}
	
	public TimePerf(String name,List<ColumnInfo> lColumnInfo,String statNames) {
		this(name,lColumnInfo,statNames,-1);
	}
	
	public TimePerf(int metricCode, String name, RealOrStat realtime) {
	}

	//-1 이면 system current time
	public TimePerf(String name,List<ColumnInfo> lColumnInfo,String statNames,long initTime) {
		this.name=name;
		this.lColumnInfo=lColumnInfo;
		this.statNames=statNames;
		if (initTime>-1) collectTime=initTime;
		init();
	}

	/**
	 * Zeroing every slot also zeroes the count, so the next add takes the first-input path again.
	 */
	public void clearValues() {
		Arrays.fill(values, 0f);
		values[0]=0;
	}
	
	/**
	 * Copies only the time and key; values, columns and lastReceiveTime stay as they are.
	 */
	public void copy(TimePerf tp) {
		collectTime=tp.collectTime;
		name=tp.name;
	}
	
	public String getKey() {
		return name;
	}
	
	/**
	 * Shares the same column list but gets a fresh zeroed array and the current time as
	 * collectTime.
	 */
	public  TimePerf  getNewEmptyInstance() {
		TimePerf tp=new TimePerf(name,lColumnInfo,statNames);
		return tp;
	}
	
	/**
	 * The array length follows the column list size, so a column's columnIndex must stay below
	 * that size.
	 */
	protected void init() {
		values=new float[lColumnInfo.size()];
	}

	public void addTx(Tx tx) {
		add(tx.getDomainStatValues(), tx.lastReceiveTime,true);
	}
	public void add(float[] srcValue) {
		add(srcValue, -1,true);
	}
	//입력값을 column별 stat type에 따라 누적한다.
	public void add(float[] srcValue,long lastReceiveTime,boolean isRealTime) {
		int idx=0;
		// A source row with a zero count in slot 0 is ignored entirely.
		if (srcValue[0] == 0) return;
		if (lastReceiveTime>0) this.lastReceiveTime=lastReceiveTime;
		if (getCollectCount() == 0){ //첫 입력. default value set
			for (ColumnInfo ci:lColumnInfo){
				idx=ci.columnIndex;
				if (idx == 0){
					addCollectCount();
					continue;
				}
				switch (ci.columnStatType){
				// With realtime input, min and max read the source column named by refIndex[0];
				// otherwise they read the same index.
				case MIN:				
				case MAX:
				case MIN2:				
				case MAX2:
					values[idx]=isRealTime
							?srcValue[ci.refIndex[0]]
							:srcValue[idx];
					break;
				case AVG:			
				case AVG2:
				case SUM:
				case TOTAL:
					try{
					values[idx]=srcValue[idx];
					}catch(Exception e) {
						logger.info("this.values="+this.values+", srcValue[idx]="+srcValue);
						logger.info(values.length+","+srcValue.length);
						throw e;
					}
					break;
				case FREE:
					values[idx] = srcValue[ci.refIndex[0]] - srcValue[ci.refIndex[1]];
					break;
				// Percentage of two source columns, e.g. refs holding 30 and 120 give 25.
				case UTIL:
					if (srcValue[ci.refIndex[1]]==0){
						values[idx]=0;
					}else{
						values[idx]= srcValue[ci.refIndex[0]] /srcValue[ci.refIndex[1]] * 100f;
					}
					break;
				}//case			
			}// for values.idx		
		}else{
			for (ColumnInfo ci:lColumnInfo){
				idx=ci.columnIndex;
				// The column with index 0 raises the count by one per input rather than copying
				// the source count.
				if (idx == 0) { addCollectCount(); continue; }  //column 0입력된것으로 계산.
				switch (ci.columnStatType){
				case MIN:
				case MIN2:
					float minVal=isRealTime
							  ?srcValue[ci.refIndex[0]]
							  :srcValue[idx];
					
					// Zeros are treated as "no value": stored 0 with input 5 gives 5, while stored
					// 3 with input 0 stays 3.
					if (this.values[idx]>0 && minVal>0){
					    this.values[idx]=Math.min(this.values[idx], minVal);
					} else if (this.values[idx]==0 && minVal >0){
						this.values[idx]=minVal;
					}
					break;
				case MAX:				
				case MAX2:
					this.values[idx]=Math.max(this.values[idx],
							isRealTime
							?srcValue[ci.refIndex[0]]
									:srcValue[idx]);					
					break;
				case AVG:
				case AVG2:
				case SUM:
					try{
						this.values[idx]=this.values[idx]+srcValue[idx];	
					}catch(Exception e){ logger.info("this.values="+this.values+", srcValue[idx]="+srcValue);
					throw e;}
					break;					
				// TOTAL keeps the largest value seen instead of summing.
				case TOTAL:
					this.values[idx]=Math.max(this.values[idx],srcValue[idx]);
					break;					
				// FREE and UTIL are recomputed from the latest input only and are not accumulated.
				case FREE:
					values[idx] = srcValue[ci.refIndex[0]] - srcValue[ci.refIndex[1]];
					break;
				case UTIL:
					if (srcValue[ci.refIndex[1]]==0){
						values[idx]=0;
					}else{
						values[idx]= srcValue[ci.refIndex[0]] /srcValue[ci.refIndex[1]] * 100f;
					}
					break;
				}//case			
				// Only this merge path resets NaN or infinite results to 0; the first-input path
				// keeps them.
				if (Float.isNaN(this.values[idx]) || Float.isInfinite(this.values[idx]))
				{
					logger.warn(" / Infinity value warning / "+name+ "/ ,"+this.values[idx]+","+ci.columnName);
					this.values[idx]=0f;
				}
			}// for values
		}		
	}
	
	//timeGroup이면 MIN2, MAX2, AVG2, TOTAL, FREE 등도 수집 카운트로 나눈다.
	public TimePerf calcGroupAvg(boolean timeGroup) {
		TimePerf calcedTimePerf=this.getNewEmptyInstance();
		calcedTimePerf.collectTime=this.collectTime;
		calcedTimePerf.lastReceiveTime=lastReceiveTime;
		// With fewer than two inputs, this instance itself is returned and the prepared copy is
		// discarded.
		if (getCollectCount() <2) return this;
		ColumnInfo ci=null;
		//avg는 전체 인원카운트로 나누는 것이 맞는것임.
		try {
			for (int i=0;i<values.length;i++){
				if (i==0) calcedTimePerf.values[i]=values[i]; //첫번째는 카운트이다. 그대로 표시하는 것이 맞다.
				else {
					// Assumes the list position equals the column index.
					ci=lColumnInfo.get(i);
					switch (ci.columnStatType){
					case MIN:
					case MAX:
					case SUM:
						calcedTimePerf.values[i]=values[i];
						break;
					case MIN2:					
					case MAX2:
					case AVG2:
					case TOTAL:
						 calcedTimePerf.values[i]=values[i];
						 // With timeGroup, these columns become per-input averages, e.g. a TOTAL
						 // of 90 over 3 inputs gives 30.
						 if (timeGroup) calcedTimePerf.values[i]/=(float)this.getCollectCount();
						 break;
					case AVG:
						calcedTimePerf.values[i]=values[i]/(float)this.getCollectCount();
						break;																
					case FREE:
						// Reads the copy, so it sees computed values only for referenced columns
						// with a lower index than i; higher ones are still 0.
						calcedTimePerf.values[i] = calcedTimePerf.values[ci.refIndex[0]] - calcedTimePerf.values[ci.refIndex[1]];
						if (timeGroup) calcedTimePerf.values[i]/=(float)this.getCollectCount();
						break;
					case UTIL:
						// The zero check uses the accumulated denominator, but the division uses
						// the already-computed copy.
						if (values[ci.refIndex[1]]==0){
							calcedTimePerf.values[i]=0;
						}else{
							calcedTimePerf.values[i]= calcedTimePerf.values[ci.refIndex[0]] /calcedTimePerf.values[ci.refIndex[1]] * 100f;
						}
						break;
					default:		
						calcedTimePerf.values[i]=values[i];
						if (timeGroup) calcedTimePerf.values[i]/=(float)this.getCollectCount();
						break;
					}
				}// i>0
			} //for
		} catch (Exception e) {
			logger.warn("calcAvg error name="+name, e);
		}
		return calcedTimePerf;
	}
	
	public TimePerf calcAvg() {
		return  calcAvg(this.collectTime);
	}
	
	public TimePerf calcAvg(long collectTm) {
		TimePerf calcTp=this.getNewEmptyInstance();
		calcTp.collectTime=collectTm;
		calcTp.lastReceiveTime=lastReceiveTime;
		// An empty source yields a zeroed copy carrying the requested time.
		if (getCollectCount() == 0) return calcTp;
		ColumnInfo ci=null;
		try {
			for (int i=0;i<values.length;i++){
				if (i==0) calcTp.values[i]=values[i];
				else {
					ci=lColumnInfo.get(i);
					switch (ci.columnStatType){
					case MIN:
					case MAX:
					case MIN2:					
					case MAX2:
					case SUM:
					case TOTAL:
						calcTp.values[i]=values[i];
						break;
					case AVG:
					case AVG2:
						// Sums become means, e.g. a sum of 20 over a count of 4 gives 5.
						calcTp.values[i]=values[i]/getCollectCount();
						break;
					case FREE:
						calcTp.values[i] = calcTp.values[ci.refIndex[0]] - calcTp.values[ci.refIndex[1]];
						break;
					case UTIL:
						if (values[ci.refIndex[1]]==0){
							calcTp.values[i]=0;
						}else{
							calcTp.values[i]= calcTp.values[ci.refIndex[0]] /calcTp.values[ci.refIndex[1]] * 100f;
						}
						break;
					default:		
						calcTp.values[i]=values[i];
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.warn("calcAvg error name="+name, e);
		}
		return calcTp;
	}
	
	public boolean isValueEmpty(){
		return getCollectCount()==0;
	}

	@Override
	public int compareTo(TimePerf o) {
		// Ordering uses collectTime only, so distinct keys with the same time compare as equal.
		return Long.compare(collectTime, o.collectTime);
		
	}
	
	@Override
	public TimePerf clone()  {
		TimePerf vo=null;
		try {
			// Object.clone copies fields shallowly, so the clone shares the values array and
			// column list with this instance.
			vo=(TimePerf)super.clone();
		} catch (CloneNotSupportedException e) {
			logger.warn(e.getMessage(), e);
		}
		return vo;
	}
	
	private byte[] toRowKey() {
		try {
		    // Joins the name with a nanosecond timestamp, then puts a random lowercase letter in
		    // front of the text id built from it; any exception yields null.
		    String key= Stream.of(name,System.nanoTime()).map(Objects::toString).collect(Collectors.joining(","));
		    key=(char)(Math.random()*26+'a')+StringUtil.getTextId(key);
			return Bytes.toBytes(key);
		}catch(Exception e) {
			return null;
		}
	}
}
