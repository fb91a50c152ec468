/*
 * Tracks one ongoing or finished detection for a single detection id: its hit and prevention
 * counts, its start, last-hit and end times, and its end reason. hit and end update it while the
 * event runs, and isExpired and getExpireLeftSec measure the prevention time from triggerTime.
 * getMapData and mapStatDetectionId convert it to and from a keyed map for storage, and the two
 * XML methods render it as a grid row for current or past events.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatDetectionId {
	static Logger logger = Logger.getLogger(StatDetectionId.class);

	public long triggerTime = System.currentTimeMillis();
	public long lastHitTime = System.currentTimeMillis();
	/**
	 * 0 means the event has not ended; getMapData leaves end_time out in that case.
	 */
	public long endTime = 0;

	public String identificationType;/* IP, service name, metod name... */
	public String eventMasterId;
	public String eventId;
	public String detectionId;

	public int detectionCount = 0;
	public int preventionCount = 0;

	public String clientIp;
	public String eventEndReason = null;
	/**
	 * Minutes; it stays -1 unless set by the constructor or restored from a map.
	 */
	public int preventionTime = -1;

	public StatDetectionId() {
	}

	public StatDetectionId(String eventMasterId, String eventId, String detectionId, String identificationType,
			String clientIp, int preventionTime) {
		this.eventMasterId = eventMasterId;
		this.eventId = eventId;
		this.detectionId = detectionId;
		this.identificationType = identificationType;
		this.clientIp = clientIp;
		this.preventionTime = preventionTime;
	}

	/**
	 * Every hit counts as a detection, and only prevented hits also raise preventionCount, so
	 * through this method preventionCount never exceeds detectionCount.
	 */
	public void hit(boolean isPrevention) {
		this.detectionCount++;
		if (isPrevention) {
			this.preventionCount++;
		}
		this.lastHitTime = System.currentTimeMillis();
	}

	public void end(String reason) {
		this.endTime = System.currentTimeMillis();
		this.eventEndReason = reason;
	}

	/**
	 * Uses the preventionTime argument, not the field, and counts whole minutes: with
	 * preventionTime 10, 9 min 59 s after triggerTime gives 9 and false, while 10 min gives true.
	 */
	public boolean isExpired(long currTime, int preventionTime) {
		// 이벤트 시작 시간으로 부터 차단 시간을 초과하였는지 여부를 판단한다.
		return timeDiffMin(currTime) >= preventionTime;
	}

	private int timeDiffMin(long currTime) {
		return (int) ((currTime - this.triggerTime) / 60000);
	}

	private int timeDiffSec(long currTime) {
		return (int) ((currTime - this.triggerTime) / 1000);
	}

	/**
	 * With preventionTime 10 the limit is 600 s, so 125 s after triggerTime it returns 475; past
	 * the limit, or with a negative preventionTime, it returns 0.
	 */
	public int getExpireLeftSec(long currTime, int preventionTime) {
		// 이벤트 시작 시간으로 부터 차단 종료까지 남은 시간(초)을 구한다.
		int leftSec = preventionTime * 60 - timeDiffSec(currTime);
		if (leftSec > 0) {
			return leftSec;
		} else {
			return 0;
		}
	}

	/**
	 * Hashes the trigger time, event id and detection id, so the same detection restarted at a
	 * different time gets a new id.
	 */
	public String getId() {
		return StringUtil.getTextId(String.join("-", String.valueOf(triggerTime), eventId, detectionId));
	}

	/**
	 * end_time and end_reason are added only when set; id is derived and is not read back by
	 * mapStatDetectionId, which rebuilds it from the restored fields.
	 */
	public Map<String, Object> getMapData() {

		Map<String, Object> map = new HashMap<>();
		map.put("id", getId());
		map.put("event_master_id", eventMasterId);
		map.put("event_id", eventId);
		map.put("detection_id", detectionId);	
		map.put("client_ip", clientIp);
		map.put("timestamp", new Date(triggerTime));
		map.put("occurred_time", triggerTime);
		map.put("last_hit_time", lastHitTime);
		if (endTime != 0L) {
			map.put("end_time", endTime);
		}
		map.put("identification_type", identificationType);
		map.put("detection_count", detectionCount);
		map.put("prevention_count", preventionCount);
		map.put("prevention_time", preventionTime);

		if (!StringUtil.isEmpty(eventEndReason)) {
			map.put("end_reason", eventEndReason);
		}
		return map;
	}

	public static StatDetectionId mapStatDetectionId(Map<String, Object> mapEvent) {
		StatDetectionId sdi = new StatDetectionId();

		sdi.eventMasterId = EsUtil.getString(mapEvent, "event_master_id");
		sdi.eventId = EsUtil.getString(mapEvent, "event_id");
		sdi.detectionId = EsUtil.getString(mapEvent, "detection_id");
		// The restored occurred_time becomes triggerTime, so getId yields the same id as before
		// storage.
		sdi.triggerTime = EsUtil.getLong(mapEvent, "occurred_time");
		sdi.lastHitTime = EsUtil.getLong(mapEvent, "last_hit_time");

		// end_time is copied only when the stored value is a Long; any other type leaves endTime
		// at 0, as for an event still running.
		Object obj = mapEvent.get("end_time");
		if (obj instanceof Long) {
			sdi.endTime = EsUtil.getLong(mapEvent, "end_time");
		}

		sdi.identificationType = EsUtil.getString(mapEvent, "identification_type");
		sdi.detectionCount = EsUtil.getInt(mapEvent, "detection_count");
		sdi.preventionCount = EsUtil.getInt(mapEvent, "prevention_count");
		sdi.clientIp = EsUtil.getString(mapEvent, "client_ip");
		sdi.eventEndReason = EsUtil.getString(mapEvent, "end_reason");
		sdi.preventionTime = EsUtil.getInt(mapEvent, "prevention_time");

		return sdi;
	}

	/**
	 * The remaining prevention time is computed from the current clock and the preventionTime
	 * field each time the row is built.
	 */
	public GridRowXML toCurrentXML(int rid) {
		GridRowXML row = new GridRowXML();
		row.setId(rid)//
				.addCell(TimeUtil.getYYYYmmddHHmmss(this.triggerTime)) /*시작시간*/
				.addCell(TimeUtil.getYYYYmmddHHmmss(this.lastHitTime)) /*최종탐지시간*/
				.addCell(StringUtil.getDurationSecStr(this.getExpireLeftSec(System.currentTimeMillis(), this.preventionTime))) /* 차단 남은 시간*/
				.addCell(this.clientIp) 				/*Client IP*/
				.addCell(this.identificationType) 		/*IP, service name, metod name...*/
				.addCell(this.detectionId) 				/*Match: 탐지ID*/
				.addCell(this.detectionCount) 			/*탐지 횟수*/
				.addCell(this.preventionCount);			/*차단 횟수 */
		return row;
	}

	public GridRowXML toHistoryXML(int rid) {
		GridRowXML row = new GridRowXML();
		row.setId(rid)//
				.addCell(TimeUtil.getYYYYmmddHHmmss(this.triggerTime)) /*시작시간*/
				.addCell(TimeUtil.getYYYYmmddHHmmss(this.lastHitTime)) /*최종탐지시간*/
				.addCell(TimeUtil.getYYYYmmddHHmmss(this.endTime))/*종료시간*/
				.addCell(this.eventEndReason) 			/*만료*/
				.addCell(this.clientIp) 				/*Client IP*/
				.addCell(this.identificationType) 		/*IP, service name, metod name...*/
				.addCell(this.detectionId) 				/*Match: 탐지ID*/
				.addCell(this.detectionCount) 			/*탐지 횟수*/
				.addCell(this.preventionCount);			/*차단 횟수 */
		return row;
	}
}
