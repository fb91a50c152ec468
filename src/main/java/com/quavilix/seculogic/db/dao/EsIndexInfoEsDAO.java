/*
 * Reads the field mapping of the index that Config.getTxIndexName names for the current date and
 * turns each top-level property into an EsIndexMapping. The request goes through the client
 * returned by ElasticSearchClient.getHttpClient. An IOException is logged and reported as an empty
 * list.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.EsIndexMapping;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;
import org.elasticsearch.cluster.metadata.MappingMetaData;

public class EsIndexInfoEsDAO {
	static Logger logger = Logger.getLogger(EsIndexInfoEsDAO.class);

	/**
	 * Appends one entry per property under "properties" for each index in the response. On
	 * IOException the partial list is dropped and the immutable Collections.EMPTY_LIST is
	 * returned, so callers cannot add to it.
	 */
	public static List<EsIndexMapping> getEsIndexMappingList() {
		try {

			String indexName = Config.getTxIndexName(TimeUtil.getDateTime("yyyyMMdd"));
			List<EsIndexMapping> lTxIndexField = new ArrayList();
			try {
				GetMappingsRequest request = new GetMappingsRequest();
				request.indices(indexName);
				GetMappingsResponse response = ElasticSearchClient.getHttpClient().indices().getMapping(request, RequestOptions.DEFAULT);
				Map<String, MappingMetaData> mappings = response.mappings();
				for (Map.Entry<String, MappingMetaData> entry : mappings.entrySet()) {
					MappingMetaData data = entry.getValue();
					// Only the top level is read here; nested fields stay inside each property's
					// value map, which is handed to esToMap.
					Map<String, Object> properties = (Map<String, Object>) data.getSourceAsMap().get("properties");
					for (Map.Entry<String, Object> property : properties.entrySet())   {
						EsIndexMapping esIndexMapping = new EsIndexMapping();
						esIndexMapping.esToMap(property.getKey(), (Map<String, Object>) property.getValue());
						lTxIndexField.add(esIndexMapping);
					}
				}
				return lTxIndexField;
			} catch (IOException e) {
				logger.error("Search Exception  ", e);
			}
		} catch (Throwable e) {
			throw e;
		}
		return Collections.EMPTY_LIST;
	}
}
