/*
 * Holds one worker task's heartbeat and progress record, read from an Elasticsearch hit, and
 * renders it as a grid row. esToMap fills the fields and takes docId from the hit itself rather
 * than its source. getStatusBaseTime picks startupTime or lastHitTime from isRunning, and the
 * trigger-time and duration strings build on that choice. toXML writes one of two row layouts
 * depending on type. Unlike AiAgent, a running worker's duration is measured up to its last hit,
 * not up to now.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.NumberUtil;
import com.quavilix.common.util.TimeUtil;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.search.SearchHit;
import org.jetbrains.annotations.NotNull;

public class AiAgentWorker implements Comparable<AiAgentWorker>{
    static Logger logger = Logger.getLogger(AiAgentWorker.class);

    public static final String ES_FIELD_HOST_NAME = "host_name";
    public static final String ES_FIELD_IP = "ip";
    public static final String ES_FIELD_WORK_DIR = "work_dir";
    public static final String ES_FIELD_TYPE = "type";
    public static final String ES_FIELD_TASK_NAME = "task_name";
    public static final String ES_FIELD_STATUS = "status";
    public static final String ES_FIELD_PROCESSING = "processing";
    public static final String ES_FIELD_TOTAL = "total";
    public static final String ES_FIELD_LAST_HIT_TIME = "last_hit_time";
    public static final String ES_FIELD_STARTUP_TIME = "startup_time";

    public String docId;
    public String hostName;
    public String ip;
    public String workDir;
    public String type;
    public String taskName;
    public String status;
    public long processing;
    public long total;
    public long startupTime;
    public long lastHitTime;

    public String getTriggerTimeString() {
        if (isRunning()) {
            return TimeUtil.getYYYYmmddHHmmss(startupTime);
        }

        return TimeUtil.getYYYYmmddHHmmss(lastHitTime);
    }

    /**
     * Returns a percentage as a raw float string, unrounded and without a % sign: processing 1 of
     * total 4 gives "25.0". A total of 0 returns "-", which keeps the float division from yielding
     * NaN or Infinity.
     */
    public String getProgressString(){
        if( total == 0)
            return "-";
        else
            return String.valueOf(((float)processing/(float)total)*100f);
    }

    public long getStatusBaseTime() {
        if (isRunning()) {
            return startupTime;
        }
        return lastHitTime;
    }

    // alive while the last hit is less than 20 seconds old
    public boolean isRunning() {
        // A hit exactly 20000 ms old counts as down here but as running in AiAgent.isRunning,
        // which uses <=.
        return (System.currentTimeMillis() - lastHitTime < 20000L);
    }

    public String getDurationTimeString() {
        long baseTime = getStatusBaseTime();
        // For a running worker with a nonzero lastHitTime, the span runs from startupTime to
        // lastHitTime. Otherwise it runs from the base time to now. Example: started at 10:00,
        // last hit at 12:30 and still running gives 150 min, shown as "2 hour". A worker whose
        // last hit was 3 days ago shows "3 day".
        int downTimeMin = 0;
        if(lastHitTime > 0 && isRunning())
            downTimeMin = (int) ((lastHitTime - baseTime) / 1000 / 60);
        else
            downTimeMin = (int) ((System.currentTimeMillis() - baseTime) / 1000 / 60);
        int downTimeHours = downTimeMin / 60;
        int downTimeDays = downTimeHours / 24;

        if (downTimeMin < 60) {
            return downTimeMin + " min";
        } else if (downTimeHours < 24) {
            return downTimeHours + " hour";
        }
        else{
            return downTimeDays + " day";
        }
    }

    public void esToMap(SearchHit hit) {
        Map<String, Object> esMap = hit.getSourceAsMap();
        // docId is the document id from the hit metadata, not a source field, and toXML shows it
        // as the first cell.
        docId = hit.getId();
        hostName = (String) EsUtil.getString(esMap, ES_FIELD_HOST_NAME);
        ip = (String) EsUtil.getString(esMap, ES_FIELD_IP);
        workDir = (String) EsUtil.getString(esMap, ES_FIELD_WORK_DIR);
        type = EsUtil.getString(esMap, ES_FIELD_TYPE);
        taskName = EsUtil.getString(esMap, ES_FIELD_TASK_NAME);
        status = EsUtil.getString(esMap, ES_FIELD_STATUS);
        processing = EsUtil.getLong(esMap, ES_FIELD_PROCESSING);
        total = EsUtil.getLong(esMap, ES_FIELD_TOTAL);
        lastHitTime = EsUtil.getLong(esMap, ES_FIELD_LAST_HIT_TIME);
        startupTime = EsUtil.getLong(esMap, ES_FIELD_STARTUP_TIME);
    }

    public GridRowXML toXML(int rid) {
        // type must be non-null here. Evaluate workers show "-" for processing and progress and
        // keep only total. Every other type shows processing, total and getProgressString's
        // percentage. Both layouts have eleven cells, so the columns stay aligned.
        if(type.equals("evaluate"))
        {
            return new GridRowXML().setId(rid)
                    .addCell(docId)
                    .addCell(hostName)
                    .addCell(type)
                    .addCell(taskName)
                    .addCell(status)
                    .addCell(getTriggerTimeString())
                    .addCell(getDurationTimeString())
                    .addCell("-")
                    .addCell(total)
                    .addCell("-")
                    .addCell(workDir);
        }
        else {
            return new GridRowXML().setId(rid)
                    .addCell(docId)
                    .addCell(hostName)
                    .addCell(type)
                    .addCell(taskName)
                    .addCell(status)
                    .addCell(getTriggerTimeString())
                    .addCell(getDurationTimeString())
                    .addCell(processing)
                    .addCell(total)
                    .addCell(getProgressString())
                    .addCell(workDir);
        }
    }

    @Override
    public int compareTo(@NotNull AiAgentWorker o) {
        // Orders by lastHitTime with flag false, whereas timeDescSort uses startupTime with flag
        // true.
        return NumberUtil.longCompare(this.lastHitTime, o.lastHitTime, false);
    }

    public static int timeDescSort(AiAgentWorker e1, AiAgentWorker e2) {
        return NumberUtil.longCompare(e1.startupTime, e2.startupTime, true);
    }
}
