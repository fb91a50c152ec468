/*
 * Carries one record naming a data set between an Elasticsearch document and a grid row, using the
 * source fields data_set_name, fields, user_id and create_time.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AiAbnormalMaster {
    static Logger logger = Logger.getLogger(AiAbnormalMaster.class);

    public String docId="", dataSetName="", userId="";
    public long createTime;
    public String fields="";
    /**
     * esToMap does not read rows and getMap does not write it; the caller sets it before toXML,
     * which shows it last, or the row shows 0.
     */
    public long rows;   // NON ES

    public AiAbnormalMaster() {}

    /**
     * Returns this so that a new instance can be filled in one expression, e.g. new
     * AiAbnormalMaster().esToMap(id, source).
     */
    public AiAbnormalMaster esToMap(String docId, Map<String, Object> esMap) {
        this.docId = docId;
        this.dataSetName = EsUtil.getString(esMap, "data_set_name");
        this.fields = EsUtil.getString(esMap, "fields");
        this.userId = EsUtil.getString(esMap, "user_id");
        this.createTime = EsUtil.getLong(esMap, "create_time");
        return this;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("data_set_name", dataSetName);
        map.put("fields", fields);
        map.put("user_id", userId);
        map.put("create_time", createTime);
        return map;
    }

    public GridRowXML toXML(int rid) {
        GridRowXML row = new GridRowXML()
                .setId(rid)
                .addCell(docId)
                .addCell(dataSetName)
                .addCell(TimeUtil.getYYYYmmddHHmmss(createTime))
                .addCell(userId)
                .addCell(fields)
                .addCell(Long.valueOf(rows));
        return row;
    }
}
