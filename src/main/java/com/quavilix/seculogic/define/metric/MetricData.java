package com.quavilix.seculogic.define.metric;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;
import com.google.common.base.Strings;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Queues;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Keeps the latest TimePerf for one metric name plus a bounded history of cloned samples.
 */
public class MetricData implements Cloneable{

	static Logger logger = Logger.getLogger(MetricData.class);

	final public int REAL_TIME_ARRAY_SIZE = 60 * 10; // default 600개이다.
	public TimePerf realPerfCurrent = null;
	public long lastReceivedTime = 0;
	public 	String name = null;
	public Queue<TimePerf> metricQueue = null;

	public String getName() {
		return name;
	}

	public MetricData(String name) {
		this.name = name;

		// Once full, each add drops the oldest sample, so at most REAL_TIME_ARRAY_SIZE samples are
		// held.
		metricQueue = Queues.synchronizedQueue(EvictingQueue.create(REAL_TIME_ARRAY_SIZE)); // sync wrapper가 아니면 iteration 때 위험
	}

	public MetricData(String name, boolean isTemp, int arraySize) {
		this.name = name;
		if (isTemp) {
			// Only temporary result copies use arraySize; for other copies it is ignored and the
			// 600-slot size applies.
			metricQueue = EvictingQueue.create(arraySize);
		} else {
			metricQueue = Queues.synchronizedQueue(EvictingQueue.create(REAL_TIME_ARRAY_SIZE)); // sync wrapper가 아니면 iteration 때 위험
		}

	}

	public void add(TimePerf perf) {
		this.realPerfCurrent = perf;
		lastReceivedTime = perf.getCollectTime();
		// The caller's object gets this name before cloning, and a name it already has is kept.
		if(Strings.isNullOrEmpty(perf.name))
		{
			perf.name = name;
		}

		this.metricQueue.add(perf.clone()); // 이거를 만든 이유는 TimeValue를 복사해서 가지고 있어야 하기 때문이다.
		// 복사하지 않으면 배열을 사용할때(예를들어 1초값이 3개이면 3개 배열 메모리가 필요한데 동일 메모리를 가리키게된다.
	}

	/**
	 * Stores the object itself, so callers must pass a copy.
	 */
	private void put(TimePerf perf) {
		
		if(Strings.isNullOrEmpty(perf.name))
		{
			perf.name = name;
		}
		
		this.metricQueue.add(perf); // 호출하는 쪽에서 이미 복사한 값을 넣는다.
	}

	/**
	 * Empty when the filter does not name this metric, or when any exception was thrown and
	 * logged.
	 */
	public Optional<MetricData> get(MetricFilter filter) {
		try {

			/**
			 * name 확인 없으면 null 값
			 */
			if (!filter.isContainsPrimaryName(name)) return Optional.empty();

			/**
			 * 실시간 값만
			 */
			if (filter.isNow()) return Optional.of(getRealtimeCurrentData(filter));

			/**
			 * 실시간 값 + 기간 검색값
			 */
			return Optional.of(getRealTimeRangeData(filter));
		}
		catch (Exception e) {
			logger.error(e, e);
		}
		return Optional.empty();
	}

	/**
	 * MetricFilter에서 now 인경우 그때 그때 들어온 MetricData를 리턴 한다.
	 * RealTimeData를 내부적으로 처리 하기 위해 생성한다.
	 * @param filter
	 * @return
	 */
	private MetricData getRealtimeCurrentData(MetricFilter filter) {
		MetricData tpf = new MetricData(name, true, 1);
		tpf.put(realPerfCurrent.clone()); //원본이 바뀌면 그 값이 틀려지기 때문에

		return tpf;
	}

	private MetricData getRealTimeRangeData(MetricFilter filter) {

		List<TimePerf> range;
		synchronized (metricQueue) {
			range = metricQueue.stream()
					.filter(tpv -> filter.isContainTimeRange(tpv.collectTime))
					.map(tpv ->  tpv.clone())
					.filter(tpv -> (Objects.nonNull(tpv.values)))
					.collect(Collectors.toList());
		}

		// No matching samples gives a zero-capacity queue, so the result is present but holds
		// nothing.
		MetricData tpf = new MetricData(name, true, range.size());
		range.forEach(tpv -> tpf.put(tpv));

		return tpf;
	}

}
