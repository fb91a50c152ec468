/*
 * Accumulates time-bucketed statistics for one named domain in a float array. Slot 0 counts the
 * merged samples, and every other slot follows a ColumnInfo whose stat type decides how samples
 * combine. A column-list constructor sizes the array, then add or addTx merges incoming value
 * arrays: the first sample seeds the columns, and later ones take a min, max or sum or recompute a
 * ratio. calcAvg and calcGroupAvg build a fresh instance with averaged and re-derived columns, and
 * getMapData flattens selected slots into a named map. Since values and lColumnInfo are shared
 * state, values must be allocated before any add or count read.
 */
package com.quavilix.seculogic.define.stat.perf.stat;

import com.quavilix.common.util.TimeBucketUtils;
import com.quavilix.seculogic.define.metric.RealOrStat;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 시간별(초) 누적 통계 자료 (domain, service 등 메소드 호출/Tx 관련)
 */
public class TimePerf2 implements Comparable<TimePerf2>, Cloneable {
	static Logger logger = Logger.getLogger(TimePerf2.class);
	private RealOrStat dataType = RealOrStat.STATISTICS;
	public Map<String, Object> map = null;
	public String group = null;
	public String tooltip = null;
	public int eventLevel = -1;

	public String name = null;
	public String agentIds = null;
	/**
	 * Stays -1 until add receives a positive receive time, and each later positive time overwrites
	 * it.
	 */
	public long lastReceiveTime = -1;
	/**
	 * Defaults to construction time; compareTo orders instances by it alone, and
	 * getDomainMetricDocId prefixes it to the name.
	 */
	public long collectTime = System.currentTimeMillis();
	
	public List<ColumnInfo> lColumnInfo = null;
	public String statNames = null;
	/**
	 * Slot 0 holds the merged sample count, and other slots are addressed by
	 * ColumnInfo.columnIndex. The calc methods read lColumnInfo by position, so list position and
	 * columnIndex must agree.
	 */
	public float[] values = null;
	/**
	 * Set on this source instance, not on the result, once calcAvg or calcGroupAvg gets past its
	 * early return.
	 */
	public boolean isCalcAvg = false;
	
	public long getCollectTime() {
		return collectTime;
	}
	
	//col: 0
	public int getCollectCount() {
		// The float count is truncated to int.
		return (int) values[0];
	}

	public void addCollectCount() {
		values[0] += 1;
	}

	//카운트를 1로 재설정
	public void addCollectCount(boolean beforeReset) {
		// The flag is ignored, and the count is simply forced to 1.
		values[0] = 1;
	}
	
	public TimePerf2() {
	}
	
	/**
	 * Allocates values without a column list, so add cannot run on such an instance because add
	 * iterates lColumnInfo.
	 */
	public TimePerf2(int valueArraySize) {
		values = new float[valueArraySize];
	}

	public TimePerf2(String name, List<ColumnInfo> lColumnInfo, String statNames) {
		this(name, lColumnInfo, statNames, -1L);
	}
	
	public TimePerf2(String name, List<ColumnInfo> lColumnInfo, String statNames, long initTime) {
		this.name = name;
		this.lColumnInfo = lColumnInfo;
		this.statNames = statNames;
		// Only a non-negative initTime overrides the time; -1 keeps the construction time set by
		// the field initializer.
		if (initTime > -1) {
			this.collectTime = initTime;
		}
		init();
	}
	
	public void clearValues() {
		Arrays.fill(values, 0F);
		values[0]=0F;
	}
	
