/*
 * Request item mapped from JSON by Jackson, carrying a request id, a processor class name,
 * free-form request parameters and hints, column selection, grouping and a cache key. Unknown JSON
 * properties are skipped rather than failing the mapping. getHint and getSelect create an empty
 * map or array whenever the field is null, so they never return null.
 */
package com.quavilix.servlet.frontend.mapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuavilixRequestItem {

    String reqId;
    String _hash;
    /**
     * Starts as an empty map, so lookups on a freshly built item find nothing instead of failing;
     * setReqParam may replace it.
     */
    HashMap<String,Object> reqParam = new HashMap<String, Object>();
    HashMap<String,Object> hint ;
    String procClass;
    String[] select;
    String[]  groupBy;
    String cacheKey;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public HashMap<String, Object> getReqParam() {
        return reqParam;
    }

    public void setReqParam(HashMap<String, Object> reqParam) {
        this.reqParam = reqParam;
    }

    public String  get_hash() {
        return _hash;
    }

    public void set_hash(String _hash) {
        this._hash = _hash;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String toString() {
        return "QuavilixRequest [" +
                "reqId=" + reqId +
                ", reqParam=" + reqParam +
                ']';
    }

    public String getProcClass() {
        return procClass;
    }

    public void setProcClass(String procClass) {
        this.procClass = procClass;
    }

    public HashMap<String, Object> getHint() {
        if(hint==null) {
            hint = new HashMap<String, Object>();
        }
        return hint;
    }

    public String[] getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String[] groupBy) {
        this.groupBy = groupBy;
    }

    public void setHint(HashMap<String, Object> hint) {
        this. hint = hint;
    }

    public String[] getSelect(){
        if(select==null) {
            select = new String[0];
        }
        return select;
    }

    public void setSelect(String[] select) {
        this.select = select;
    }

    /**
     * Returns "Unknown" when reqParam has no productCode; otherwise the code must be a String
     * holding an int, or the cast or parse throws.
     */
    public String getProductName(){
        Object productCode = reqParam.get("productCode");
        if(productCode==null) {
            return "Unknown";
        }

        String result = "Unknown";
        switch(Integer.parseInt((String)productCode)){
        }

        return result;
    }
}
