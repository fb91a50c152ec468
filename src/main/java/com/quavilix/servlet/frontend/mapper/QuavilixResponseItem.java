/*
 * Result of one processed request item: the request id, an OK or ERROR status, zero or more
 * QuavilixResultSet tables and an optional raw text result, where error items keep their message.
 * The static error and ok factories build the common cases. bytes serializes the item for
 * QuavilixResponse.bytes, and the cache job name and key let QuavilixResponse register the item
 * for invalidation through CacheManager.
 */
package com.quavilix.servlet.frontend.mapper;

import com.quavilix.common.util.CommonByteArrayOutput;

import java.util.ArrayList;

public class QuavilixResponseItem {
    String reqId;

    /**
     * Set by NeoReq2Res from the processor; bytes does not write it.
     */
    boolean showMeta = false;
    ResultStatus status ;
    ArrayList<QuavilixResultSet> resultsetList;

    String rawResult = null;
    /**
     * The empty defaults make QuavilixResponse skip cache tracking until both the job name and the
     * key are set.
     */
    String cacheJobName = "";
    String cacheKey = "";

    public QuavilixResponseItem() {
        // A new item is OK with an empty result set list; it becomes an error only through
        // setStatus or the error factory.
        this.status = ResultStatus.OK;
        this.resultsetList = new ArrayList<QuavilixResultSet>();
    }

    public QuavilixResponseItem(String cacheJobName) {
        this.status = ResultStatus.OK;
        this.resultsetList = new ArrayList<QuavilixResultSet>();
        this.cacheJobName = cacheJobName;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public ArrayList<QuavilixResultSet> getResultsetList() {
        return resultsetList;
    }

    public void setResultsetList(ArrayList<QuavilixResultSet> resultsetList) {
        this.resultsetList = resultsetList;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public void setRawResult(String s) {
        this.rawResult = s;
    }

    public String getRawResult() {
        return rawResult;
    }

    public void addResultSet(QuavilixResultSet rs) {
        this.resultsetList.add(rs);
    }

    public boolean isShowMeta() {
        return showMeta;
    }

    public void setShowMeta(boolean showMeta) {
        this.showMeta = showMeta;
    }

    @Override
    public String toString() {
        return "QuavilixResponseItem{" +
                "reqId='" + reqId + '\'' +
                ", status=" + status +
                ", resultsetList=" + resultsetList +
                ", rawResult='" + rawResult + '\'' +
                '}';
    }

    /**
     * Builds an ERROR item whose raw result is the message and whose result set list is empty;
     * NeoReq2Res returns these instead of throwing.
     */
    public static QuavilixResponseItem error(String reqId,String errMsg){
        QuavilixResponseItem errItem = new QuavilixResponseItem();
        errItem.setStatus(ResultStatus.ERROR);
        errItem.setRawResult(errMsg);
        errItem.setReqId(reqId);
        return errItem;
    }

    /**
     * Same as the no-argument constructor plus the request id; the raw result stays null.
     */
    public static QuavilixResponseItem ok(String reqId){
        QuavilixResponseItem okItem = new QuavilixResponseItem();
        okItem.setStatus(ResultStatus.OK);
        okItem.setReqId(reqId);
        return okItem;
    }


    public byte[] bytes() throws Exception {
        // Writes reqId, status type and rawResult as text, then the result set count and one blob
        // per set, in that order; showMeta and the cache fields are not written.
        CommonByteArrayOutput bo = new CommonByteArrayOutput();
        bo.writeText(reqId);
        bo.writeText(status.getResultType());
        bo.writeText(rawResult);

        bo.writeInt(resultsetList.size());
        for(QuavilixResultSet item : resultsetList){
            bo.writeBlob( item.bytes() );
        }
        return bo.toByteArray();
    }

    public static QuavilixResponseItem dummy(String prm0,String prm1,String prm2){
        QuavilixResponseItem errItem = new QuavilixResponseItem();
        errItem.setStatus(ResultStatus.ERROR);
        return errItem;
    }

    /**
     * Together with a non-empty job name, this key registers the item for cache invalidation in
     * QuavilixResponse.
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheJobName() {
        return cacheJobName;
    }
}
