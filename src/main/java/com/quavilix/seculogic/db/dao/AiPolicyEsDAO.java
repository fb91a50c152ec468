/*
 * Reads and writes the Elasticsearch indices behind AI policies, abnormal data sets and AI agent
 * documents, using the static ElasticSearchClient helper and index names from Config. An abnormal
 * data set is one master document plus its own data index holding the rows, so the list, delete
 * and duplicate operations touch both. Read methods first check that the index exists, let
 * AiPolicyFilter build the search, map each hit into an entity, and return an empty list on any
 * Throwable. Write methods wrap their requests in a BulkRequest and pass back the client's status
 * string; two-step deletes stop at the first result that is not "Success".
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.filter.AiPolicyFilter;
import com.quavilix.seculogic.entity.AiAbnormalData;
import com.quavilix.seculogic.entity.AiAbnormalMaster;
import com.quavilix.seculogic.entity.AiPolicy;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.search.SearchHit;

public class AiPolicyEsDAO {

    static Logger logger = Logger.getLogger(AiPolicyEsDAO.class);

    /**
     * AbnormalDataSet Master List를 Get한다.
     *
     */
    public static List<AiAbnormalMaster> getAiAbnormalMasterListXml() {
        SearchResponse searchRes;
        SearchRequest searchRequest;
        SearchHit[] searchHits;

        AiPolicyFilter filter = new AiPolicyFilter();

        String masterIndexName = Config.getAbnormalMasterIndexName();
        String dataIndexNamePrefix = Config.getAbnormalDataIndexNamePrefix();

        List<AiAbnormalMaster> alMaster = new ArrayList<>();

        // A missing master index returns a fresh mutable list, but a null request or any failure
        // returns the immutable Collections.emptyList(), so callers must not add to the result.
        if(!ElasticSearchClient.existsIndex(masterIndexName)) {
            return alMaster;
        }

        searchRequest = filter.getEsSearchRequest(masterIndexName, 9999);
        if(searchRequest == null) {
            return Collections.emptyList();
        }

        try {
            // This reader calls search on the raw HTTP client, while the other readers go through
            // ElasticSearchClient.search.
            searchRes = ElasticSearchClient.getHttpClient().search(searchRequest, RequestOptions.DEFAULT);
            searchHits  = searchRes.getHits().getHits();
            for(SearchHit searchHit : searchHits) {
                AiAbnormalMaster aiAbnormalMaster = new AiAbnormalMaster();
                // The hit id is handed to esToMap together with the source map, and the entity's
                // dataSetName and rows fields are then read and set directly below.
                aiAbnormalMaster.esToMap(searchHit.getId(), searchHit.getSourceAsMap());
                alMaster.add(aiAbnormalMaster);
            }

            // 각 DataSet 데이터 인덱스의 문서 수를 rows에 설정한다.
            for(AiAbnormalMaster master : alMaster) {
                // The data index name is the configured prefix, an underscore and the set name;
                // with prefix "abn_data" and set "login" it is "abn_data_login". A set whose data
                // index does not exist reports 0 rows.
                String dataIndexName = dataIndexNamePrefix + "_" + master.dataSetName;
                if(!ElasticSearchClient.existsIndex(dataIndexName)) {
                    master.rows = 0;
                    continue;
                }
                CountRequest countRequest = new CountRequest(new String[]{dataIndexName});
                // Each data set gets its own count request; if any count throws, the catch below
                // discards every master already read and the whole call returns an empty list.
                CountResponse countResponse = ElasticSearchClient.getHttpClient().count(countRequest, RequestOptions.DEFAULT);
                master.rows = countResponse.getCount();
            }

            return alMaster;
        } catch(Throwable e) {
            logger.error("Search Exception  " , e);
            return Collections.emptyList();
        }
    }


    /**
     * AbnormalDataSet의 개별 Row들을 Get한다..
     *
     */
    public static List<AiAbnormalData> getAiAbnormalDataListXml(String indexName) {
        SearchResponse searchRes;
        SearchRequest searchRequest;
        SearchHit[] searchHits;
        AiPolicyFilter filter = new AiPolicyFilter();

        List<AiAbnormalData> laiAbnormalDatasetRow = new ArrayList<>();
        // Existence is checked before searching, so a data set whose data index was never created
        // returns an empty list instead of an error being logged.
        if(!ElasticSearchClient.existsIndex(indexName)) {
            return laiAbnormalDatasetRow;
        }

        // indexName is used exactly as given; duplicationAiPolicyAbnormalDataSet passes the name
        // built by Config.getAbnormalDataIndexName.
        searchRequest = filter.getEsSearchRequest(indexName, 9999);
        if(searchRequest == null) {
            return Collections.emptyList();
        }

        try {
            searchRes = ElasticSearchClient.search(searchRequest);
            searchHits  = searchRes.getHits().getHits();
            for(SearchHit searchHit : searchHits) {
                AiAbnormalData aiAbnormalDatasetRow = new AiAbnormalData();
                aiAbnormalDatasetRow.esToMap(searchHit.getId(), searchHit.getSourceAsMap());
                laiAbnormalDatasetRow.add(aiAbnormalDatasetRow);
            }
            return laiAbnormalDatasetRow;
        } catch(Throwable e) {
            logger.error("Search Exception  " , e);
            return Collections.emptyList();
        }
    }


    /**
     * AiPolicy List를 Get한다.
     *
     */
    public static List<AiPolicy> getAiPolicyList() {
        SearchResponse searchRes;
        SearchRequest searchRequest;
        SearchHit[] searchHits;
        AiPolicyFilter filter = new AiPolicyFilter();

        List<AiPolicy> lAiPolicy = new ArrayList<>();
        String indexName = Config.getAiPolicyIndexName();
        if(!ElasticSearchClient.existsIndex(indexName)) {
            return lAiPolicy;
        }

        searchRequest = filter.getEsSearchRequest(indexName, 9999);
        if(searchRequest == null) {
            return Collections.emptyList();
        }

        try {
            searchRes = ElasticSearchClient.search(searchRequest);
            searchHits  = searchRes.getHits().getHits();
            for(SearchHit searchHit : searchHits) {
                AiPolicy aiPolicy = new AiPolicy();
                // Unlike the data set readers, only the source map is passed to esToMap, not the
                // hit id.
                aiPolicy.esToMap(searchHit.getSourceAsMap());
                lAiPolicy.add(aiPolicy);
            }
            // A new list ordered with AiPolicy.timeDescSort as the comparator is returned; the
            // unsorted lAiPolicy is discarded.
            return lAiPolicy.stream().sorted(AiPolicy::timeDescSort).collect(Collectors.toList());
        } catch(Throwable e) {
            logger.error("Search Exception  " , e);
            return Collections.emptyList();
        }
    }


    /**
     * Ai Policy Base를 add 한다.
     * @param docId docId.
     * @param source Ai Policy 관련설정들의 키/값의 map.
     * @return Add 성공/실패에 대한 메시지.
     */
    public static String addAiPolicyBase(String docId, Map<String, Object> source) {
        String indexName = Config.getAiPolicyIndexName();
        BulkRequest request = new BulkRequest(indexName);
        // Indexing with an explicit id creates the document or replaces the whole existing
        // document with that id, so any field missing from source is dropped.
        request.add(new IndexRequest().id(docId).source(source));
        return ElasticSearchClient.bulk(request, indexName);
    }


    /**
     * Ai Policy Base를 수정한다.
     * @param docId docId.
     * @param source Ai Policy 설정들의 키/값의 map.
     * @return Edit 성공/실패에 대한 메시지.
     */
    public static String editAiPolicyBase(String docId, Map<String, Object> source) {
        String indexName = Config.getAiPolicyIndexName();

        BulkRequest request = new BulkRequest(indexName);
        request.add(new UpdateRequest().id(docId).upsert(source));
        return ElasticSearchClient.update(indexName, docId, source);
    }

    /**
     * Ai Agent를 삭제한다.
     * @param hostname Ai Agent (Hostname) docId.
     * @return delete 성공/실패에 대한 메시지.
     */
    public static String deleteAiAgentByDocId(String hostname) {
        String indexName = Config.getAiAgentIndexName();
        BulkRequest request = new BulkRequest(indexName);
        // The hostname serves as the document id in the agent index; the bulk carries exactly one
        // delete.
        request.add(new DeleteRequest().id(hostname));
        return ElasticSearchClient.bulk(request, indexName);
    }


    /**
     * Ai Policy를 단일로 삭제한다.
     * @param docId AI Policy docId.
     * @param agentWorkerDocId AI Agent Worker docId.
     * @return delete 성공/실패에 대한 메시지.
     */
    public static String deleteAiPolicyByDocId(String docId, String agentWorkerDocId) {
        String indexName = Config.getAiPolicyIndexName();
        logger.info("deleteAiPolicyByDocId indexName=" + indexName + ", docId=" + docId + ", agentWorkerDocId=" + agentWorkerDocId);
        BulkRequest request = new BulkRequest(indexName);
        request.add(new DeleteRequest().id(docId));
        // The worker document is deleted only when the policy delete returned exactly "Success";
        // if the worker delete then fails, its status is returned but the policy stays deleted.
        String result = ElasticSearchClient.bulk(request, indexName);
        if(!result.equals("Success")) {
            return result;
        }

        // AI Worker 작업
        String workerIndexName = Config.getAiAgentWorkerIndexName();
        request = new BulkRequest(workerIndexName);
        request.add(new DeleteRequest().id(agentWorkerDocId));
        return ElasticSearchClient.bulk(request, workerIndexName);
    }

    /**
     * Ai Abnormal Data를 삭제한다.
     * @param indexName 인덱스명.
     * @param docIds ','로 구분된 docId 목록.
     * @return delete 성공/실패에 대한 메시지.
     */
    public static String deleteAiPolicyAbnormalData(String indexName, String docIds) {
        BulkRequest request = new BulkRequest(indexName);
        // Each comma-separated piece is used as a document id without trimming, so "a1,b2" puts
        // two deletes into one bulk request.
        for(String docId : docIds.split(",")) {
            request.add(new DeleteRequest().id(docId));
        }
        return ElasticSearchClient.bulk(request, indexName);
    }


    /**
     * Ai Abnormal Data Set을 삭제한다.
     * @param docId docId.
     * @param dataSetName DataSet Name.
     * @return delete 성공/실패에 대한 메시지.
     */
    public static String deleteAiPolicyAbnormalMaster(String docId, String dataSetName) {
        String masterIndexName = Config.getAbnormalMasterIndexName();
        String dataIndexName = Config.getAbnormalDataIndexName(dataSetName);
        logger.info("deleteAiPolicyAbnormalMaster dataIndexName=" + dataIndexName + ", masterIndexName=" + masterIndexName + ", dataSetName=" + dataSetName);

        BulkRequest request = new BulkRequest(masterIndexName);
        request.add(new DeleteRequest().id(docId));
        // The master document is removed first and the data index is dropped only after that
        // succeeds; a false from deleteIndex returns "Fail" while the master stays deleted.
        String result = ElasticSearchClient.bulk(request, masterIndexName);
        if(!result.equals("Success")) {
            return result;
        }
        boolean bResult =  ElasticSearchClient.deleteIndex(dataIndexName);
        if(bResult) {
            return "Success";
        } else {
            return "Fail";
        }
    }


    /**
     * Ai Abnormal Data를 추가한다.
     * @param userId User ID.
     * @param indexName 인덱스명.
     * @param valueList Value List.
     * @param descList Description List.
     * @return Add 성공/실패에 대한 메시지.
     */
    public static String addAiPolicyAbnormalData(String userId, String indexName, String valueList, String descList) {
        // Values and descriptions are paired by position, so descList must yield at least as many
        // entries as valueList.
        List<String> alValue = StringUtil.getStringsToArrayList(valueList, "!__R!D__!");
        List<String> alDesc = StringUtil.getStringsToArrayList(descList, "!__R!D__!");
        // One timestamp is shared by every row added in this call.
        long time = System.currentTimeMillis();

        BulkRequest request = new BulkRequest(indexName);
        for(int i=0; i < alValue.size(); i++) {
            String value = alValue.get(i);
            String desc = alDesc.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("create_time", time);
            map.put("value", value);
            map.put("description", desc);
            map.put("user_id", userId);
            // No id is set, so Elasticsearch generates one per row; repeating the call adds
            // further rows rather than replacing earlier ones.
            request.add(new IndexRequest().source(map));
        }
        return ElasticSearchClient.bulk(request, indexName);
    }


    /**
     * Ai Abnormal Data Set을 추가한다.
     * @param userId User ID.
     * @param dataSetName DataSet Name.
     * @param fieldList 필드 명 목록.
     * @return Add 성공/실패에 대한 메시지.
     */
    public static String addAiPolicyAbnormalMaster(String userId, String dataSetName, String fieldList) {
        StringBuilder sb = new StringBuilder();
        String indexName = Config.getAbnormalMasterIndexName();
        Map<String, Object> map = new HashMap<>();
        map.put("data_set_name", dataSetName);
        map.put("fields", fieldList);
        map.put("create_time", System.currentTimeMillis());
        map.put("user_id", userId);
        BulkRequest request = new BulkRequest(indexName);
        // Only the master document is written, under a generated id, with fields stored as the raw
        // fieldList string; the set's data index is not created here.
        request.add(new IndexRequest().source(map));
        return ElasticSearchClient.bulk(request, indexName);
    }


    /**
     * sourceDataSetName 이름을 가진 Dataset을 복제한다. (Master 및 데이터)
     *
     * @param userId User ID.
     * @param sourceDataSetName 기존 DataSet Name.
     * @param targetDataSetName 신규 DataSet Name.
     * @return 성공/실패에 대한 메시지.
     */
    public static String duplicationAiPolicyAbnormalDataSet(String userId, String sourceDataSetName, String targetDataSetName) {
        boolean isSuccess = true;
        StringBuilder sb = new StringBuilder();
        AiAbnormalMaster abnormalMaster = null;
        long time = System.currentTimeMillis();

        // CASE1 : Master 복붙하기
        String masterIndexName = Config.getAbnormalMasterIndexName();
        String sourceDataIndexName = Config.getAbnormalDataIndexName(sourceDataSetName);
        String targetDataIndexName = Config.getAbnormalDataIndexName(targetDataSetName);

        String[] indices = new String [] {sourceDataIndexName, targetDataIndexName};

        // source 데이터 가져오기
        List<AiAbnormalMaster> alMaster = AiPolicyEsDAO.getAiAbnormalMasterListXml();
        // The source set is found by scanning the full master list; entries with an empty name are
        // skipped and the first name match wins.
        for(AiAbnormalMaster master : alMaster) {
            if(StringUtil.isEmpty(master.dataSetName)) continue;
            if(master.dataSetName.equals(sourceDataSetName)) {
                abnormalMaster = master;
                break;
            }
        }
        if(abnormalMaster == null) {
            return "Fail : Not found Abnormal Data Set=" + sourceDataSetName;
        } else {
            // The found master object is reused as the new record: name, create time and user are
            // overwritten, and its other fields carry over from the source set.
            abnormalMaster.dataSetName = targetDataSetName;
            abnormalMaster.createTime = time;
            abnormalMaster.userId = userId;
        }

        BulkRequest request = new BulkRequest(masterIndexName);
        request.add(new IndexRequest().source(abnormalMaster.getMap()));
        // The copy is indexed under a generated id, so it sits alongside any existing master with
        // the target name; a result beginning with "Fail" stops before any rows are copied.
        String result = ElasticSearchClient.bulk(request, masterIndexName);
        if(result.startsWith("Fail")) {
            return result;
        }

        // CASE2 : 인덱스 복붙하기
        request = new BulkRequest(targetDataIndexName);
        // Rows come from the source data index through getAiAbnormalDataListXml, which yields an
        // empty list if that index is missing or the search fails; each row keeps its values but
        // takes the new user and time.
        List<AiAbnormalData> laiAbnormalData = AiPolicyEsDAO.getAiAbnormalDataListXml(sourceDataIndexName);
        for(AiAbnormalData data : laiAbnormalData) {
            data.userId = userId;
            data.createTime = time;
            request.add(new IndexRequest().source(data.getMap()));
        }
        return ElasticSearchClient.bulk(request, targetDataIndexName);
    }

    /**
     * policyId에 해당되는 Ai POlicy를 반환한다.
     * @param policyId Policy Id.
     * @return Ai Policy.
     */
    public static AiPolicy getAiPolicyByDocId(String policyId) {
        // A null or empty id returns null without a query, as does a document for which
        // ElasticSearchClient.get returns null.
        if(StringUtil.isEmpty(policyId)) return null;

        String indexName = Config.getAiPolicyIndexName();

        Map<String,Object> map = ElasticSearchClient.get(indexName, policyId);
        if(map == null) return null;
        AiPolicy ap = new AiPolicy();
        ap.esToMap(map);
        return ap;
    }

    /**
     * map field명에 해당하는 field 자기 업데이트을 Ai Policy의 docId로 setting을 한다.
     * @param policyId docID.
     * @param map field 명 & 값.
     * @return success or fail.
     */
    public static String setAiPolicyField(String policyId, Map<String, Object> map) {
        String indexName = Config.getAiPolicyIndexName();
        logger.info("setAiPolicyField indexName=" + indexName + ", policyId=" + policyId + ", fieldNames=" + map.keySet().toString());
        // Only the fields present in map are sent to update for policyId; the log line records the
        // field names, not their values.
        return ElasticSearchClient.update(indexName, policyId, map);
    }
}
