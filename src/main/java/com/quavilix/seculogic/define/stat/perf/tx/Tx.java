/*
 * Holds one transaction reported by an agent. It is filled in one of three ways: from a key/value
 * map through the map constructor, from a binary stream through parseHttpHeaderInfo and then
 * setMapping, or from a '^'-separated text line through parseTraceObjectsBaseData. The public
 * fields and mHttpHeaderInfo are two views of the same data. setMapping copies request values from
 * the map into the fields, then writes the agent, timing, counter and detection fields back into
 * the map. Agent and time fields must therefore be set before setMapping runs, because it copies
 * their current values.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.common.util.CommonByteArrayInput;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.define.policy.AgentDetection;
import com.quavilix.seculogic.entity.Constants;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;
import com.google.common.base.Splitter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

/**
 * A transaction data, which one is comming from agent
 */
public class Tx {

    final Logger logger = Logger.getLogger(this.getClass());

    public float protocolVersion = 0.1f; //v0.1
    public long lastReceiveTime = System.currentTimeMillis();
    public String agentId = null;
    public String agentHostName = "hostname";
    public String agentHostIp = "hostIp";
    /**
     * Stays -1 until a parser or caller sets it; setMapping copies it into the map as
     * agent_call_time.
     */
    public long agentCallTime = -1;
    /**
     * Creation time in milliseconds; toRowKey appends it as the last part of the row key.
     */
    public long time = System.currentTimeMillis();

    /**
     * isServiceDefinded compares both names with this exact literal, so the service counts as
     * undefined until both names are replaced.
     */
    public String siteName = "Undefined"; //default is undefined
    public String serviceName = "Undefined"; //default is undefined
    /**
     * parseHttpHeaderInfo stores String values here, while setMapping and the map constructor
     * leave Integer, Long, Date and String values, so each reader casts per key.
     */
    public Map<String, Object> mHttpHeaderInfo = new HashMap<String, Object>();
    public String domainName = null;
    public String clientIp = null;
    public String uri = null;
    public String queryString = null;
    public String method = null;
    public String cookieStr = null;
    public String userAgent = null;
    public boolean isNewApSid = false;
    public String userSid = null;
    public boolean isNewUserSid = false;
    public String apSid = null;
    public String userId = null;
    /**
     * getEndTime adds this to collectTime, so both must use the same unit.
     */
    public int elapsedTime = 0;
    public int sqlExecutions = 0;
    public int sqlSelectRows = 0;
    public int sqlUpdateRows = 0;
    public boolean success = false;
    /**
     * Has no initializer, so it stays 0 unless the map constructor or a caller sets it; setMapping
     * derives timestamp and end_time from it.
     */
    public long collectTime;

    public boolean isDetection = false;
    public boolean isPrevention = false;
    public AgentDetection agentDetection = null;

