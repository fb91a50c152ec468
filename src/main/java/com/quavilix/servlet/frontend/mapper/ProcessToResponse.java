/*
 * Holds a response envelope: a version string defaulting to "1.0.0", an overall status defaulting
 * to OK, a server processing time in milliseconds, and a list of ProcessToResponseItem entries
 * filled through addResponseItem. toApplet flattens the envelope into one string built only from
 * the items' raw results, leaving out the version, status and timing.
 */
package com.quavilix.servlet.frontend.mapper;

import java.util.ArrayList;
import java.util.List;

public class ProcessToResponse {
    String version = "1.0.0";
    ResultStatus status = ResultStatus.OK;
    long serverProcTimeMilli;
    List<ProcessToResponseItem> responseList = new ArrayList<>();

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

    public List<ProcessToResponseItem> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<ProcessToResponseItem> responseList) {
        this.responseList = responseList;
    }

    /**
     * Appends to whichever list is current, so after setResponseList the items go into the list
     * that was passed in.
     */
    public void addResponseItem(ProcessToResponseItem quavilixResponseItem) {
        this.responseList.add(quavilixResponseItem);
    }

    /**
     * Joins every raw result of every item in list order with no separators; for example, items
     * holding ["a","b"] and ["c"] give "abc", and an empty list gives "".
     */
    public String toApplet() {
        StringBuffer sb = new StringBuffer();
        for(ProcessToResponseItem item: responseList) {
            for(String value: item.rawResult) {
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
