/*
 * Represents one AI policy document in two forms: the raw esMap read from Elasticsearch and typed
 * copies of its fields. setField, addFilter and deleteFilterField need esToMap to have run first,
 * since they write into esMap, which is null until then. The filter methods edit the typed list
 * and write it back into esMap, so getMapToJson reflects them. setField alone leaves the typed
 * fields unchanged. The remaining methods build grid rows and JSON, map preventionType to
 * aggregation names and numeric codes, and resolve domain names through SiteManager.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.JsonPaserUtil;
import com.quavilix.common.util.NumberUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class AiPolicy implements Comparable<AiPolicy> {
    static Logger logger = Logger.getLogger(AiPolicy.class);

    public static final String ES_FIELD_POLICY_ID = "policy_id";
    public static final String ES_FIELD_SITE = "site";
    public static final String ES_FIELD_SERVICE = "service";
    public static final String ES_FIELD_DOMAIN_NAME = "domain_name";
    public static final String ES_FIELD_AI_TYPE = "ai_type";
    public static final String ES_FIELD_CREATE_TIME = "create_time";
    public static final String ES_FIELD_TRAINING_START_TIME = "training_start_time";
    public static final String ES_FIELD_TRAINING_END_TIME = "training_end_time";
    public static final String ES_FIELD_DESCRIPTION = "description";
    public static final String ES_FIELD_FIELD = "fields";
    public static final String ES_FIELD_FILTER = "filter";
    public static final String ES_FIELD_FILTER_FIELD_NAME = "field_name";
    public static final String ES_FIELD_FILTER_FIELD_TYPE = "field_type";
    public static final String ES_FIELD_FILTER_QUREY_TYPE = "query_type";
    public static final String ES_FIELD_FILTER_QUREY_VALUE = "query_value";
    public static final String ES_FIELD_ABNORMAL_DATASET_NAME = "abnormal_data_set_name";
    public static final String ES_FIELD_TARGET = "target";
    public static final String ES_FIELD_EVENT_LEVEL = "event_level";
    public static final String ES_FIELD_DETECTION_ENABLE = "detection_enable";
    public static final String ES_FIELD_PREVENTION_ENABLE = "prevention_enable";
    public static final String ES_FIELD_NOTIFICATION_ENABLE = "notification_enable";
    public static final String ES_FIELD_PREVENTION_TYPE = "prevention_type";
    public static final String ES_FIELD_AI_DETECTION_SCORE = "detection_score";
    public static final String ES_FIELD_PREVENTION_TIME = "prevention_time";
    public static final String ES_FIELD_REJECT_TYPE = "reject_type";
    public static final String ES_FIELD_REJECT_MESSAGE = "reject_message";
    public static final String ES_FIELD_REJECT_URI = "reject_uri";

    public static final String ES_FIELD_JOB = "job";
    public static final String ES_FIELD_STATUS = "status";
    /**
     * This is the caller's map itself, not a copy, so setField and the filter edits also change
     * the map that was passed to esToMap.
     */
    public Map<String, Object> esMap;

    public String policyId = "";
    public String site = "";
    public String service = "";
    public String domainName = "";
    public String aiType = "";
    public long createTime = 0;
    public String job = "";
    public String status = "";
    public long trainingStartTime = 0;
    public long trainingEndTime = 0;
    public String description = "";
    public String fields = "";
    /**
     * Each element is a map keyed by the four ES_FIELD_FILTER_ names. esToMap replaces this list
     * with whatever EsUtil.getList returns.
     */
    public List<Map> filter = new ArrayList<>();
    public String abnormalDatasetName = "";
    public String target = "";
    public String eventLevel = "";
    public String detectionEnable = "";
    public float aiDetectionScore = -0.1f;
    public String preventionEnable = "";
    public String notificationEnable = "";
    public String preventionType = "";
    public int preventionTime = 0;
    public String rejectType = "";
    public String rejectMessage = "";
    public String rejectUri = "";

    /**
     * Builds one row per filter entry, with ids 0, 1, 2… in list order and cells for field name,
     * field type, query type and query value. A null filter yields an empty grid.
     */
    public DallelorGridXML getFilterGridXml() {
        DallelorGridXML grid = new DallelorGridXML();
        if (filter == null)
            return grid;
        int rid = 0;
        for (Map<String, String> m : filter) {
            GridRowXML gr = new GridRowXML().setId(rid++)
                    .addCell(m.get(ES_FIELD_FILTER_FIELD_NAME))
                    .addCell(m.get(ES_FIELD_FILTER_FIELD_TYPE))
                    .addCell(m.get(ES_FIELD_FILTER_QUREY_TYPE))
                    .addCell(m.get(ES_FIELD_FILTER_QUREY_VALUE));
            grid.addRow(gr);
        }
        return grid;
    }

    /**
     * Removes only the first entry whose field name matches. Breaking right after remove stops the
     * for-each iterator from advancing over the changed list, which could throw
     * ConcurrentModificationException. Every entry checked before the match must have a non-null
     * field name, and filter must be non-null.
     */
    public void deleteFilterField(String fieldName) {
        for (Map m : filter) {
            String key = (String) m.get(ES_FIELD_FILTER_FIELD_NAME);
            if (key.equals(fieldName)) {
                filter.remove(m);
                break;
            }
        }

        // Stores the edited list under the filter key, so esMap and the typed list agree even if
        // they were separate objects.
        esMap.put(ES_FIELD_FILTER, filter);
    }

    /**
     * Names come from the domain monitors SiteManager returns for this site, service and each of
     * the comma-separated domain names, in that map's value order.
     */
    public List<String> getDomainNameList() {
        List<String> lDomainName = new ArrayList<>();
        // The split does not trim, so "a, b" passes " b" with its space. An empty domainName still
        // makes one lookup, with an empty name.
        for (String name : domainName.split(",")) {
            Map<String, DomainMonitor> mDomain = SiteManager.getDomainMonitor(site, service, name);
            // The contains check drops names already collected and keeps first-seen order. The
            // cost grows quadratically with the number of names.
            mDomain.values().stream().filter(domain -> !lDomainName.contains(domain.getDomainName()))
                    .forEach(domain -> lDomainName.add(domain.getDomainName()));
        }
        return lDomainName;
    }

    /**
     * Creates the list if it is null and appends a new entry without checking for an existing
     * field name. It then mirrors the list into esMap, so esToMap must already have run.
     */
    public void addFilter(String fieldName, String fieldType, String queryType, String queryValue) {
        // build filter
        Map<String, String> map = new HashMap<>();
        map.put(ES_FIELD_FILTER_FIELD_NAME, fieldName);
        map.put(ES_FIELD_FILTER_FIELD_TYPE, fieldType);
        map.put(ES_FIELD_FILTER_QUREY_TYPE, queryType);
        map.put(ES_FIELD_FILTER_QUREY_VALUE, queryValue);
        if (this.filter == null) {
            this.filter = new ArrayList<>();
        }
        this.filter.add(map);

        setField(ES_FIELD_FILTER, this.filter);
    }

    /**
     * Writes only into esMap, so the matching typed field keeps its old value until esToMap runs
     * again.
     */
    public void setField(String fieldName, Object obj) {
        esMap.put(fieldName, obj);
    }

    /**
     * Keeps a reference to the given map, then overwrites every typed field from it. The
     * initializer defaults are replaced by whatever EsUtil returns, missing keys included.
     */
    public void esToMap(Map<String, Object> esMap) {
        this.esMap = esMap;
        policyId = EsUtil.getString(esMap, ES_FIELD_POLICY_ID);
        site = EsUtil.getString(esMap, ES_FIELD_SITE);
        service = EsUtil.getString(esMap, ES_FIELD_SERVICE);
        domainName = EsUtil.getString(esMap, ES_FIELD_DOMAIN_NAME);
        aiType = EsUtil.getString(esMap, ES_FIELD_AI_TYPE);
        createTime = EsUtil.getLong(esMap, ES_FIELD_CREATE_TIME);
        job = EsUtil.getString(esMap, ES_FIELD_JOB);
        status = EsUtil.getString(esMap, ES_FIELD_STATUS);
        trainingStartTime = EsUtil.getLong(esMap, ES_FIELD_TRAINING_START_TIME);
        trainingEndTime = EsUtil.getLong(esMap, ES_FIELD_TRAINING_END_TIME);
        description = EsUtil.getString(esMap, ES_FIELD_DESCRIPTION);
        fields = EsUtil.getString(esMap, ES_FIELD_FIELD);
        filter = EsUtil.getList(esMap, ES_FIELD_FILTER);
        abnormalDatasetName = EsUtil.getString(esMap, ES_FIELD_ABNORMAL_DATASET_NAME);
        target = EsUtil.getString(esMap, ES_FIELD_TARGET);
        eventLevel = EsUtil.getString(esMap, ES_FIELD_EVENT_LEVEL);
        detectionEnable = EsUtil.getString(esMap, ES_FIELD_DETECTION_ENABLE);
        preventionEnable = EsUtil.getString(esMap, ES_FIELD_PREVENTION_ENABLE);
        notificationEnable = EsUtil.getString(esMap, ES_FIELD_NOTIFICATION_ENABLE);
        preventionType = EsUtil.getString(esMap, ES_FIELD_PREVENTION_TYPE);
        aiDetectionScore = EsUtil.getFloat(esMap, ES_FIELD_AI_DETECTION_SCORE);
        preventionTime = EsUtil.getInt(esMap, ES_FIELD_PREVENTION_TIME);
        rejectType = EsUtil.getString(esMap, ES_FIELD_REJECT_TYPE);
        rejectMessage = EsUtil.getString(esMap, ES_FIELD_REJECT_MESSAGE);
        rejectUri = EsUtil.getString(esMap, ES_FIELD_REJECT_URI);
    }

    /**
     * Wraps the whole esMap, including edits made through setField or the filter methods, under a
     * "result" key and passes the text through JsonPaserUtil.formatter.
     */
    public String getMapToJson() {
        JSONObject jo = new JSONObject();
        jo.put("result", esMap);
        return JsonPaserUtil.formatter(jo.toString());
    }

    /**
     * Writes thirteen cells in a fixed column order with the three times formatted. The last three
     * free-text fields are written as "" whenever StringUtil.isEmpty reports them empty.
     */
    public GridRowXML toXML(int rid) {
        return new GridRowXML().setId(rid)
                .addCell(policyId)
                .addCell(site)
                .addCell(service)
                .addCell(domainName)
                .addCell(aiType)
                .addCell(TimeUtil.getYYYYmmddHHmmss(createTime))
                .addCell(job)
                .addCell(status)
                .addCell(TimeUtil.getYYYYmmddHHmmss(trainingStartTime))
                .addCell(TimeUtil.getYYYYmmddHHmmss(trainingEndTime))
                .addCell(StringUtil.isEmpty(abnormalDatasetName) ? "" : abnormalDatasetName)
                .addCell(StringUtil.isEmpty(target) ? "" : target)
                .addCell(StringUtil.isEmpty(description) ? "" : description);
    }

    @Override
    public int compareTo(@NotNull AiPolicy o) {
        // Natural order is by createTime with flag false. timeDescSort uses the same field with
        // flag true.
        return NumberUtil.longCompare(this.createTime, o.createTime, false);
    }

    public static int timeDescSort(AiPolicy e1, AiPolicy e2) {
        return NumberUtil.longCompare(e1.createTime, e2.createTime, true);
    }

    // aggregation field name for the prevention type
    public String getPreventTypeAggName() {
        // A String switch throws NullPointerException if preventionType is null. Any unlisted
        // value returns null, so callers must handle having no aggregation field.
        switch (preventionType) {
            case "CLIENT_IP":
                return "client_ip";
            case "AP_SESSION_ID":
                return "ap_sid";
            case "USER_SESSION_ID":
                return "user_sid";
            case "USER_ID":
                return "user_id";
            default:
                return null;
        }
    }

    // numeric identification type for the prevention type, -1 if unknown
    public int getIdentificationType() {
        // Maps CLIENT_IP to 1, AP_SESSION_ID to 2, USER_SESSION_ID to 3 and USER_ID to 4. These
        // are the same four names that getPreventTypeAggName accepts.
        if (preventionType.equals("USER_SESSION_ID")) {
            return 3;
        } else if (preventionType.equals("AP_SESSION_ID")) {
            return 2;
        } else if (preventionType.equals("CLIENT_IP")) {
            return 1;
        } else if (preventionType.equals("USER_ID")) {
            return 4;
        }

        return -1;
    }

    public boolean isRejectTypeMessage() {
        // Only the exact lowercase "message" matches. Any other reject type, including an empty
        // one, makes getRejectInfo return rejectUri.
        if (this.rejectType.equals("message")) {
            return true;
        }

        return false;
    }

    public String getRejectInfo() {
        if (isRejectTypeMessage())
            return this.rejectMessage;
        else
            return this.rejectUri;
    }
}
