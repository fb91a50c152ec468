/*
 * Wraps one transaction record, held as a key-value map, and copies its fields into typed public
 * fields for the statistics code. A record comes either from a live Tx's header map or from an
 * Elasticsearch hit's source, which also gets the hit's index name and document id added; each
 * factory then fills the fields from that map. Full loading reads every field, while the simple
 * variant reads only timing, domain and the success, detection and prevention flags.
 * getDomainStatValues turns one record into a per-column vector that TxStatWrapper adds into
 * per-minute rows.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.HttpUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.search.SearchHit;

public class TxMap {
	static Logger logger = Logger.getLogger(TxMap.class);
	/**
	 * Source record. The typed fields are copied from it once, but getString, getInt, getLong and
	 * getBooleanFromString read it on every call, so keys without a typed field can still be
	 * reached.
	 */
	private Map<String, Object> mapTx = null;

	public long collectTime;
	public long endTime;
	public String domainName = null;
	public String uri;
	public String clientIp;
	public String method;
	public String apSid;
	public String userSid;
	public String agentId;
	public String hostName;
	public String userAgent;
	public String cookie;
	public String queryString;
	public String browserName = null;

	public String userId;
	
	public boolean isSuccess;
	public boolean isNewApSid;
	public boolean isNewUserSid;
	public boolean isDetection;
	public boolean isPrevention;

	public int elapsedTime;
	
	public String getDomainName() {
		return domainName;
	}
	
	public Map<String, Object> getTxMap() {
		return mapTx;
	}
	
	public static TxMap mapToTxMap(Tx tx) {
		TxMap txMap = new TxMap();
		// The Tx's own map is kept by reference, not copied, so later changes made through the Tx
		// show up in getTxMap and the key getters.
		txMap.mapTx = tx.mHttpHeaderInfo;
		txMap.setBaseValues();
		return txMap;
	}

	public static TxMap mapToTxMap(SearchHit hit) {
		TxMap txMap = new TxMap();
		txMap.mapTx = hit.getSourceAsMap();
		// indexName and docId are written into the hit's source map itself, so they appear in
		// getTxMap beside the record's own keys.
		txMap.mapTx.put("indexName", hit.getIndex());
		txMap.mapTx.put("docId", hit.getId());
		txMap.setBaseValues();
		return txMap;
	}

	public static TxMap mapToTxMapSimple(SearchHit hit) {
		TxMap txMap = new TxMap();
		txMap.mapTx = hit.getSourceAsMap();
		txMap.mapTx.put("indexName", hit.getIndex());
		txMap.mapTx.put("docId", hit.getId());
		txMap.setSimpleBaseValues();
		return txMap;
	}
	
	/**
	 * isNewApSid and isNewUserSid stay false here and the string fields stay null, so
	 * getDomainStatValues reports 0 in both new-session columns for records loaded this way.
	 */
	public void setSimpleBaseValues() {
		this.collectTime = EsUtil.getLong(mapTx, "collect_time");
		
		this.elapsedTime = EsUtil.getInt(mapTx, "elapsed_time");
		
		// End time is start plus duration in ms: collect_time 1,000,000 with elapsed_time 250
		// gives 1,000,250, the value TxMapPerf keys its buckets on.
		this.endTime = this.collectTime + this.elapsedTime;
		this.domainName = EsUtil.getString(mapTx, "domain_name");
		this.isSuccess = EsUtil.getBooleanFromString(mapTx, "success");
		this.isDetection = EsUtil.getBooleanFromString(mapTx, "detection");
		this.isPrevention = EsUtil.getBooleanFromString(mapTx, "prevention");
	}
	
	public void setBaseValues() {
		this.collectTime = EsUtil.getLong(mapTx, "collect_time");
		
		this.elapsedTime = EsUtil.getInt(mapTx, "elapsed_time");

		this.endTime = this.collectTime + this.elapsedTime;
		this.domainName = EsUtil.getString(mapTx, "domain_name");
		
		this.isSuccess = EsUtil.getBooleanFromString(mapTx, "success");
		this.isNewApSid = EsUtil.getBooleanFromString(mapTx, "new_ap_sid");
		this.isNewUserSid = EsUtil.getBooleanFromString(mapTx, "new_user_sid");
		this.isDetection = EsUtil.getBooleanFromString(mapTx, "detection");
		this.isPrevention = EsUtil.getBooleanFromString(mapTx, "prevention");

		this.uri = EsUtil.getString(mapTx, "uri");
		this.clientIp = EsUtil.getString(mapTx, "client_ip");
		this.agentId = EsUtil.getString(mapTx, "agent_id");
		this.hostName = EsUtil.getString(mapTx, "host_name");

		this.apSid = EsUtil.getString(mapTx, "ap_sid");
		this.userSid = EsUtil.getString(mapTx, "user_sid");

		this.userAgent = EsUtil.getString(mapTx, "header_user_agent");
		// browserName is derived from the user agent read just above, so this line must stay after
		// the header_user_agent read.
		this.browserName = HttpUtil.getBrowerName(userAgent);

		this.userId = EsUtil.getString(mapTx, "user_id");
		this.method = EsUtil.getString(mapTx, "method");
		this.cookie = EsUtil.getString(mapTx, "header_cookie");
		
		this.queryString = EsUtil.getString(mapTx, "query_string");

	}

	public int[] getTxMapValues() {
		int statArray[] = new int[2];

		// Slot 0 reads elapsed_time from the map again rather than from the elapsedTime field.
		statArray[0] = EsUtil.getInt(mapTx, "elapsed_time");
		return statArray;
	}
				

	/**
	 * Builds one record's contribution to a per-minute stat row. Every column starts at 0f, call
	 * count is 1, and exactly one of success or fail is 1. The response-time column holds this
	 * record's elapsed_time. Detection, prevention and the two new-session columns are 1 only when
	 * their flags are set. For example, a failed, undetected record with elapsed_time 120 yields
	 * call 1, fail 1, response time 120 and 0 in those flag columns.
	 */
	public float[] getDomainStatValues() {
		float domainStatvalues[] = new float[DomainStatColumnEnum.STAT_COLUMN_COUNT];
		
		domainStatvalues[0] = 1f; // #CALL_COUNT 옆에 virtual하게 하나 더 더한다.
		
		domainStatvalues[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()] = 1f;

		if (this.isSuccess) {
			domainStatvalues[DomainStatColumnEnum.SUCCESS.getColumnIndex()] =1f;
		} else {
			domainStatvalues[DomainStatColumnEnum.FAIL.getColumnIndex()] = 1f;
		}
		domainStatvalues[DomainStatColumnEnum.RESPONSE_TIME_AVG.getColumnIndex()] = elapsedTime;

		if (this.isDetection) {
			domainStatvalues[DomainStatColumnEnum.DETECTIONS.getColumnIndex()] = 1f;
		}

		if (this.isPrevention) {
			domainStatvalues[DomainStatColumnEnum.PREVENTIONS.getColumnIndex()] = 1f;
		}
		
		// The three SQL counters have no typed field and are read from the map at call time.
		domainStatvalues[DomainStatColumnEnum.SQL_EXECUTIONS.getColumnIndex()] = EsUtil.getInt(mapTx, "sql_executions"); 
		domainStatvalues[DomainStatColumnEnum.SELECT_ROWS.getColumnIndex()] = EsUtil.getInt(mapTx, "sql_select_rows"); 
		domainStatvalues[DomainStatColumnEnum.UPDATE_ROWS.getColumnIndex()] = EsUtil.getInt(mapTx, "sql_update_rows"); 
		
		domainStatvalues[DomainStatColumnEnum.NEW_AP_SID.getColumnIndex()] = this.isNewApSid?1f:0f;
		domainStatvalues[DomainStatColumnEnum.NEW_USER_SID.getColumnIndex()] = this.isNewUserSid?1f:0f;
		
		int idx = 0; domainStatvalues[idx] = 1f;
		
		return domainStatvalues;
	}
	
	public String getString(String key) {
		return EsUtil.getString(mapTx, key);
	}
	
	public Integer getInt(String key) {
		return EsUtil.getInt(mapTx, key);
	}
	
	public long getLong(String key) {
		return EsUtil.getLong(mapTx, key);
	}
	
	public boolean getBooleanFromString(String key) {
		return EsUtil.getBooleanFromString(mapTx, key);
	}
	
}
