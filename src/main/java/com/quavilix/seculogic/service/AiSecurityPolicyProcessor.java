/*
 * Handles AI security policy administration requests: setRequestValue captures the request, writer
 * and session user, then process routes on protocolName to one handler. Handlers read request
 * parameters, read or write policy, abnormal-dataset master and abnormal-data documents through
 * AiPolicyEsDAO, and print to the shared writer either a DallelorGridXML document or the DAO's
 * message string. Several edit handlers also set job to "modified" and status to "init" when the
 * field they change already existed on the stored policy. setRequestValue must run before process,
 * because every handler relies on the fields it fills.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.dao.AiPolicyEsDAO;
import com.quavilix.seculogic.db.dao.EsIndexInfoEsDAO;
import com.quavilix.seculogic.entity.AiAbnormalData;
import com.quavilix.seculogic.entity.AiAbnormalMaster;
import com.quavilix.seculogic.entity.AiPolicy;
import com.quavilix.seculogic.entity.EsIndexMapping;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.SiteManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AiSecurityPolicyProcessor extends Processor {
	
	static Logger logger = Logger.getLogger(AiSecurityPolicyProcessor.class);

	/**
	 * The writer is fetched once here, so all output from one handler goes to the same response.
	 * user is null when the session has no "sessionAccount" attribute, and the handlers that call
	 * user.getId() rely on it being set.
	 */
	@Override
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId,
			HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam) throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = response.getWriter();
		this.user = (User)request.getSession().getAttribute("sessionAccount");
	}

	/**
	 * An unmatched protocolName is only logged, so the client receives an empty body.
	 */
	@Override
	public void process() throws Exception {
		switch(protocolName) {
		case "getAiPolicyListXml": 	getAiPolicyListXml(); break;
		case "deleteAiPolicyByDocId": deleteAiPolicyByDocId(); break;
		case "addAiPolicyBase":	addAiPolicyBase(); break;
		case "editAiPolicyBase":	editAiPolicyBase(); break;
		case "getAiPolicyFieldsJson": getAiPolicyFieldsJson(); break;
		case "addAiPolicyAbnormalMaster": addAiPolicyAbnormalMaster(); break;
		case "addAiPolicyAbnormalData": addAiPolicyAbnormalData(); break;
		case "getTxIndexMappingListXML": getTxIndexMappingListXML(); break;
		case "setPolicyDuplication": setPolicyDuplication(); break;
		case "duplicationAiPolicyAbnormalDataSet": duplicationAiPolicyAbnormalDataSet(); break;
		case "setAiPolicyField": setAiPolicyField(); break;
		case "addAiPolicyFilter": addAiPolicyFilter(); break;
		case "deleteAiFilterField": deleteAiFilterField(); break;
		case "getAiPolicyFilterListXml": getAiPolicyFilterListXml(); break;
		case "setAiPolicyTarget": setAiPolicyTarget(); break;
		case "deleteAiAgent": deleteAiAgent(); break;
		case "setPrevention": setPrevention(); break;
		case "setAiPolicyAbnormalMaster": setAiPolicyAbnormalMaster(); break;
		case "deleteAiPolicyAbnormalMaster": deleteAiPolicyAbnormalMaster(); break;
		// Both protocol names reach the same handler, which writes whichever of job and status was
		// supplied.
		case "setAiPolicyJob":	setAiPolicyJobStatus(); break;
		case "setAiPolicyStatus":	setAiPolicyJobStatus(); break;
		case "getAiPolicyField": getAiPolicyField(); break;
		case "getAiAbnormalMasterListXml": getAiAbnormalMasterListXml(); break;
		case "getAiAbnormalDataListXml": getAiAbnormalDataListXml(); break;
		case "deleteAiPolicyAbnormalData": deleteAiPolicyAbnormalData(); break;
		default: logger.warn("Not match protocolName=" + protocolName); break;
		}
	}
	
	/**
	 * Each row gets the grid's row count taken before that row is added, which gives the rows a
	 * running index in list order.
	 */
	private void getTxIndexMappingListXML() {
		List<EsIndexMapping> lField = EsIndexInfoEsDAO.getEsIndexMappingList();
		
		DallelorGridXML grid = new DallelorGridXML();
		
		for(EsIndexMapping esIndexField : lField) {
			grid.addRow(esIndexField.toXMLOnlyKeywordFields(grid.getRowCnt()));
		}
		writer.println(grid.toString());
	}

	/**
	 * Lists every abnormal-dataset master as one grid row, indexed the same way as the other grid
	 * builders.
	 */
	private void getAiAbnormalMasterListXml() {
		List<AiAbnormalMaster> lAiAbnormalDatasetIndex = (List<AiAbnormalMaster>)AiPolicyEsDAO.getAiAbnormalMasterListXml();
		
		DallelorGridXML grid = new DallelorGridXML();
		
		for(AiAbnormalMaster AiAbnormalDatasetIndex : lAiAbnormalDatasetIndex) {
			grid.addRow(AiAbnormalDatasetIndex.toXML(grid.getRowCnt()));
		}
		
		writer.println(grid.toString());
	}
	
	/**
	 * Config turns the dataset name into the name of the index that holds its rows, and that index
	 * is read in full into the grid.
	 */
	private void getAiAbnormalDataListXml() {
		String dataSetName = request.getParameter("dataSetName");
		
		String indexName = Config.getAbnormalDataIndexName(dataSetName);
		
		List<AiAbnormalData> lAiAbnormalDatasetRow = (List<AiAbnormalData>)AiPolicyEsDAO.getAiAbnormalDataListXml(indexName);
		
		DallelorGridXML grid = new DallelorGridXML();
		
		for(AiAbnormalData AiAbnormalDatasetIndex : lAiAbnormalDatasetRow) {
			grid.addRow(AiAbnormalDatasetIndex.toXML(grid.getRowCnt()));
		}
		
		writer.println(grid.toString());
	}
	
	/**
	 * Unlike most handlers, this prints nothing at all when no policy has the given id.
	 */
	private void getAiPolicyFilterListXml() {
		String policyId = request.getParameter("policyId");
		
		AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(ap == null) return;
		
		writer.println(ap.getFilterGridXml());
	}
	
	private void getAiPolicyListXml() {
		List<AiPolicy> lAiAgent = (List<AiPolicy>)AiPolicyEsDAO.getAiPolicyList();
		DallelorGridXML grid = new DallelorGridXML();
		
		for(AiPolicy aiAPolicy : lAiAgent) {
			grid.addRow(aiAPolicy.toXML(grid.getRowCnt()));
		}
		
		writer.println(grid.toString());
	}
	
	/**
	 * The agent worker document id joins host and policy with "__", so hostName "web01" and docId
	 * "p1" give "web01__p1". A missing hostName gives "null__p1".
	 */
	private void deleteAiPolicyByDocId() {
		String docId = request.getParameter("docId");
		String hostName = request.getParameter("hostName");
		String agentWorkerDocId = hostName + "__" + docId;
		String msg = AiPolicyEsDAO.deleteAiPolicyByDocId(docId, agentWorkerDocId);
		writer.print(msg);
	}
	
	/**
	 * Empty parameters are left out of the map, so only supplied values are overwritten. If both
	 * are empty, an empty map is still sent to the DAO.
	 */
	private void setAiPolicyJobStatus() {
		String policyId = request.getParameter("policyId");
		String job = request.getParameter("job");
		String status = request.getParameter("status");
		Map<String, Object> map = new HashMap<>();
		
		if(!StringUtil.isEmpty(job)) {
			map.put("job", job);
		}
		
		if(!StringUtil.isEmpty(status)) {
			map.put("status", status);
		}
		
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * docIds is handed to the DAO as the raw parameter string, unsplit.
	 */
	private void deleteAiPolicyAbnormalData() {
		String dataSetName = request.getParameter("dataSetName");
		String docIds = request.getParameter("docIds");
		
		String dataIndexName = Config.getAbnormalDataIndexName(dataSetName);
		String msg = AiPolicyEsDAO.deleteAiPolicyAbnormalData(dataIndexName, docIds);
		writer.print(msg);
	}
	
	/**
	 * Deletion is refused while any policy names this dataset. The whole policy list is scanned,
	 * and only the first matching policy id is reported.
	 */
	private void deleteAiPolicyAbnormalMaster() {
		String docId = request.getParameter("docId");
		String dataSetName = request.getParameter("dataSetName");

		String policyId = null;
		String msg = "";
		List<AiPolicy> lAiPolicy = AiPolicyEsDAO.getAiPolicyList();
		for(AiPolicy policy : lAiPolicy) {
			logger.info("policy.abnormalDatasetName=" + policy.abnormalDatasetName + ", dataSetName=" + dataSetName);
			// Policies with no dataset name are skipped, so an empty name can never count as a
			// match.
			if(StringUtil.isEmpty(policy.abnormalDatasetName) == false && policy.abnormalDatasetName.equals(dataSetName)) {
				policyId = policy.policyId;
				break;
			}
		}
		
		if(policyId != null) {
			msg = "Fail : Cannot delete it. In Use Policy Id=" + policyId;
		}else {
			msg = AiPolicyEsDAO.deleteAiPolicyAbnormalMaster(docId, dataSetName);
		}
		
		
		writer.print(msg);
	}
	
	/**
	 * The dataset name and its field list are always written together in one update.
	 */
	private void setAiPolicyAbnormalMaster() {
		String policyId = request.getParameter("policyId");
		String dataSetName = request.getParameter("dataSetName");
		String fields = request.getParameter("fields"); 
		Map<String, Object> map = new HashMap<>();
		
		map.put("abnormal_data_set_name", dataSetName);
		map.put("fields", fields);
		
		AiPolicy policy = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(policy == null) {
			writer.print("Fail");
			return;
		}
		
		// The job/status reset applies only when the policy already had a dataset. A first
		// assignment leaves job and status as they were.
		if(policy.esMap.get("abnormal_data_set_name") != null) {
			map.put("job", "modified");
			map.put("status", "init");
		}
		
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * Same pattern as the dataset setter: store target, and reset job/status only if a target
	 * already existed.
	 */
	private void setAiPolicyTarget() {
		String policyId = request.getParameter("policyId");
		String target = request.getParameter("target");
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("target", target);
		
		AiPolicy policy = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(policy == null) {
			writer.print("Fail");
			return;
		}
		
		if(policy.esMap.get("target") != null) {
			map.put("job", "modified");
			map.put("status", "init");
		}
		
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * The hostname parameter itself is the agent document id.
	 */
	private void deleteAiAgent() {
		String hostname = request.getParameter("hostname");
		String msg = AiPolicyEsDAO.deleteAiAgentByDocId(hostname);
		writer.print(msg);
	}
	
	/**
	 * Removes one field from the loaded policy's filter, then writes the whole resulting filter
	 * back. Here the job/status reset is unconditional.
	 */
	private void deleteAiFilterField() {
		String policyId = request.getParameter("policyId");
		String fieldName = request.getParameter("fieldName");
		
		AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		if(ap == null) {
			writer.print("Fail");
			return;
		}
		ap.deleteFilterField(fieldName);
		
		Map<String, Object> map = new HashMap<>();
		map.put("filter", ap.filter);
		map.put("job", "modified");
		map.put("status", "init");
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * Appends one filter condition to the policy's filter and stores the full filter.
	 */
	private void addAiPolicyFilter() {
		String policyId = request.getParameter("policyId");
		String fieldName = request.getParameter("fieldName");
		String fieldType = request.getParameter("fieldType"); 
		String queryType = request.getParameter("queryType");
		String queryValue = request.getParameter("queryValue");
		
		AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		if(ap == null) {
			writer.print("Fail");
			return;
		}
		ap.addFilter(fieldName, fieldType, queryType, queryValue);
		
		Map<String, Object> map = new HashMap<>();
		map.put("filter", ap.filter);
		
		// The reset decision uses a second lookup rather than ap, whose filter addFilter has
		// already changed.
		AiPolicy policy = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(policy.esMap.get("filter") != null) {
			map.put("job", "modified");
			map.put("status", "init");
		}
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * fieldNames is stored as-is under the "fields" key, with the usual reset when fields were
	 * already set.
	 */
	private void setAiPolicyField() {
		String policyId = request.getParameter("policyId");
		String fieldNames = request.getParameter("fieldNames");
		Map<String, Object> map = new HashMap<>();
		map.put("fields", fieldNames);
		AiPolicy policy = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		if(policy == null) {
			writer.print("Fail");
			return;
		}
		if(policy.esMap.get("fields") != null) {
			map.put("job", "modified");
			map.put("status", "init");
		}
		
		String msg = AiPolicyEsDAO.setAiPolicyField(policyId, map);
		writer.print(msg);
	}
	
	/**
	 * Prints the policy's fields value, or "Fail" when the id is unknown.
	 */
	private void getAiPolicyField() {
		String policyId = request.getParameter("policyId");
		
		AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(ap == null) {
			writer.print("Fail");
		}else {
			writer.print(ap.fields);
		}
	}
	
	/**
	 * Prints the policy as JSON, or "Fail" when the id is unknown.
	 */
	private void getAiPolicyFieldsJson() {
		String policyId = request.getParameter("policyId");
		
		AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
		
		if(ap == null) {
			writer.print("Fail");
		}else {
			writer.print(ap.getMapToJson());
		}
		
		
	}
	
	/**
	 * The value and description lists are passed unparsed, together with the session user's id, to
	 * the index resolved from the dataset name.
	 */
	private void addAiPolicyAbnormalData() {
		String dataSetName = request.getParameter("dataSetName");
		String indexName = Config.getAbnormalDataIndexName(dataSetName);
		String valueList = request.getParameter("valueList");
		String descList = request.getParameter("descList");
		String result = AiPolicyEsDAO.addAiPolicyAbnormalData(user.getId(), indexName, valueList, descList);
		writer.print(result);
	}
	
	private void addAiPolicyAbnormalMaster() {
		// All spaces are removed, so "web login" is stored as "weblogin". A missing parameter
		// throws here, and nothing catches it in this class.
		String dataSetName = request.getParameter("dataSetName").replace(" ", "");
		String fieldList = request.getParameter("fieldList");
		String result = AiPolicyEsDAO.addAiPolicyAbnormalMaster(user.getId(), dataSetName, fieldList);
		writer.print(result);
	}
	
	/**
	 * Copies a policy under a new id: it loads the source, overwrites policy_id in its map, and
	 * adds that map as a new document. An unknown source id throws on setField and ends in "Fail".
	 */
	private void setPolicyDuplication() {
		// Any exception is logged, and the client receives "Fail".
		try {
			String policyId = request.getParameter("policy_id");
			String targetPolicyId = request.getParameter("target_policy_id");
			AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
			ap.setField("policy_id", targetPolicyId);
			String msg = AiPolicyEsDAO.addAiPolicyBase(targetPolicyId, ap.esMap);
			writer.print(msg);
		}catch(Exception e) {
			logger.warn(e, e);
			writer.print("Fail");
		}
	}
	
	/**
	 * The copy itself, including any checks on the two names, happens inside the DAO call.
	 */
	private void duplicationAiPolicyAbnormalDataSet() {
		try {
			String sourceDataSetName = request.getParameter("sourceDataSetName");
			String targetDataSetName = request.getParameter("targetDataSetName");
			String msg  = AiPolicyEsDAO.duplicationAiPolicyAbnormalDataSet(user.getId(), sourceDataSetName, targetDataSetName);
			writer.print(msg);
		}catch(Exception e) {
			logger.warn(e, e);
			writer.print("Fail");
		}
	}
	
	/**
	 * Overwrites the ten detection and prevention settings on a loaded policy, then saves its
	 * whole map.
	 */
	private void setPrevention() {
		try {
			String policy_id = request.getParameter("policy_id");
			String event_level = request.getParameter("event_level");
			String detection_enable = request.getParameter("detection_enable");
			String prevention_enable = request.getParameter("prevention_enable");
			String notification_enable = request.getParameter("notification_enable");
			String prevention_type = request.getParameter("prevention_type");
			// A missing or malformed score or time throws here. The catch below logs it and
			// answers "Fail", and no field is changed.
			float detection_score = Float.parseFloat(request.getParameter("detection_score"));
			int prevention_time = Integer.parseInt(request.getParameter("prevention_time"));
			String reject_type = request.getParameter("reject_type");
			String reject_message = request.getParameter("reject_message");
			String reject_uri = request.getParameter("reject_uri");
			
			// An unknown policy_id leaves ap null, so the next line throws and the catch answers
			// "Fail".
			AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policy_id);
			ap.setField("event_level", event_level);
			ap.setField("detection_enable", detection_enable);
			ap.setField("prevention_enable", prevention_enable);
			ap.setField("notification_enable", notification_enable);
			ap.setField("prevention_type", prevention_type);
			// The score is stored as a Float and the time as an Integer, the same types
			// addAiPolicyBase uses for its defaults (-5f and 60).
			ap.setField("detection_score", detection_score);
			ap.setField("prevention_time", prevention_time);
			ap.setField("reject_type", reject_type);
			ap.setField("reject_message", reject_message);
			ap.setField("reject_uri", reject_uri);

			String msg = AiPolicyEsDAO.editAiPolicyBase(policy_id, ap.esMap);
			writer.print(msg);
		}catch(Exception e) {
			logger.warn(e, e);
			writer.print("Fail");
		}
	}

	/**
	 * Creates a new policy document from the form, with fixed defaults for every prevention
	 * setting. It has no try block, so a missing domain_name or training time throws out of
	 * process instead of printing "Fail".
	 */
	private void addAiPolicyBase() {
		String policyId = request.getParameter("policy_id");
		String site = request.getParameter("site");
		String service = request.getParameter("service");
		String domainName = request.getParameter("domain_name");	// ALL or comma-separated domain names
		String aiType = request.getParameter("ai_type");
		
		long createTime = System.currentTimeMillis(); 
		
		String trainingStartTimeStr = request.getParameter("training_start_time");	// 2022-03-04 05:35
		String trainingStartEndStr = request.getParameter("training_end_time");		// 2022-03-05 12:35
		
		String description = request.getParameter("description");
		
		List<String> lDomainName = null;
		// "ALL" is resolved by SiteManager. Any other value is split on commas without trimming,
		// so "a.com, b.com" yields "a.com" and " b.com".
		if(domainName.equals("ALL")) {
			lDomainName = SiteManager.getDomainNameList(site, service, domainName);
		}else {
			lDomainName = Arrays.stream(domainName.split(",")).collect(Collectors.toList());
		}
		
		// Strips dashes, colons and spaces, so a value shaped YYYY-MM-DD HH:mm becomes
		// YYYYMMDDHHmm before TimeUtil converts it.
		trainingStartTimeStr = trainingStartTimeStr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
		trainingStartEndStr = trainingStartEndStr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
		
		long trainingStartTime = TimeUtil.convertDateStringToTime(trainingStartTimeStr, true);
		long trainingStartEnd = TimeUtil.convertDateStringToTime(trainingStartEndStr, false);
		
		// Hashtable rejects null values, so a missing site, service, ai_type, policy_id or
		// description throws NullPointerException at its put.
		Map<String, Object> m = new Hashtable<String, Object>();
		m.put("policy_id", policyId);
		m.put("site", site);
		m.put("service", service);
 		m.put("domain_name", lDomainName);
		m.put("ai_type", aiType);
		m.put("create_time", createTime);
		m.put("training_start_time", trainingStartTime);
		m.put("training_end_time", trainingStartEnd);
		m.put("description", description);
		// A new policy starts as job "created", status "init", with detection, prevention and
		// notification all "disable".
		m.put("job", "created");
		m.put("status", "init");
		m.put("event_level", "Warning");
		m.put("detection_enable", "disable");
		m.put("prevention_enable", "disable");
		m.put("notification_enable", "disable");
		m.put("prevention_type", "AP_SESSION_ID");
		m.put("detection_score", -5f);
		m.put("prevention_time", 60);
		m.put("reject_type", "message");
		m.put("reject_message", "Sorry, Please try again later");
		m.put("reject_uri", "/sorry.jsp");

		String msg = AiPolicyEsDAO.addAiPolicyBase(policyId, m);
		writer.print(msg);
	}
	
	/**
	 * Uses the same parsing as addAiPolicyBase but updates the stored policy in place, so
	 * prevention settings and filters are kept. create_time is reset to now, and status becomes
	 * "stop" instead of "init".
	 */
	private void editAiPolicyBase() {
		try {
			String policyId = request.getParameter("policy_id");
			String site = request.getParameter("site");
			String service = request.getParameter("service");
			String domainName = request.getParameter("domain_name");	// ALL or comma-separated domain names
			String aiType = request.getParameter("ai_type");
			
			long createTime = System.currentTimeMillis(); 
			
			String trainingStartTimeStr = request.getParameter("training_start_time");	// 2022-03-04 05:35
			String trainingStartEndStr = request.getParameter("training_end_time");		// 2022-03-05 12:35
			
			String description = request.getParameter("description");

			List<String> lDomainName = null;
			
			if(domainName.equals("ALL")) {
				lDomainName = SiteManager.getDomainNameList(site, service, domainName);
			}else {
				lDomainName = Arrays.stream(domainName.split(",")).collect(Collectors.toList());
			}
			
			trainingStartTimeStr = trainingStartTimeStr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
			trainingStartEndStr = trainingStartEndStr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
			
			long trainingStartTime = TimeUtil.convertDateStringToTime(trainingStartTimeStr, true);
			long trainingStartEnd = TimeUtil.convertDateStringToTime(trainingStartEndStr, false);
		
			// An unknown policy_id makes ap null, so setField throws and the catch answers "Fail".
			// Any earlier parse failure ends the same way, before anything is written.
			AiPolicy ap = AiPolicyEsDAO.getAiPolicyByDocId(policyId);
			ap.setField("site", site);
			ap.setField("service", service);
			ap.setField("domain_name", lDomainName);
			ap.setField("ai_type", aiType);
			ap.setField("create_time", createTime);
			ap.setField("training_start_time", trainingStartTime);
			ap.setField("training_end_time", trainingStartEnd);
			ap.setField("description", description);
			ap.setField("job", "created");
			ap.setField("status", "stop");

			String msg = AiPolicyEsDAO.editAiPolicyBase(policyId, ap.esMap);
			writer.print(msg);
		}catch(Exception e) {
			logger.warn(e, e);
			writer.print("Fail");
		}
	}
}
