/*
 * Represents one result item tied to a request id, with a status, a show-meta flag and an ordered
 * list of raw result strings. The constructor starts every item as OK with an empty list. The
 * factories error and ok set the status and request id on such an item, and error also stores the
 * message as the only raw result, which ProcessToResponse.toApplet then emits unchanged.
 */
package com.quavilix.servlet.frontend.mapper;

import java.util.ArrayList;
import java.util.List;

public class ProcessToResponseItem {
    String reqId;
    boolean showMeta = false;
    ResultStatus status;
    /**
     * Null only until the constructor runs, which always replaces it with an empty list.
     */
    List<String> rawResult = null;

    public ProcessToResponseItem() {
        this.status = ResultStatus.OK;
        rawResult = new ArrayList<>();
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public void addRawResult(String s) {
        this.rawResult.add(s);
    }

    public List<String> getRawResult() {
        return rawResult;
    }

    public boolean isShowMeta() {
        return showMeta;
    }

    public void setShowMeta(boolean showMeta) {
        this.showMeta = showMeta;
    }

    @Override
    public String toString() {
        // Leaves out showMeta; rawResult is printed in the list's own bracketed form inside
        // quotes, e.g. rawResult='[x, y]'.
        return "ProcessToResponseItem{" +
                "reqId='" + reqId + '\'' +
                ", status=" + status +
                ", rawResult='" + rawResult + '\'' +
                '}';
    }

    public static ProcessToResponseItem error(String reqId, String errMsg) {
        ProcessToResponseItem errItem = new ProcessToResponseItem();
        errItem.setStatus(ResultStatus.ERROR);

        errItem.addRawResult(errMsg);
        errItem.setReqId(reqId);
        return errItem;
    }

    public static ProcessToResponseItem ok(String reqId) {
        ProcessToResponseItem okItem = new ProcessToResponseItem();
        okItem.setStatus(ResultStatus.OK);
        okItem.setReqId(reqId);
        return okItem;
    }

}
