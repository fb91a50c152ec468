/*
 * Holds one agent's heartbeat snapshot read from an Elasticsearch search hit and turns it into a
 * display grid row. esToMap fills the public fields from the hit's source map. isRunning then
 * compares lastHitTime with the current clock, and getStatus, getTriggerTimeString and
 * getDurationTimeString each branch on that same test. toXML computes every derived value at call
 * time, so two calls seconds apart can give different rows. compareTo and timeDescSort give two
 * separate orderings.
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

public class AiAgent implements Comparable<AiAgent> {
    static Logger logger = Logger.getLogger(AiAgent.class);

    public static final String ES_FIELD_HOST_NAME = "host_name";
    public static final String ES_FIELD_IP = "ip";
    public static final String ES_FIELD_WORK_DIR = "work_dir";
    public static final String ES_FIELD_CPU_UTIL = "cpu_util";
    public static final String ES_FIELD_GPU_UTIL = "gpu_util";
    public static final String ES_FIELD_GPU_MEMORY_UTIL = "gpu_memory_util";
    public static final String ES_FIELD_LAST_HIT_TIME = "last_hit_time";
    public static final String ES_FIELD_STARTUP_TIME = "startup_time";

    public String hostName;
    public String ip;
    public String workDir;
    public long startupTime;
    public long lastHitTime;
    public float cpuUtil;
    public float gpuUtil;
    public float gpuMemoryUtil;

    public String getStatus() {
        if (isRunning()) {
            return "Running";
        }

        return "Down";
    }

    /**
     * While running, this shows when the agent started; once down, it shows the last hit time
     * instead.
     */
    public String getTriggerTimeString() {
        if (isRunning()) {
            return TimeUtil.getYYYYmmddHHmmss(startupTime);
        }

        return TimeUtil.getYYYYmmddHHmmss(lastHitTime);
    }

    public long getStatusBaseTime() {
        if (isRunning()) {
            return startupTime;
        }
        return lastHitTime;
    }

    // alive while the last hit is at most 20 seconds old
    public boolean isRunning() {
        // A lastHitTime of 0 makes the difference huge, so such an agent reads as down. A
        // lastHitTime in the future gives a negative difference and reads as running.
        if (System.currentTimeMillis() - lastHitTime <= 20000L) {
            return true;
        }

        return false;
    }

    public String getDurationTimeString() {
        // This measures from startup while running and from the last hit while down, despite the
        // downTime names. Units truncate and are never pluralised. Example: 90 minutes gives 90,
        // then 1 hour, so "1 hour". 1500 minutes gives 25 hours, so "1 day".
        long baseTime = getStatusBaseTime();
        // calculate DownTime
        int downTimeMin = (int) ((System.currentTimeMillis() - baseTime) / 1000 / 60);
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

    /**
     * Overwrites every field from the hit's source map, looked up by the ES_FIELD_ keys above.
     * Renaming a constant changes which document field is read.
     */
    public void esToMap(SearchHit hit) {
        Map<String, Object> esMap = hit.getSourceAsMap();
        hostName = (String) EsUtil.getString(esMap, ES_FIELD_HOST_NAME);
        ip = (String) EsUtil.getString(esMap, ES_FIELD_IP);
        workDir = (String) EsUtil.getString(esMap, ES_FIELD_WORK_DIR);
        cpuUtil = EsUtil.getFloat(esMap, ES_FIELD_CPU_UTIL);
        gpuUtil = EsUtil.getFloat(esMap, ES_FIELD_GPU_UTIL);
        gpuMemoryUtil = EsUtil.getFloat(esMap, ES_FIELD_GPU_MEMORY_UTIL);
        lastHitTime = EsUtil.getLong(esMap, ES_FIELD_LAST_HIT_TIME);
        startupTime = EsUtil.getLong(esMap, ES_FIELD_STARTUP_TIME);
    }

    /**
     * The cells follow a fixed column order: host, ip, status, trigger time, duration, then the
     * worker count passed by the caller, three utilisations formatted with
     * Constants.DECIMAL_FORMAT3, and the work dir. Inserting a cell shifts every later column.
     */
    public GridRowXML toXML(int rid, int workerCnt) {
        return new GridRowXML().setId(rid)
                .addCell(hostName)
                .addCell(ip)
                .addCell(getStatus())
                .addCell(getTriggerTimeString())
                .addCell(getDurationTimeString())
                .addCell(workerCnt)
                .addCell(Constants.DECIMAL_FORMAT3.format(cpuUtil))
                .addCell(Constants.DECIMAL_FORMAT3.format(gpuUtil))
                .addCell(Constants.DECIMAL_FORMAT3.format(gpuMemoryUtil))
                .addCell(workDir);

    }
    
    @Override
    public int compareTo(@NotNull AiAgent o) {
        // The natural ordering uses lastHitTime with flag false. timeDescSort differs in both the
        // field and the flag given to NumberUtil.longCompare.
        return NumberUtil.longCompare(this.lastHitTime, o.lastHitTime, false);
    }

    /**
     * This is static with two arguments, so it can be passed as a Comparator method reference.
     */
    public static int timeDescSort(AiAgent e1, AiAgent e2) {
        return NumberUtil.longCompare(e1.startupTime, e2.startupTime, true);
    }
}