	/**
	 * Copies only the time and the name, leaving values, columns and count as they are.
	 */
	public void copy(TimePerf2 tp) {
		this.collectTime = tp.collectTime;
		this.name = tp.name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getKey() {
		return name;
	}
	
	public TimePerf2 getNewEmptyInstance() {
		// The new instance gets a zeroed array of the same width, but its collectTime is the
		// current time, so callers needing the source time must set it, as both calc methods do.
		TimePerf2 tp = new TimePerf2(this.name, this.lColumnInfo, this.statNames);
		return tp;
	}
	
	/**
	 * Concatenates without a separator, so collectTime 1000 and name "web" give "1000web".
	 */
	public String getDomainMetricDocId() {
		return collectTime + name;
	}
	
	protected void init() {
		this.values = new float[lColumnInfo.size()];
	}

	public void addTx(Tx tx) {
		add(tx.getDomainStatValues(), tx.lastReceiveTime, true);
	}
	
	public void add(float[] srcValue) {
		add(srcValue, -1, true);
	}
	
	public void add(float[] srcValue, long lastReceiveTime, boolean isRealTime) {
		int idx = 0;
		//수집 건수가 0이면 처리하지 않음
		if (srcValue[0] == 0) {
			return;
		}
		if (lastReceiveTime > 0) {
			this.lastReceiveTime = lastReceiveTime;
		}
		// On the first merged sample, every column is seeded straight from the source instead of
		// being combined with the zeroed array, which would otherwise keep MIN at 0.
		if (getCollectCount() == 0) {
			for (ColumnInfo ci : lColumnInfo) {
				idx = ci.columnIndex;
				// The count rises by one per merged array whatever count the source carries, so a
				// source reporting 3 still adds 1.
				if (idx == 0) {//항상 0번 count 컬럼은 count 처리
					this.addCollectCount();
					continue;
				}
				switch (ci.columnStatType) {
				case MIN:
				case MAX:
				case MIN2:
				case MAX2:
					// Real-time sources hold the raw measure at the column's first reference
					// index, while statistic sources already hold it in the same slot.
					values[idx] = isRealTime ? srcValue[ci.refIndex[0]] : srcValue[idx];
					break;
				case AVG:
				case AVG2:
				case SUM:
				case TOTAL:

					try {
						this.values[idx] = srcValue[idx];
					} catch (Exception e) {
						logger.info("this.values=" + this.values + ", srcValue[idx]=" + srcValue);
						logger.info(this.values.length+","+srcValue.length);
						throw e;
					}
					break;
				case FREE:
					// FREE and UTIL are derived from two source slots. UTIL is a percentage, so 30
					// over 120 gives 25, and a zero divisor yields 0 instead of dividing.
					values[idx] = srcValue[ci.refIndex[0]] - srcValue[ci.refIndex[1]];
					break;
				case UTIL:
					if (srcValue[ci.refIndex[1]] == 0) {
						values[idx] = 0F;
					} else {
						values[idx] = srcValue[ci.refIndex[0]] / srcValue[ci.refIndex[1]] * 100;
					}
					break;
				default:
					break;
				}
			}
		} else {
			for (ColumnInfo ci : lColumnInfo) {
				idx = ci.columnIndex;
				if (idx == 0) {//항상 0번 count 컬럼은 count 처리
					this.addCollectCount();
					continue;
				}
				switch (ci.columnStatType) {
				case MIN:
				case MIN2:
					float minVal = isRealTime ? srcValue[ci.refIndex[0]] : srcValue[idx];//stat은 계산된 min 값이니, 현 value값과 비교하는것이 맞음
					// Zero or negative readings count as absent: a positive value replaces an
					// unset 0, and only two positive values are compared, so the min of 5 and 0
					// stays 5.
					if (values[idx] > 0 && minVal > 0) {
						values[idx] = Math.min(values[idx], minVal);
					} else if (values[idx] == 0 && minVal > 0) {
						values[idx] = minVal;
					}
					break;
				case MAX:
				case MAX2:
					values[idx] = Math.max(values[idx], isRealTime ? srcValue[ci.refIndex[0]] : srcValue[idx]);
					break;
				case AVG:
				case AVG2:
				case SUM:
					try {
						// AVG columns are summed here and divided by the count later in calcAvg or
						// calcGroupAvg.
						values[idx] += srcValue[idx];
					} catch (Exception e) {
						logger.info("this.values=" + this.values + ", srcValue[idx]=" + srcValue);
						throw e;
					}
					break;
				case TOTAL:
					// TOTAL keeps the largest value seen instead of summing.
					values[idx] = Math.max(values[idx], srcValue[idx]);
					break;
				case FREE:
					// FREE and UTIL reflect only the latest source, not an aggregate.
					values[idx] = srcValue[ci.refIndex[0]] - srcValue[ci.refIndex[1]];
					break;
				case UTIL:
					if (srcValue[ci.refIndex[1]] == 0) {
						values[idx] = 0F;
					} else {
						values[idx] = srcValue[ci.refIndex[0]] / srcValue[ci.refIndex[1]] * 100;
					}
					break;
				default:
					break;
				}

				// Only this merge branch replaces NaN or infinite results with 0; the seeding
				// branch keeps them as computed.
				if (Float.isNaN(values[idx]) || Float.isInfinite(values[idx])) {
					logger.warn(" / Infinity value warning / " + name + "/ ," + values[idx] + "," + ci.columnName);
					values[idx] = 0.F;//무한값인 경우 0으로치환
				}

			}
		}
	}

	/**
	 * When timeGroup is set, MIN2, MAX2, AVG2, TOTAL, FREE and unlisted column types are also
	 * divided by the count. With count 4 and an AVG2 sum of 200, the result is 50 when timeGroup
	 * is true and 200 when false.
	 */
	public TimePerf2 calcGroupAvg(boolean timeGroup) {
		TimePerf2 calcedTimePerf = this.getNewEmptyInstance();
		calcedTimePerf.collectTime = this.collectTime;
		calcedTimePerf.lastReceiveTime = this.lastReceiveTime;
		// With fewer than two samples this very instance is returned instead of the new one, and
		// isCalcAvg is left unchanged.
		if (getCollectCount() < 2)
			return this;
		ColumnInfo ci = null;
		isCalcAvg = true;
		try {

			for (int i = 0; i < values.length; i++) {
				if (i == 0) //count
					calcedTimePerf.values[i] = values[i];
				else {
					ci = lColumnInfo.get(i);
					switch (ci.columnStatType) {
					case MIN:
					case MAX:
					case SUM:
						calcedTimePerf.values[i] = values[i];
						break;
					case MIN2:
					case MAX2:
					case AVG2:
					case TOTAL:
						calcedTimePerf.values[i] = values[i];
						if (timeGroup)
							calcedTimePerf.values[i] /= getCollectCount();
						break;
					case AVG:
						calcedTimePerf.values[i] = values[i] / getCollectCount();
						break;
					case FREE:
						// Reads result slots that are already computed, so the referenced columns
						// must come before this one in index order; otherwise they are still 0.
						calcedTimePerf.values[i] = calcedTimePerf.values[ci.refIndex[0]] - calcedTimePerf.values[ci.refIndex[1]];
						if (timeGroup)
							calcedTimePerf.values[i] /= getCollectCount();
						break;
					case UTIL:
						// The zero check reads this instance's raw divisor, while the percentage
						// is taken from the result's slots.
						if (values[ci.refIndex[1]] == 0) {
							calcedTimePerf.values[i] = 0F;
						} else {
							calcedTimePerf.values[i] = calcedTimePerf.values[ci.refIndex[0]] / calcedTimePerf.values[ci.refIndex[1]] * 100;
						}
						break;
					default:
						calcedTimePerf.values[i] = values[i];
						if (timeGroup)
							calcedTimePerf.values[i] /= getCollectCount();
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a reference index out of range, is logged, and the partly
			// filled result is returned.
			logger.warn("calcAvg error name=" + name, e);
		}
		return calcedTimePerf;
	}

	public TimePerf2 calcAvg() {
		return calcAvg(collectTime);
	}

	/**
	 * Builds a new instance stamped with collectTm. AVG and AVG2 become sum over count, so 300
	 * over 3 samples gives 100; other columns are copied, and FREE and UTIL are recomputed from
	 * the result's slots.
	 */
	public TimePerf2 calcAvg(long collectTm) {
		TimePerf2 calcTp = this.getNewEmptyInstance();
		calcTp.collectTime = collectTm;
		calcTp.lastReceiveTime = this.lastReceiveTime;
		// An empty instance yields a zeroed result that still carries the requested time and the
		// last receive time.
		if (getCollectCount() == 0) return calcTp;
		ColumnInfo ci = null;
		isCalcAvg = true;
		try {

			for (int i = 0; i < values.length; i++) {
				if (i == 0) //count
					calcTp.values[i] = values[i];
				else {
					ci = lColumnInfo.get(i);
					switch (ci.columnStatType) {
					case MIN:
					case MAX:
					case MIN2:
					case MAX2:
					case SUM:
					case TOTAL:
						calcTp.values[i] = values[i];
						break;
					case AVG:
					case AVG2:
						calcTp.values[i] = values[i] / getCollectCount();
						break;
					case FREE:
						calcTp.values[i] = calcTp.values[ci.refIndex[0]] - calcTp.values[ci.refIndex[1]];
						break;
					case UTIL:
						if (values[ci.refIndex[1]] == 0) {
							calcTp.values[i] = 0F;
						} else {
							calcTp.values[i] = calcTp.values[ci.refIndex[0]] / calcTp.values[ci.refIndex[1]] * 100;
						}
						break;
					default:
						calcTp.values[i] = values[i];
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.warn("calcAvg error name=" + name, e);
		}
		return calcTp;
	}

	public boolean isValueEmpty() {
		return (getCollectCount() == 0);
	}
	
	@Override
	public int compareTo(final TimePerf2 o) {
		// Compares collection time only, so two instances with different names and the same time
		// compare as equal.
		return Long.compare(collectTime, o.collectTime);
	}

	@Override
	public TimePerf2 clone() {
		TimePerf2 vo = null;
		try {
			vo = (TimePerf2) super.clone();
			// super.clone copies fields shallowly; the values array is cloned so merges on the
			// copy leave the original alone, but lColumnInfo and map stay shared.
			if (values != null) {
				vo.values = values.clone();
			}
		} catch (CloneNotSupportedException e) {
			logger.warn(e.getMessage(), e);
		}
		return vo;
	}
	
	/**
	 * Reads each slot at its DomainStatColumnEnum index, so values must be wider than the largest
	 * of those indices.
	 */
	public Map<String, Object> getMapData() {
		HashMap<String, Object> hm = new HashMap<>();
		// Colons in the name become underscores, so "a:b" becomes "a_b".
		hm.put("domain_name", this.name.replace(":", "_"));
		// The bucketed time feeds timestamp as a Date and collect_time as milliseconds, and the
		// field itself is not changed.
		long collectTime = TimeBucketUtils.INSTANCE.getSecondTimeBucket(this.collectTime);
		hm.put("timestamp", new Date(collectTime));		
		hm.put("collect_time", collectTime);
		
		hm.put("calls", values[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()]);
		
		hm.put("success", values[DomainStatColumnEnum.SUCCESS.getColumnIndex()]);
		
		hm.put("fail", values[DomainStatColumnEnum.FAIL.getColumnIndex()]);
		
		hm.put("tps", values[DomainStatColumnEnum.TPS.getColumnIndex()]);
		
		hm.put("detection", values[DomainStatColumnEnum.DETECTIONS.getColumnIndex()]);
		
		hm.put("prevention", values[DomainStatColumnEnum.PREVENTIONS.getColumnIndex()]);

		hm.put("elapsed_time", values[DomainStatColumnEnum.RESPONSE_TIME_AVG.getColumnIndex()]);
		
		hm.put("unique_agent_id", values[DomainStatColumnEnum.UNIQUE_AGENT.getColumnIndex()]);
		
		hm.put("unique_ap_sid", values[DomainStatColumnEnum.UNIQUE_AP_SESSION.getColumnIndex()]);
		
		hm.put("unique_user_sid", values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()]);
		
		hm.put("unique_user_id", values[DomainStatColumnEnum.UNIQUE_USER_ID.getColumnIndex()]);
		hm.put("unique_client_ip", values[DomainStatColumnEnum.UNIQUE_CLIENT_IP.getColumnIndex()]);
		hm.put("unique_uri", values[DomainStatColumnEnum.UNIQUE_URI.getColumnIndex()]);
		hm.put("unique_method", values[DomainStatColumnEnum.UNIQUE_METHOD.getColumnIndex()]);
		hm.put("unique_user_agent", values[DomainStatColumnEnum.UNIQUE_USER_AGENT.getColumnIndex()]);
		hm.put("unique_country", values[DomainStatColumnEnum.UNIQUE_COUNTRY.getColumnIndex()]);
		hm.put("unique_browser_name", values[DomainStatColumnEnum.UNIQUE_BROWSER_NAME.getColumnIndex()]);
		hm.put("unique_os_name", values[DomainStatColumnEnum.UNIQUE_OS_NAME.getColumnIndex()]);		
		
		hm.put("sql_executions", values[DomainStatColumnEnum.SQL_EXECUTIONS.getColumnIndex()]);
		hm.put("select_rows", values[DomainStatColumnEnum.SELECT_ROWS.getColumnIndex()]);
		hm.put("update_rows", values[DomainStatColumnEnum.UPDATE_ROWS.getColumnIndex()]);
		hm.put("new_ap_sid", values[DomainStatColumnEnum.NEW_AP_SID.getColumnIndex()]);
		hm.put("new_user_sid", values[DomainStatColumnEnum.NEW_USER_SID.getColumnIndex()]);
		hm.put("ai_score", values[DomainStatColumnEnum.AI_SCORE.getColumnIndex()]);
		hm.put("ai_predict", values[DomainStatColumnEnum.AI_PREDICT.getColumnIndex()]);
		
		return hm;
	}
	
	/**
	 * Restores only the name and the time, so values and lColumnInfo stay null and must be set
	 * before add or any count read.
	 */
	public static TimePerf2 mapToTimePerf(Map<String, Object> map) {
		TimePerf2 timePerf2 = new TimePerf2();
		timePerf2.setMapData(map);
		return timePerf2;
	}
	
	public void setMapData(Map<String, Object> map) {		
		this.name = (String) map.get("domain_name");
		// collect_time must be a Long: another boxed type fails the cast, and a missing key fails
		// on unboxing.
		this.collectTime = (Long) map.get("collect_time");
		logger.info("this.name="+this.name);
	}

	@Override
	public String toString() {
		return "TimePerf2{" +
				"group='" + group + '\'' +
				", name='" + name + '\'' +
				", collectTime=" + collectTime +
				'}';
	}
}
