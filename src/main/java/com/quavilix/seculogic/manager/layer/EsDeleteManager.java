/*
 * Removes expired Elasticsearch data, with a separate retention setting from ConfigManager for
 * each of three data categories. deleteExpireData works out, for each category, a 30-day window
 * that ends retentionDays before now. Transaction data in that window is removed by dropping whole
 * indices through deleteDayHistory. Domain metric and event data are removed document by document
 * through deleteHistory's range query on collect_time. All three methods are static synchronized
 * and share the class lock, so a delete run never overlaps another call to any of them.
 */
package com.quavilix.seculogic.manager.layer;

import com.quavilix.common.util.TimeBucketUtils;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.config.ServerConfigItem;
import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.elasticsearch.action.ActionRequestValidationException;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;

public class EsDeleteManager {
	static final Logger logger = Logger.getLogger(EsDeleteManager.class);
	
	/**
	 * 삭제 대상 데이터는 기간 정보가 다양하기 때문에 각 RetentionDays를 활용하여 삭제대상 데이터를 판단하여 삭제한다
	 * 
	 */

	public synchronized static void deleteExpireData() {
		try {
			ServerConfigItem config ;

			// 1. Delete Tx Filter
			config = ConfigManager.getItem("elastic_tx_retention_days");
			int retentionDays = config.getIntValue();
			// The 24L makes this product long arithmetic, so a large retention value cannot
			// overflow int. Example: retentionDays=7 gives endTime = now - 604,800,000 ms, and
			// startTime below moves 2,592,000,000 ms (30 days) further back. The window then
			// covers data 7 to 37 days old, and data older than that is outside this run's range.
			long endTime = System.currentTimeMillis() - (retentionDays * 24L * 60 * 60 * 1000);
			long startTime = endTime - (30 * 24 * 60 * 60 * 1000L);
			logger.info("Delete Tx data: retention=" +  retentionDays + "Days" + ", [" + TimeUtil.getYYYYmmddHHmmss(startTime) + " ~ " + TimeUtil.getYYYYmmddHHmmss(endTime));
			
			// TxFilter turns the window into a list of index names, and deleteDayHistory drops
			// each of those indices whole instead of filtering documents.
			String[] indexNames = TxFilter.getTxIndexList(startTime, endTime);
			deleteDayHistory(indexNames);
			
			// 2. Delete DomainMetric Filter
			config = ConfigManager.getItem("elastic_domain_metric_retention_days");
			retentionDays = config.getIntValue();
			endTime = System.currentTimeMillis() - (retentionDays * 24L * 60 * 60 * 1000);
			startTime = endTime - (30 * 24 * 60 * 60 * 1000L);
			logger.info("Delete Domain Metric: retention=" + retentionDays + "Days" + ", [" + TimeUtil.getYYYYmmddHHmmss(startTime) + " ~ " + TimeUtil.getYYYYmmddHHmmss(endTime));
			
			// Domain metric indices are kept, and only documents whose collect_time falls inside
			// the window are removed from them.
			indexNames = MetricFilter.getDomainIndexList(startTime, endTime);
			deleteHistory(indexNames, startTime, endTime);
			
			// 3. Delete Event Filter
			config = ConfigManager.getItem("elastic_event_retention_days");
			retentionDays = config.getIntValue();
			endTime = System.currentTimeMillis() - (retentionDays * 24L * 60 * 60 * 1000);
			startTime = endTime - (30 * 24 * 60 * 60 * 1000L);
			logger.info("Delete Event : retention=" + retentionDays + "Days" + ", [" + TimeUtil.getYYYYmmddHHmmss(startTime) + " ~ " + TimeUtil.getYYYYmmddHHmmss(endTime));
			
			// Events live in the single current index, so only the collect_time range limits what
			// is deleted.
			indexNames =new String[] { Config.getEventCurrentIndexName() };
			deleteHistory(indexNames, startTime, endTime);
		} catch (ActionRequestValidationException e) {
		} catch (Exception e) {
			// One try covers all three steps, so an exception in an earlier category skips the
			// categories after it until the next run.
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Sends all names in one DeleteIndexRequest. An IOException is logged and swallowed, while
	 * other exceptions reach deleteExpireData.
	 */
	public synchronized static void deleteDayHistory(final String[] indexNames) throws Exception {
        RestHighLevelClient client = ElasticSearchClient.getHttpClient();
        
        try {
        	DeleteIndexRequest request = new DeleteIndexRequest(indexNames);
        	AcknowledgedResponse response = client.indices().delete(request, RequestOptions.DEFAULT);
        	logger.info("Delete Index Result=" + response.isAcknowledged());
        	
        	// Each requested name is logged after the single acknowledged flag, so these lines
        	// list what was asked for, not a result for each index.
        	for(String indexName : indexNames) {
        		logger.info("Delete Index=" + indexName);
        	}
        } catch (IOException e) {
        	logger.warn(e, e);
        }
	}
  
	/**
	 * Runs a synchronous delete-by-query per index for documents whose collect_time lies between
	 * the two window ends, both inclusive. An exception stops the loop, and later indices are not
	 * processed.
	 */
	public synchronized static void deleteHistory(final String[] indexNames, Long startTimestamp, Long endTimestamp) throws Exception {
		for (String indexName : indexNames) {
			// collect_time is compared in the minute-bucket form that TimeBucketUtils produces,
			// not in raw milliseconds, so both ends are converted the same way.
			long startTimeBucket = TimeBucketUtils.INSTANCE.getMinuteTimeBucket(startTimestamp);
			long endTimeBucket = TimeBucketUtils.INSTANCE.getMinuteTimeBucket(endTimestamp);
			DeleteByQueryRequest request = new DeleteByQueryRequest(indexName);
			request.setQuery(QueryBuilders.rangeQuery("collect_time").gte(startTimeBucket).lte(endTimeBucket));

			BulkByScrollResponse response = ElasticSearchClient.getHttpClient().deleteByQuery(request, RequestOptions.DEFAULT);

			long deleted = response.getDeleted();

			logger.info("Delete " + deleted + "rows history from " + indexName);
		}
	}
}
