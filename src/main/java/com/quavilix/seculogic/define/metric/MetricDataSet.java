/*
 * Groups incoming TimePerf samples by their name into one MetricData per name, and answers a
 * filter query by asking every MetricData for its filtered copy and collecting only the present
 * results into a new sorted map keyed by name.
 */
package com.quavilix.seculogic.define.metric;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class MetricDataSet {

	static Logger logger = Logger.getLogger(MetricDataSet.class);

	private String metricId = null; // RT, style에 대한 Key는 일단 support하지 않는다.
	/**
	 * A sorted concurrent map, so adds and queries from different threads need no outside lock and
	 * query results come out in name order.
	 */
	private Map<String, MetricData> tmName = new ConcurrentSkipListMap<String, MetricData>();

	public MetricDataSet(String metricId) {
		this.metricId = metricId;
	}

	public void add(TimePerf tpv) {
		MetricData metricData = tmName.get(tpv.name);
		// Get, then putIfAbsent: if two threads add the first sample for one name at once, both
		// build a MetricData but only one is stored, and the other thread switches to the stored
		// one so its sample is not lost in a discarded instance.
		if (metricData == null) {
			metricData = new MetricData(tpv.name);
			MetricData existing = tmName.putIfAbsent(metricData.name, metricData);
			if (existing != null) {
				metricData = existing;
			}
		}

		metricData.add(tpv);
	}

	public void remove(String name) {
		tmName.remove(name);
	}

	public Map<String, MetricData> get(MetricFilter filter)
	{
		// Each key is the name of the returned copy, which MetricData builds with its own name, so
		// keys match those in tmName.
		Map<String, MetricData> result = tmName.values().stream()
				.map(tpw -> tpw.get(filter))
				.filter(Optional::isPresent) // present 된것만
				.map(op -> op.get()) // Optional 벗기고 내부값(MetricData)
				.collect(Collectors.toConcurrentMap(wrapper -> wrapper.name, wrapper -> wrapper, (key, value) -> value, ConcurrentSkipListMap::new)); // Map으로 변환

			return result;
	
	}

}
