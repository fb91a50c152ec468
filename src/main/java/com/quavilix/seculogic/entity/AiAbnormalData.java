/*
 * Carries one record between an Elasticsearch document and a grid row. esToMap reads the source
 * fields, getMap writes them back under the same field names, and toXML lays them out for display.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AiAbnormalData {
    static Logger logger = Logger.getLogger(AiAbnormalData.class);

    public static final String ES_FIELD_CREATE_TIME = "create_time";
    public static final String ES_FIELD_USER_ID = "user_id";
    public static final String ES_FIELD_VALUE = "value";
    public static final String ES_FIELD_DESCRIPTION = "description";

    public String id;
    public long createTime;
    public String userId;
    public String value;
    public String description;

    /**
     * The document id arrives separately because it is not one of the source fields; getMap leaves
     * it out as well.
     */
    public void esToMap(String id, Map<String, Object> esMap) {
        this.id = id;
        this.createTime = EsUtil.getLong(esMap, ES_FIELD_CREATE_TIME);
        this.userId = EsUtil.getString(esMap, ES_FIELD_USER_ID);
        this.value = EsUtil.getString(esMap, ES_FIELD_VALUE);
        this.description = EsUtil.getString(esMap, ES_FIELD_DESCRIPTION);
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(ES_FIELD_CREATE_TIME, createTime);
        map.put(ES_FIELD_VALUE, value);
        map.put(ES_FIELD_USER_ID, userId);
        map.put(ES_FIELD_DESCRIPTION, description);
        return map;
    }

    /**
     * The second cell is a 1-based row number, so rid 0 shows as 1; createTime is shown formatted
     * by TimeUtil.
     */
    public GridRowXML toXML(int rid) {
        GridRowXML row = new GridRowXML()
                .setId(rid)
                .addCell(id)
                .addCell(Integer.valueOf(rid+1))
                .addCell(TimeUtil.getYYYYmmddHHmmss(createTime))
                .addCell(userId)
                .addCell(value)
                .addCell(description);
        return row;
    }
}
