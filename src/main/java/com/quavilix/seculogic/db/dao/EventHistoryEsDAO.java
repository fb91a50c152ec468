/*
 * Reads security events for a time range through EsEventSearchManager and reshapes them for
 * charts. filterquery turns events into one level entry per time slot, with a placeholder for each
 * empty slot. selectAll buckets events into 24 hourly counts per day. query and
 * getEventStatDetectionIdList return the search results unchanged. All methods are static and
 * share only the logger, so they can be called in any order.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.NumberUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.define.filter.EventFilter;
import com.quavilix.seculogic.define.filter.EventStatDetectionIdFilter;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.seculogic.manager.layer.EsEventSearchManager;
import com.quavilix.servlet.model.mapper.event.EventHourly;
import com.quavilix.servlet.model.mapper.event.EventOccur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class EventHistoryEsDAO {
	static Logger logger = Logger.getLogger(EventHistoryEsDAO.class);
	
	public static List<EventOccur> filterquery(long fromTm, long toTm, String timeId, int timeCnt, String timeV) {
		EventFilter filter = new EventFilter(fromTm, toTm);

		List<Event> alEvent = EsEventSearchManager.getEventList(filter);

		List<EventOccur> al = new ArrayList<>();

		for (Event event : alEvent) {
			// Each event's key is its trigger time formatted with the timeId pattern plus the
			// timeV suffix, so events in the same slot share one key.
			al.add(new EventOccur(TimeUtil.getDateTime(event.triggerTime, timeId) + timeV, event.triggerTime, event.eventLevel));
		}

		// The slot filling below treats a slot as occupied only when StringUtil.getNumberSuffix(n)
		// + timeV gives the same text as the key built above; if the two differ, an occupied slot
		// also gets its own NORMAL key.
		Map<String, List<EventOccur>> r = al.stream().collect(Collectors.groupingBy(EventOccur::getId));
		// fill every time slot that had no event with an empty NORMAL entry
		IntStream.range(0, timeCnt)
				.mapToObj(n -> StringUtil.getNumberSuffix(n) + timeV)
				.filter(k -> !r.containsKey(k))
				.forEach(k -> r.put(k, Arrays.asList(new EventOccur(k, 0L, "NORMAL"))));
		
		// Builds one result per key, in the map's unspecified key order rather than time order.
		// setLevel is called on it for each of the slot's entries whose isEmpty is false, so the
		// final level depends on how EventOccur.setLevel combines them.
		List<EventOccur> list = r.keySet().stream()
			.map(k -> {
				EventOccur es = new EventOccur(k);
				r.get(k).stream().filter(e -> !e.isEmpty()).forEach(e -> es.setLevel(e.getLevel()));
				return es;
			}).collect(Collectors.toList());
		
		return list;
	}

	public static List<EventHourly> selectAll(long fromTm, long toTm) {
		EventFilter filter = new EventFilter(fromTm, toTm);

		List<Event> alEvent = EsEventSearchManager.getEventList(filter);
		// Sorted with timeDescSort; groupingBy keeps this order inside each day's list, though the
		// hour counts below do not depend on it.
		List<Event> alEvent2 = alEvent.stream().sorted(EventHistoryEsDAO::timeDescSort).collect(Collectors.toList());

		List<EventHourly> eventList = new ArrayList<>();
		for (Event event : alEvent2) {
			// The day key is the trigger date as yyyy/MM/dd; the trigger time is kept so the hour
			// can be read again below.
			eventList.add(new EventHourly(TimeUtil.getDateTime(event.triggerTime, "yyyy/MM/dd"), event.triggerTime));
		}

		Map<String, List<EventHourly>> r = eventList.stream().collect(Collectors.groupingBy(EventHourly::getId));
		
		// Days come out in the map's key order, which is not sorted.
		List<EventHourly> list = r.keySet().stream().map(day -> {
				EventHourly ev = new EventHourly(day);
				
				// Pre-creates 24 buckets at count zero, keyed by StringUtil.getNumberSuffix of 0
				// to 23, so hours without events still appear.
				ev.hourList = IntStream.range(0, 24)
					.mapToObj(pos -> new EventHourly(StringUtil.getNumberSuffix(pos), 0L))
					.collect(Collectors.toMap(EventHourly::getId, v -> v));
					
				// An event is counted only if its HH-formatted hour equals a bucket key. For
				// example, three events at 09:xx on one day raise that bucket to 3 when the key
				// for 9 reads "09"; an hour matching no key is dropped.
				r.get(day).stream().filter(e -> ev.hourList.containsKey(TimeUtil.getDateTime(e.getTriggerTime(), "HH")))
				.forEach(e -> ev.hourList.get(TimeUtil.getDateTime(e.getTriggerTime(), "HH")).patternCnt++);
				
				return ev;
			}).collect(Collectors.toList());

		return list;
	}

	public static List<Event> query(long fromDate, long toDate) {
		EventFilter filter = new EventFilter(fromDate, toDate);

		List<Event> al = EsEventSearchManager.getEventList(filter);
		return al;
	}

	private static int timeDescSort(Event e1, Event e2) {
		// The true flag is passed to NumberUtil.longCompare, which decides the direction of the
		// ordering.
		return NumberUtil.longCompare(e1.triggerTime, e2.triggerTime, true);
	}
	
	public static List<StatDetectionId> getEventStatDetectionIdList(String eventMasterId, String eventId) {
		EventStatDetectionIdFilter filter = new EventStatDetectionIdFilter(eventMasterId, eventId);

		List<StatDetectionId> al = EsEventSearchManager.getEventStatDetectionIdList(filter);

		return al;
	}
}
