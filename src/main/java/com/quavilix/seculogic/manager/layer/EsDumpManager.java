/*
 * Writes transaction, domain-metric, event and detection-item documents to Elasticsearch. Most
 * methods fill a BulkRequest aimed at one index and hand it to ElasticSearchClient.bulkAsync
 * without waiting for the result. endEventCurrent instead uses the client's single-document delete
 * and index calls and checks each result before going on. Monthly and daily index names come from
 * the current date formatted as yyyyMM or yyyyMMdd, so a write lands in the index for the moment
 * it runs. Ending an event moves its document and its detection items from the current indices to
 * the monthly history indices.
 */
package com.quavilix.seculogic.manager.layer;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;

public class EsDumpManager {
	static final Logger logger = Logger.getLogger(EsDumpManager.class);
	
	public static void upsertDomainMatric(List<TimePerf2> lTpv) {
		String indexName = Config.getDomainMetricIndexName(TimeUtil.getDateTime("yyyyMM"));
		
		BulkRequest request = new BulkRequest(indexName);
		for (TimePerf2 tp : lTpv) {
			// An IndexRequest with a fixed id replaces any document with that id. Resending the
			// same metric overwrites it instead of adding a copy.
			request.add(new IndexRequest().id(tp.getDomainMetricDocId()).source(tp.getMapData()));
		}
		ElasticSearchClient.bulkAsync(request);
	}

	// http_header_info
	public static void insertTx(List<Tx> lTx) {
		String indexName = Config.getTxIndexName(TimeUtil.getDateTime("yyyyMMdd"));
		
		BulkRequest request = new BulkRequest(indexName);
		// The ingest pipeline is attached only when one is configured, so an empty setting sends
		// the documents as they are.
		if (!StringUtil.isEmpty(Config.elasticTxIndexPipeline)) {
			request.pipeline(Config.elasticTxIndexPipeline);
		}
		
		for (Tx tx : lTx) {
			// No id is set, so Elasticsearch generates one for each document, and sending the same
			// Tx twice stores two documents.
			request.add(new IndexRequest().source(tx.mHttpHeaderInfo));
		}

		ElasticSearchClient.bulkAsync(request);
	}

	public static void insertEventCurrentDetectionId(List<StatDetectionId> list) {
		String indexName = Config.getEventCurrentStatDetectionIdIndexName();

		BulkRequest request = new BulkRequest(indexName);
		for (StatDetectionId sdi : list) {
			// Detection items are keyed by their own id, so re-inserting an item replaces its
			// stored copy.
			request.add(new IndexRequest().id(sdi.getId()).source(sdi.getMapData()));
		}
		ElasticSearchClient.bulkAsync(request);
	}

	public static void insertEventCurrent(Event event) {
		String indexName = Config.getEventCurrentIndexName();

		BulkRequest request = new BulkRequest(indexName);

		// A bulk request with a single action goes through the same asynchronous path as the list
		// methods.
		request.add(new IndexRequest().id(event.getId()).source(event.getMapData()));

		ElasticSearchClient.bulkAsync(request);
	}

	public static void updateEventCurrent(List<Event> lEvent) {
		// A null or empty list returns before any index name is resolved or any request is built.
		if (lEvent == null || lEvent.size() == 0) {
			return;
		}
		
		String eventIndexName = Config.getEventCurrentIndexName();
		String detectionIdIndexName = Config.getEventCurrentStatDetectionIdIndexName();
		
		BulkRequest requestEventCurrent = new BulkRequest(eventIndexName);
		BulkRequest requestDetectionId = new BulkRequest(detectionIdIndexName);
		
		for (Event event : lEvent) {
			// An UpdateRequest with doc merges these fields into the stored event, and
			// Elasticsearch fails that item if no document with the id exists.
			requestEventCurrent.add(new UpdateRequest().id(event.getId()).doc(event.getMapData()));
			for (Map.Entry<String, StatDetectionId> entry : event.getDetectionItem().entrySet()) {
				StatDetectionId sdi = entry.getValue();
				// Detection items are written in full by id, so new items are created and existing
				// ones are replaced.
				requestDetectionId.add(new IndexRequest().id(sdi.getId()).source(sdi.getMapData()));
			}
		}

		ElasticSearchClient.bulkAsync(requestEventCurrent);

		// The event bulk always has at least one action because the list is non-empty, but events
		// can have no detection items. An empty bulk is rejected by the client's validation, so
		// this bulk is sent only when it has actions.
		if (requestDetectionId.numberOfActions() > 0) {
			ElasticSearchClient.bulkAsync(requestDetectionId);
		}
	}

