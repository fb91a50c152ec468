/*
 * Collects the response items for one request batch together with status and server timing, and
 * serializes them into a binary form. addResponseItem stores each item and also records its cache
 * job and key, so cacheClean can later invalidate those entries through CacheManager.
 */
package com.quavilix.servlet.frontend.mapper;

import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.seculogic.entity.CacheKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuavilixResponse {

    String version = "1.0.0";
    ResultStatus status = ResultStatus.OK;
    long serverProcTimeMilli;
    long serverCurrentTime;
    ArrayList<QuavilixResponseItem> responseList = new ArrayList<QuavilixResponseItem>();

    /**
     * Cache entries to invalidate, keyed "key-jobName" so each pair is kept once; bytes does not
     * write it.
     */
    Map<String,CacheKeyValue> cacheMap = new HashMap<String, CacheKeyValue>();


    public QuavilixResponse() {
    }

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(long serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public long getServerProcTimeMilli() {
        return serverProcTimeMilli;
    }

    public void setServerProcTimeMilli(long serverProcessingTime) {
        this.serverProcTimeMilli = serverProcessingTime;
    }

    public ArrayList<QuavilixResponseItem> getResponseList() {
        return responseList;
    }

    public void setResponseList(ArrayList<QuavilixResponseItem> responseList) {
        this.responseList = responseList;
    }

    public void addResponseItem(QuavilixResponseItem quavilixResponseItem) {

        String key = quavilixResponseItem.getCacheKey();
        String jobName = quavilixResponseItem.getCacheJobName();
        // Items keep the empty defaults unless both a job name and a key were given, so plain
        // items are only listed. With key "k1" and job "CACHE_GENERAL_REAL_TIME_JOB" the map key
        // is "k1-CACHE_GENERAL_REAL_TIME_JOB"; a second item with the same pair is still listed
        // but not stored twice.
        if(!key.isEmpty() && !jobName.isEmpty()){
            CacheKeyValue keyValue = new CacheKeyValue(jobName,key);
             String mapKey = String.join("-",key,jobName);
            if(!cacheMap.containsKey(mapKey)){
                cacheMap.put(mapKey,keyValue);
            }
        }

        responseList.add(quavilixResponseItem);
    }

    public byte[] bytes() throws Exception {
        // Layout: a "QuavilixResponse" marker, the status type, processing and current time as
        // text, the item count, then one blob per item in list order; a reader must follow the
        // same order. The version field is not written.
        CommonByteArrayOutput data = new CommonByteArrayOutput();
        data.writeText("QuavilixResponse");
        data.writeText(status.getResultType());
        data.writeText(String.valueOf(serverProcTimeMilli));
        data.writeText(String.valueOf(serverCurrentTime));
        data.writeInt(responseList.size());

        for(QuavilixResponseItem item :responseList){
            data.writeBlob( item.bytes() );
        }

        return data.toByteArray();
    }

    public void cacheClean(){
        cacheMap.values().forEach(CacheManager::clean);
    }
}