    public Tx() {

    }
    /**
     * Keeps the given map itself rather than a copy. It then reads collect_time, domain_name and
     * elapsed_time by casting. A missing or wrongly typed value throws inside the try, the stack
     * trace is printed and every later assignment is skipped. For example, if elapsed_time is
     * absent, unboxing null fails and success, isDetection and isPrevention stay false.
     */
    public Tx(Map<String,Object> map) {
        mHttpHeaderInfo = map;
        try {
            logger.info("Tx=" + mHttpHeaderInfo.keySet().toString());
            this.collectTime = (Long)mHttpHeaderInfo.get("collect_time");
            this.domainName = (String)mHttpHeaderInfo.get("domain_name");
            this.elapsedTime = (Integer)mHttpHeaderInfo.get("elapsed_time");
            this.success = StringUtil.booleanValueWithTrueFalse(map.get("success"));
            this.isDetection = StringUtil.booleanValueWithTrueFalse(map.get("detection"));
            this.isPrevention = StringUtil.booleanValueWithTrueFalse(map.get("prevention"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the map is empty; otherwise it writes one line per entry, in
     * HashMap iteration order, which is unspecified.
     */
    public String getTxString2() {
        StringBuilder sb = new StringBuilder();
        if (mHttpHeaderInfo.size() > 0) {
            sb.append("\n-- mHttpBase -- size=" + mHttpHeaderInfo.size());
            for (Map.Entry<String, Object> entry : mHttpHeaderInfo.entrySet()) {
                sb.append("\n  - id=").append(entry.getKey()).append(", value=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Overwrites any earlier value for the key; a matching public field changes only when
     * setMapping copies it.
     */
    public void setValue(String key, String value) {
        mHttpHeaderInfo.put(key,value);
    }

    /**
     * Writes both views at once, so the map and the field agree without a call to setMapping.
     */
    public void setUserId(String userId) {
        mHttpHeaderInfo.put("user_id",userId);
        this.userId = userId;
    }

    /**
     * Returns 0 both for a missing key and for a value that is not an Integer, and the second case
     * is logged as a warning. Values stored by parseHttpHeaderInfo are Strings, so sql_executions,
     * for example, reads as 0 until setMapping replaces it with an Integer.
     */
    public int getIntMapData(String key) {
        try {
            Object obj = mHttpHeaderInfo.get(key);
            if (obj == null) {
                return 0;
            }
            return (Integer)obj;
        } catch (Exception e) {
            logger.warn(e,e);
            return 0;
        }
    }

    /**
     * The detection lines are added only when isDetection is true, and the detection message
     * prints as null when agentDetection is absent.
     */
    public String getTxString() {
        StringBuilder sb = new StringBuilder();

        sb.append("agentCallTime = ").append(this.agentCallTime);

        sb.append("\nagentId = ").append(this.agentId);
        sb.append("\nagentHostName = ").append(this.agentHostName);
        sb.append("\nagentHostIp = ").append(this.agentHostIp);

        sb.append("\nsiteName = ").append(this.siteName);
        sb.append("\nserviceName = ").append(this.serviceName);

        sb.append("\ndomainName = ").append(this.domainName);
        sb.append("\nremoteIP = ").append(this.clientIp);
        sb.append("\nuri = ").append(this.uri);

        sb.append("\nqueryString = ").append(this.queryString);
        sb.append("\nmethod = ").append(this.method);
        sb.append("\ncookieStr = ").append(this.cookieStr);
        sb.append("\nuserAgent = ").append(this.userAgent);

        sb.append("\nisNewUserSid = ").append(this.isNewUserSid);
        sb.append("\nuserSid = ").append(this.userSid);
        sb.append("\nisNewApSid = ").append(this.isNewApSid);
        sb.append("\napSid = ").append(this.apSid);

        sb.append("\nuserId = ").append(this.userId);
        sb.append("\nelapsedTime = ").append(this.elapsedTime);

        sb.append("\nsqlExecutions = ").append(this.sqlExecutions);
        sb.append("\nsqlSelectRows = ").append(this.sqlSelectRows);
        sb.append("\nsqlUpdateRows = ").append(this.sqlUpdateRows);

        sb.append("\nsuccess = ").append(this.success);


        if (this.isDetection) {
            sb.append("\nisDetection = ").append(this.isDetection);
            sb.append("\nisPrevention = ").append(this.isPrevention);
            sb.append("\ndetection info = ").append(this.agentDetection == null ? null : this.agentDetection.detectionMessage);
        }


        return sb.toString();
    }

    /**
     * Returns true only when both names differ from "Undefined"; a null siteName or serviceName
     * throws NullPointerException.
     */
    public boolean isServiceDefinded() {
        if (!this.siteName.equals("Undefined") && !this.serviceName.equals("Undefined")) {
            return true;
        }
        return false;
    }

    public long getStartTime() { return this.collectTime; }
    /**
     * The end time is start plus duration: collectTime 1000 and elapsedTime 250 give 1250.
     */
    public long getEndTime() { return this.collectTime + this.elapsedTime; }

    /**
     * Formats the end time, not the start, so a call that crosses a day boundary is dated by the
     * day its end falls on.
     */
    public String getEndYYYYMMDD() {
        return TimeUtil.getZoneDateTime(getEndTime()).format(Constants.DATE_FORMAT_DATE0);
    }

    /**
     * The key is a prefix letter, the text id, a comma and the creation time. Math.random() is
     * below 1, so the prefix code runs from 97 to 122 after truncation. Any exception makes the
     * method return null.
     */
    public byte[] toRowKey() {
        try {
            // The nanoTime value makes keys differ even for repeated calls with the same domain
            // and client IP; Objects.toString writes a null domain or IP as "null".
            String keyId = Stream.of(new Serializable[]{this.domainName, this.clientIp, System.nanoTime()})
                    .map(Objects::toString).collect(Collectors.joining(","));
            // random lowercase prefix spreads row keys across regions
            String key = (char)(Math.random() * 26 + 97) + StringUtil.getTextId(keyId) + "," + this.time;
            return Bytes.toBytes(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a decimal count and then that many text key/value pairs, in the layout getTxBytes
     * writes. A count of 0 leaves the map unchanged, and a repeated key keeps its last value.
     */
    public void parseHttpHeaderInfo(CommonByteArrayInput cbai) throws IOException {
        int cnt = cbai.readDecimalInt();
        for (int i=0; i < cnt ; i++) {
            String key = cbai.readText();
            String value = cbai.readText();
            Tx.this.mHttpHeaderInfo.put(key, value);
        }
    }

    /**
     * Requires a domain_name entry, because without one the replace call throws
     * NullPointerException.
     */
    public void setMapping() throws IOException {
        int value =0;
        domainName = (String)mHttpHeaderInfo.get("domain_name");
        // Only the map copy is rewritten; the field keeps the original. For example, "host:8080"
        // becomes "host_8080" in the map only.
        mHttpHeaderInfo.put("domain_name",domainName.replace(":","_"));
        uri = (String)mHttpHeaderInfo.get("uri");
        uri = (String)mHttpHeaderInfo.get("uri");
        clientIp = (String)mHttpHeaderInfo.get("client_ip");
        queryString = (String)mHttpHeaderInfo.get("query_string");
        method = (String)mHttpHeaderInfo.get("method");
        cookieStr = (String)mHttpHeaderInfo.get("header_cookie");
        userAgent = (String)mHttpHeaderInfo.get("header_user_agent");
        userSid = (String)mHttpHeaderInfo.get("user_sid");
        apSid = (String)mHttpHeaderInfo.get("ap_sid");
        userId = (String)mHttpHeaderInfo.get("user_id");
        // These casts require the sql_* entries to still hold the Strings stored by
        // parseHttpHeaderInfo; after this method they hold Integers.
        sqlExecutions = (int)StringUtil.intValue((String)mHttpHeaderInfo.get("sql_executions"));
        sqlSelectRows = (int)StringUtil.intValue((String)mHttpHeaderInfo.get("sql_select_rows"));
        sqlUpdateRows = (int)StringUtil.intValue((String)mHttpHeaderInfo.get("sql_update_rows"));
        if (sqlExecutions > 0) {
            mHttpHeaderInfo.put("sql_executions", this.sqlExecutions);
        }
        if (sqlSelectRows > 0) {
            mHttpHeaderInfo.put("sql_select_rows", this.sqlSelectRows);
        }
        if (sqlUpdateRows > 0) {
            mHttpHeaderInfo.put("sql_update_rows", this.sqlUpdateRows);
        }

        // timestamp, collect_time and end_time all derive from collectTime, so it must be set
        // first; otherwise timestamp is Date(0).
        mHttpHeaderInfo.put("timestamp", new Date(this.collectTime));
        mHttpHeaderInfo.put("collect_time", this.collectTime);
        mHttpHeaderInfo.put("end_time", getEndTime());
        mHttpHeaderInfo.put("agent_call_time", this.agentCallTime);
        mHttpHeaderInfo.put("agent_id", this.agentId);
        mHttpHeaderInfo.put("host_name", this.agentHostName);
        mHttpHeaderInfo.put("host_ip", this.agentHostIp);
        mHttpHeaderInfo.put("new_user_sid", String.valueOf(this.isNewUserSid));
        mHttpHeaderInfo.put("new_ap_sid", String.valueOf(this.isNewApSid));
        mHttpHeaderInfo.put("new_user_sid_count", this.isNewUserSid ? 1 : 0);
        mHttpHeaderInfo.put("new_ap_sid_count", this.isNewApSid ? 1 : 0);
        mHttpHeaderInfo.put("detection", String.valueOf(this.isDetection));
        mHttpHeaderInfo.put("prevention", String.valueOf(this.isPrevention));
        mHttpHeaderInfo.put("elapsed_time", this.elapsedTime);
        mHttpHeaderInfo.put("success", String.valueOf(this.success));

        mHttpHeaderInfo.put("sql_executions", this.sqlExecutions);
        mHttpHeaderInfo.put("sql_select_rows", this.sqlSelectRows);
        mHttpHeaderInfo.put("sql_update_rows", this.sqlUpdateRows);

        mHttpHeaderInfo.put("detection", String.valueOf(this.isDetection));
        mHttpHeaderInfo.put("prevention", String.valueOf(this.isPrevention));

        // Each *_count entry is 1 or 0 for this single transaction, so a sum over transactions
        // gives a count; success_count plus fail_count is always 1.
        mHttpHeaderInfo.put("success_count", success ? 1 : 0);
        mHttpHeaderInfo.put("fail_count", success ? 0 : 1);
        mHttpHeaderInfo.put("detection_count", isDetection ? 1 : 0);
        mHttpHeaderInfo.put("prevention_count", isPrevention ? 1 : 0);

        // Detection details are written whenever agentDetection is set, whatever isDetection says;
        // detection_id is left out when StringUtil.isEmpty reports it empty.
        if (this.agentDetection != null) {
            mHttpHeaderInfo.put("event_id", this.agentDetection.getEventMasterId());
            if (!StringUtil.isEmpty(this.agentDetection.detectionId)) {
                mHttpHeaderInfo.put("detection_id", this.agentDetection.detectionId);
            }
            mHttpHeaderInfo.put("detection_policy_base", this.agentDetection.policyBase);
            mHttpHeaderInfo.put("detection_policy_group", this.agentDetection.policyGroup);
            mHttpHeaderInfo.put("detection_policy_type", this.agentDetection.policyType);
            mHttpHeaderInfo.put("detection_policy_set", this.agentDetection.policySetName);
            mHttpHeaderInfo.put("detection_policy_rule", this.agentDetection.policyRuleName);

            mHttpHeaderInfo.put("detection_site", this.agentDetection.siteName);
            mHttpHeaderInfo.put("detection_service", this.agentDetection.serviceName);
            mHttpHeaderInfo.put("detection_domain", this.agentDetection.domainName);
            mHttpHeaderInfo.put("detection_event_level", this.agentDetection.eventLevel);
            mHttpHeaderInfo.put("detection_message", this.agentDetection.detectionMessage);
        }
    }


    /**
     * Sections of the line are separated by '^' and fields within a section by ','. The method
     * returns false for an empty line or on any exception, including a section or field index out
     * of range. Fields assigned before the failure keep their new values, so a false result can
     * leave the object partly filled.
     */
    public boolean parseTraceObjectsBaseData(String lineData) {
        List<String> baseInfo = null;
        int value =0;
        try {
            if (lineData.isEmpty()) {
                return false;
            }
            String baseInfoStr1 = null;
            String baseInfoStr2 = null;
            String baseInfoStr3= null;
            List<String> lineFLD = Splitter.on("^").trimResults().splitToList(lineData);

            baseInfoStr1 = lineFLD.get(0);
            // The first section needs at least 30 fields, since index 29 is read.
            baseInfo = Splitter.on(",").trimResults().splitToList(baseInfoStr1);
            agentId = baseInfo.get(0);
            this.logger.info(agentId);
            this.agentCallTime = Long.parseLong(baseInfo.get(2));
            this.domainName = baseInfo.get(5);
            this.uri = String.join("/", "/testuser/", String.valueOf((char)(new Random().nextInt(26) + 65)));
            this.clientIp = baseInfo.get(8);
            this.method = baseInfo.get(9);
            // Only the exact text "1" counts as true; "0", "true" or an empty field give false.
            this.success = baseInfo.get(10).equals("1");
            this.elapsedTime = Integer.parseInt(baseInfo.get(11));
            this.apSid = baseInfo.get(22);
            this.userSid = baseInfo.get(23);
            this.isNewApSid = baseInfo.get(24).equals("1");
            this.cookieStr = baseInfo.get(25);
            // Commas inside the user agent arrive as "__COMMA__" so they survive the comma split,
            // and they are restored here.
            this.userAgent = baseInfo.get(26).replace("__COMMA__", ",");
            this.userId = baseInfo.get(29);

            baseInfoStr2 = lineFLD.get(1);
            Splitter.on(",").trimResults().splitToList(baseInfoStr2);

            baseInfoStr3 = lineFLD.get(2);
            // The third section needs at least 10 fields; only index 9, the query string, is
            // taken, and a literal "null" is turned back into a real null.
            List<String> traceList = Splitter.on(",").trimResults().splitToList(baseInfoStr3);
            this.queryString = traceList.get(9);
            if (this.queryString.equals("null")) {
                this.queryString = null;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Writes the stream header: the texts "SecuLogic" and "Tx", version 2.0 as a float, and the
     * compression flag. Returns null on IOException, so callers must check the result before
     * writing to it.
     */
    public static CommonByteArrayOutput getTxHeaderCommonByteArrayOutput(boolean isCompress) {
        try {
            CommonByteArrayOutput cbao = new CommonByteArrayOutput();
            cbao.writeText("SecuLogic");
            cbao.writeText("Tx");
            cbao.writeFloat((float)2.0);
            cbao.writeBoolean(isCompress);
            return cbao;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The write order is the one TxParser10 reads. collectTime and the SQL counters are not
     * written. Returns null on IOException.
     */
    public byte[] getTxBytes(boolean isCompress) {
        CommonByteArrayOutput cbao = new CommonByteArrayOutput();
        try {
            cbao.writeDecimal(this.agentCallTime);
            cbao.writeText(this.agentId);
            cbao.writeText(this.agentHostName);
            cbao.writeText(this.agentHostIp);
            cbao.writeText(this.siteName);
            cbao.writeText(this.serviceName);
            cbao.writeDecimal(this.elapsedTime);
            cbao.writeBoolean(this.success);
            cbao.writeBoolean(this.isDetection);
            cbao.writeBoolean(this.isPrevention);
            cbao.writeBoolean(this.isNewUserSid);
            cbao.writeBoolean(this.isNewApSid);

            // The request fields go as the key/value list that parseHttpHeaderInfo reads.
            String[][] header = { { "domain_name", this.domainName }, { "client_ip", this.clientIp }, { "uri", this.uri },
                    { "query_string", this.queryString }, { "method", this.method }, { "header_cookie", this.cookieStr },
                    { "header_user_agent", this.userAgent }, { "user_sid", this.userSid }, { "ap_sid", this.apSid }, { "user_id", this.userId } };
            // The pair count goes first because parseHttpHeaderInfo reads it with readDecimalInt
            // before the pairs.
            cbao.writeDecimal(header.length);
            for (String[] kv : header) {
                cbao.writeText(kv[0]);
                cbao.writeText(kv[1]);
            }
            // The twelve detection texts are written only when isDetection is true, so a reader
            // must check that flag first. With no agentDetection, twelve nulls keep the field
            // count unchanged.
            if (this.isDetection) {
                AgentDetection ad = this.agentDetection;
                String[] values = ad == null ? new String[12] : new String[] { ad.getEventMasterId(), ad.detectionId, ad.policyBase, ad.policyGroup, ad.policyType, ad.policySetName,
                        ad.policyRuleName, ad.siteName, ad.serviceName, ad.domainName, ad.eventLevel, ad.detectionMessage };
                for (String v : values) {
                    cbao.writeText(v);
                }
            }

            return cbao.toByteArray(isCompress);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds one stat row for this transaction alone: unset columns stay 0, the flag columns get 1
     * or 0, and the SQL and timing columns carry this call's raw numbers.
     */
    public float[] getDomainStatValues() {
        float[] domainStatvalues = new float[DomainStatColumnEnum.STAT_COLUMN_COUNT];

        domainStatvalues[0] = (float) 1.0;

        domainStatvalues[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()] = (float)1.0;

        if (this.success) {
            domainStatvalues[DomainStatColumnEnum.SUCCESS.getColumnIndex()] = (float)1.0;
        } else {
            domainStatvalues[DomainStatColumnEnum.FAIL.getColumnIndex()] = (float)1.0;
        }

        // For a single call, this column holds the elapsed time itself, not an average:
        // elapsedTime 250 gives 250.0.
        domainStatvalues[DomainStatColumnEnum.RESPONSE_TIME_AVG.getColumnIndex()] = (float)this.elapsedTime;

        if (this.isDetection) {
            domainStatvalues[DomainStatColumnEnum.DETECTIONS.getColumnIndex()] = (float) 1.0;
        }
        if (this.isPrevention) {
            domainStatvalues[DomainStatColumnEnum.PREVENTIONS.getColumnIndex()] = (float) 1.0;
        }
        // These stay 0 unless setMapping or a caller filled the SQL fields;
        // parseTraceObjectsBaseData does not set them.
        domainStatvalues[DomainStatColumnEnum.SQL_EXECUTIONS.getColumnIndex()] = (float)this.sqlExecutions;
        domainStatvalues[DomainStatColumnEnum.SELECT_ROWS.getColumnIndex()] = (float)this.sqlSelectRows;
        domainStatvalues[DomainStatColumnEnum.UPDATE_ROWS.getColumnIndex()] = (float)this.sqlUpdateRows;

        if (this.isNewApSid) {
            domainStatvalues[DomainStatColumnEnum.NEW_AP_SID.getColumnIndex()] = (float) 1.0;
        }

        if (this.isNewUserSid) {
            domainStatvalues[DomainStatColumnEnum.NEW_USER_SID.getColumnIndex()] = (float) 1.0;
        }

        domainStatvalues[0] = (float)1.0;

        return domainStatvalues;
    }

}