	public static void endEventCurrentStatDetectionId(List<StatDetectionId> list) {
		// An empty list returns early, so no empty bulk reaches the client.
		if (list.size() == 0) {
			return;
		}

		String indexNameCurrent = Config.getEventCurrentStatDetectionIdIndexName();
		String indexNameHistory = Config.getEventHistoryStatDetectionIdIndexName(TimeUtil.getDateTime("yyyyMM"));

		BulkRequest requestCurrent = new BulkRequest(indexNameCurrent);
		BulkRequest requestHistory = new BulkRequest(indexNameHistory);

		for (StatDetectionId sdi : list) {
			logger.info("endEventCurrentStatDetectionId eventId=" + sdi.eventId + ", id=" + sdi.getId() + ", detectionId=" + sdi.detectionId);
			// The same id is deleted from the current index and indexed into this month's history
			// index. The two bulks are sent independently, with no order or rollback between them.
			requestCurrent.add(new DeleteRequest().id(sdi.getId()));
			requestHistory.add(new IndexRequest().id(sdi.getId()).source(sdi.getMapData()));			
		}
		
		ElasticSearchClient.bulkAsync(requestCurrent);
		ElasticSearchClient.bulkAsync(requestHistory);
	}
	
	
	/**
	 * 이벤트가 종료될 때 - 삭제된 이벤트와 detectionItem을 history로 저장한다.
	 * 
	 * @param ev
	 * @param reason
	 * @return
	 */
	public static boolean endEventCurrent(Event ev, String reason) {
		// The current event is deleted first, then stored in history, then its detection items are
		// ended. Each step runs only if the step before it reported success.
		boolean result = false;

		String indexNameCurrent = Config.getEventCurrentIndexName();
		String indexNameHistory = Config.getEventHistoryIndexName(TimeUtil.getDateTime("yyyyMM"));

		/*
		 * Delete From Current
		 */
		result = ElasticSearchClient.delete(indexNameCurrent, ev.getId());
		logger.info("endEventCurrent delete current event id=" + ev.getId() + ", result=" + result);

		// When the delete fails, nothing is written to history and the detection items are left
		// unchanged.
		if (!result) {
			return false;
		}

		/*
		 * Insert To History
		 */
		result = ElasticSearchClient.index(indexNameHistory, ev.getId(), ev.getMapData());
		logger.info("endEventCurrent insert history event id=" + ev.getId() + ", result=" + result);
		// At this point the event has already left the current index. A failed history write
		// returns false before the detection items are touched.
		if (!result) {
			return false;
		}

		// Ending the detection items is asynchronous and its outcome is not part of the returned
		// value, which is true here.
		endEventDetectionItem(ev.getDetectionItem(), reason);

		return result;
	}

	/**
	 * 이벤트가 종료될 때 - detectionItem을 current에서 삭제하고 history로 저장한다.
	 * 
	 * @param mDetectionItem
	 * @param reason
	 */
	private static void endEventDetectionItem(Map<String, StatDetectionId> mDetectionItem, String reason) {
		String currentIndexName = Config.getEventCurrentStatDetectionIdIndexName();
		String historyIndexName = Config.getEventHistoryStatDetectionIdIndexName(TimeUtil.getDateTime("yyyyMM"));

		BulkRequest deleteRequest = new BulkRequest(currentIndexName);
		BulkRequest insertRequest = new BulkRequest(historyIndexName);

		for (Map.Entry<String, StatDetectionId> entry : mDetectionItem.entrySet()) {
			StatDetectionId i = entry.getValue();

			logger.info("endEventDetectionItem eventId=" + i.eventId + ", id=" + i.getId() + ", detectionId=" + i.detectionId);
			// end is applied before getMapData so that the history copy carries the end state.
			// This also changes the objects held in the caller's map.
			i.end(reason);

			deleteRequest.add(new DeleteRequest().id(i.getId()));

			insertRequest.add(new IndexRequest().id(i.getId()).source(i.getMapData()));
		}

		// Both bulks get one action per entry, so checking the delete count also covers the
		// insert. An empty map sends neither.
		if (deleteRequest.numberOfActions() > 0) {
			ElasticSearchClient.bulkAsync(deleteRequest);
			ElasticSearchClient.bulkAsync(insertRequest);
		}
	}
}
