/*
 * Builds a time-keyed map of TxMapX3 cells from an Elasticsearch terms aggregation rather than
 * from individual records. parseTxMap reads the top-level x terms, whose keys are seconds. Each
 * bucket creates or extends the cell at that time in ms and hands its nested y terms to that cell.
 * readTxCount here counts x buckets processed, not documents.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapX3;

import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxMapPerf3 {
	private static final Logger logger = LoggerFactory.getLogger(TxMapPerf3.class);

	int readTxCount = 0;
	
	public ConcurrentNavigableMap<Long, TxMapX3> mTxMapX = new ConcurrentSkipListMap<Long, TxMapX3>();

	public void parseTxMap(Aggregations aggs) {
		// x(time) aggregation
		ParsedStringTerms aggX = aggs.get("x");
		// A response without an x aggregation leaves the map unchanged.
		if(aggX==null) return;
		
		// For each entry
		for (Terms.Bucket bucketX : aggX.getBuckets()) {
			addTxX(bucketX);
		}
	}
	
	private void addTxX(Terms.Bucket bucketX) {
		// Key of every bucket (seconds -> ms)
		long timeKey = bucketX.getKeyAsNumber().longValue() * 1000L;
		
		bucketX.getDocCount();

		ParsedStringTerms aggY = bucketX.getAggregations().get("y");
		
		TxMapX3 xMap = null;
		xMap = mTxMapX.get(timeKey);
		// Two x buckets whose keys match after scaling share one cell, and both of their y
		// aggregations are added to it.
		if (xMap == null) {
			xMap = new TxMapX3(timeKey);
			mTxMapX.put(timeKey, xMap);
		}
		
		xMap.addTxY(aggY);
		readTxCount++;
	}
}
