package com.quavilix.seculogic.define.metric;

import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

/**
 * 계측 데이타를 조회 구간의 interval 단위 배열에 배치하고, 비어 있는 칸은 빈 값으로 채운다.
 */
public class MetricFiller implements Cloneable {

	static Logger logger = Logger.getLogger(MetricFiller.class);

	private long startTime, endTime; // query time
	private long dataStartTime, dataEndTime; // 데이타의 최소 시간 값과 최대 시간값
	private int realDataCount = 0; // 실제로 추가된 데이타 수

	private TimePerf2[] metrics = null;
	private long intervalMs;
	public String group = null;
	public String name = null; //metric name

	private int valueArraySize = 0;

	/**
	 * Counts both ends. For example, start 0, end 60000 and interval 10000 give (60000 + 10000) /
	 * 10000 = 7 slots.
	 */
	private int getIdxArraySize() {
		return (int) ((endTime - startTime + intervalMs) / intervalMs);
	}

	public MetricFiller(TimePerf2 first, long intervalMs, long startTime, long endTime) {
		name = first.name;
		this.intervalMs = intervalMs;

		setTime(startTime, endTime);

		// Blank slots made by fill() get the value width of the first sample.
		valueArraySize = first.values.length;

		metrics = new TimePerf2[getIdxArraySize()]; // 일단 자기 시간에 mapping 함

		// Starts at now and 0 so that the first add() sets both min and max.
		dataStartTime = new Date().getTime(); // 현재시간으로 설정
		dataEndTime = 0;
	}

	private void setTime(long startTime, long endTime) {

		// startTime의 초와 밀리초를 버려 분 단위로 맞춘다.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(startTime);
		int sec = gc.get(Calendar.SECOND);
		int ms = gc.get(Calendar.MILLISECOND);
		// For example, 12:34:56.789 becomes 12:34:00.000. endTime is left as it is, so the slot
		// count can grow by one.
		this.startTime = startTime - (sec * 1000) - ms;

		this.endTime = endTime;
	}

	/**
	 * time stamp 값을 idx로 변환
	 * 
	 * @param input
	 */
	public void add(TimePerf2 input) {

		dataStartTime = Math.min(dataStartTime, input.getCollectTime());
		dataEndTime = Math.max(dataEndTime, input.getCollectTime());

		// Collect time must not come before startTime, or the index is negative. A later sample in
		// the same slot replaces the earlier one, but both are counted.
		metrics[getPos(input.getCollectTime())] = input;

		realDataCount++;

	}

	public int getRealDataCount() {
		return realDataCount;
	}

	public TimePerf2[] getMetrics() {
		return metrics;
	}

	/**
	 * An empty array leaves the data range at now and 0. Every element must be non-null.
	 */
	public void setMetrics(TimePerf2[] metrics) {
		this.metrics = metrics;
		dataStartTime = new Date().getTime(); // 현재시간으로 설정
		dataEndTime = 0;

		if (metrics.length == 1) {
			dataStartTime = metrics[0].getCollectTime();
			dataEndTime = metrics[0].getCollectTime();
		} else if (metrics.length > 1) {

			for (TimePerf2 tvo : metrics) {
				dataStartTime = Math.min(dataStartTime, tvo.getCollectTime());
				dataEndTime = Math.max(dataEndTime, tvo.getCollectTime());

			}
		}

	}

	/**
	 * Integer division. For example, interval 60000 and time startTime + 150000 give pos 2.
	 */
	public int getPos(long time) {
		return (int) ((time - startTime) / intervalMs);
	}

	public TimePerf2 get(int pos) {
		return metrics[pos];
	}

	/**
	 * After this, no slot is null. Each blank slot carries its slot start time and this metric
	 * name.
	 */
	public void fill() {

		// 아직 채우지 못한 것을 채운다.
		IntStream.range(0, metrics.length).forEach(iter -> {
			if (Objects.isNull(metrics[iter])) {
				TimePerf2 empty = new TimePerf2(valueArraySize);
				empty.collectTime = getTime(iter);
				empty.name = name;
				metrics[iter] = empty;
			}
		});
	}

	private long getTime(int pos) {
		return startTime + (pos * this.intervalMs);
	}

}
