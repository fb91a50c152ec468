/*
 * Prepares Elasticsearch at startup. initEsIndex first connects the client, then puts index
 * templates for the transaction and domain-metric index prefixes, then creates and seeds the
 * abnormal master index and the user_agent abnormal data index, but only when each one is missing.
 * The templates are put again on every run, while each seed step is skipped once its index exists.
 * A failure while putting the transaction template ends the JVM; other failures are logged and
 * rethrown to the caller. The data seed is built from the Derby user-agent blacklist rows and sent
 * as one asynchronous bulk request, so initEsIndex can return before those documents are indexed.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.version.SecuLogicVersion;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsInitDAO {
    private static final Logger logger = LoggerFactory.getLogger(EsInitDAO.class);

    /**
     * The client must be initialized first, because every later step goes through
     * ElasticSearchClient. Each step runs only if the one before it returns, so a thrown exception
     * stops the ones after it.
     */
    public static void initEsIndex() throws Exception {
        ElasticSearchClient.initialize();
        putTxIndexTemplate();
        putDomainIndexTemplate();
        checkAbnormalMaster();
        checkAbnormalData();
    }

    private static void checkAbnormalMaster() throws Exception {
        String indexName = Config.getAbnormalMasterIndexName();
        // The existence check makes seeding a one-time step: once the index exists, even with no
        // documents in it, nothing is written again.
        if (ElasticSearchClient.existsIndex(indexName)) {
            logger.info("CheckAbnormalMaster existsIndex="+indexName);
            return;
        }

        try {
            // Writes a single document that names the user_agent data set and the
            // header_user_agent.keyword field it applies to. create_time is in epoch milliseconds.
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("data_set_name", "user_agent");
            map.put("fields", "header_user_agent.keyword");
            map.put("create_time", System.currentTimeMillis());
            map.put("user_id", "init");
            ElasticSearchClient.index(indexName, map);
        } catch (Exception e) {
            logger.error("CheckAbnormalMaster Exception ", e);
            throw e;
        }
    }

    private static void checkAbnormalData() throws Exception {
        // The index name is built from the same "user_agent" data set name that
        // checkAbnormalMaster stores in its master document.
        String indexName = Config.getAbnormalDataIndexName("user_agent");
        if (ElasticSearchClient.existsIndex(indexName)) {
            logger.info("CheckAbnormalData existsIndex="+indexName);
            return;
        }

        // One timestamp is taken before the loop, so every seeded document gets the same
        // create_time.
        long time = System.currentTimeMillis();
        String sqlText = "SELECT PATTERN2 VALUE, DESCRIPTION FROM SECULOGIC.POLICY_SET_ITEM WHERE POLICY_SET_NAME='USER_AGENT_BLACK_LIST'";
        // The index name given to the bulk request acts as its default, so the IndexRequests added
        // below need no index of their own.
        BulkRequest request = new BulkRequest(indexName);
        try (Connection conn = DerbyUtil.getConnection();
                PreparedStatement pstat = conn.prepareStatement(sqlText);
                ) {
                // The ResultSet sits outside the try-with-resources header. It is closed
                // explicitly below, and JDBC also closes it when its statement closes.
                ResultSet rs = pstat.executeQuery();

                while (rs.next()) {
                    String value = rs.getString(1);
                    String desc = rs.getString(2);
                    Map<String, Object> map = new HashMap<>();
                    map.put("create_time", time);
                    map.put("value", value);
                    map.put("description", desc);
                    map.put("user_id", "init");
                    // No document id is set, so each row becomes its own document with a generated
                    // id, and duplicate pattern rows are stored more than once.
                    request.add(new IndexRequest().source(map));
                }

                rs.close();

                // bulkAsync does not wait for the response, so the size logged next is the number
                // of queued actions, not the number indexed.
                ElasticSearchClient.bulkAsync(request);
                logger.info("CheckAbnormalData Created Index Batch Start : " + indexName + ", size=" + request.numberOfActions());

        } catch (Throwable e) {
            logger.error("CheckAbnormalData", e);
            throw e;
        }
    }

    /**
     * Builds the template name and pattern from the configured prefix. For example, prefix "tx"
     * gives template "tx-template" matching "tx*". The mapping fixes the types of a few fields and
     * leaves every other field to dynamic mapping.
     */
    private static void putTxIndexTemplate() throws Exception {
        String templateName = null;
        String indexPattern = null;
        try {
            String indexPrefix = Config.getTxIndexNamePrefix();
            templateName = indexPrefix + "-template";
            indexPattern = indexPrefix + "*";
            PutIndexTemplateRequest request = new PutIndexTemplateRequest(templateName);
            request.patterns(Arrays.asList(indexPattern));
            Settings.Builder settings = Settings.builder().put("index.number_of_shards", Config.elasticTxIndexShards)
                    .put("index.number_of_replicas", Config.elasticTxIndexReplicas);
            request.settings(settings);

            // For type mapping
            XContentBuilder builder = XContentFactory.jsonBuilder();

            // Start PROPERTY
            builder.startObject();
            // The unnamed object opened just above is the mapping root, and "properties" under it
            // holds the per-field types.
            builder.startObject("properties");

            // Bool True, False check
            builder.startObject("new_ap_sid");
            builder.field("type", "boolean");
            builder.endObject();

            builder.startObject("new_user_sid");
            builder.field("type", "boolean");
            builder.endObject();

            // numerical check
            builder.startObject("sql_executions");
            builder.field("type", "integer");
            builder.endObject();

            builder.startObject("sql_select_rows");
            builder.field("type", "integer");
            builder.endObject();

            builder.startObject("sql_update_rows");
            builder.field("type", "integer");
            builder.endObject();

            // location is nested under geoip's own properties, so the path geoip.location becomes
            // geo_point. Dynamic mapping would not infer that type from incoming documents.
            builder.startObject("geoip");
            builder.startObject("properties");
            builder.startObject("location");
            builder.field("type", "geo_point");
            builder.endObject();
            builder.endObject();
            builder.endObject();

            // End PROPERTY
            builder.endObject();
            builder.endObject();

            logger.info("putTxIndexTemplate templateName=" + templateName + ", indexPattern=" + indexPattern);
            request.mapping(builder);
            // Waits up to one minute for the master node to accept the template.
            request.masterNodeTimeout("1m");

            ElasticSearchClient.putTemplate(request);

        } catch (Throwable e) {
            // Any error here, including a configuration or connection error, logs the version and
            // exits with status -1. The remaining initialization steps never run.
            logger.error(SecuLogicVersion.getFullVersion() + " Stopped");
            logger.error(e.getMessage(), e);

            // Get stopped without DB
            System.exit(-1);
        }
    }

    /**
     * Uses the same naming as putTxIndexTemplate but sets only shard and replica counts, with no
     * mapping. Failures are rethrown instead of exiting, so initEsIndex stops before the
     * abnormal-index checks.
     */
    private static void putDomainIndexTemplate() throws Exception {
        String templateName = null;
        String indexPattern = null;
        try {
            String indexPrefix = Config.getDomainMetricIndexNamePrefix();
            templateName = indexPrefix + "-template";
            indexPattern = indexPrefix + "*";
            PutIndexTemplateRequest request = new PutIndexTemplateRequest(templateName);
            request.patterns(Arrays.asList(indexPattern));
            Settings.Builder settings = Settings.builder()
                    .put("index.number_of_shards", Config.elasticDomainMetricIndexShards)
                    .put("index.number_of_replicas", Config.elasticDomainMetricIndexReplicas);
            request.settings(settings);

            logger.info("putDomainMetricIndexTemplate templateName=" + templateName + ", indexPattern=" + indexPattern);
            request.masterNodeTimeout("1m");

            ElasticSearchClient.putTemplate(request);

        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

}
