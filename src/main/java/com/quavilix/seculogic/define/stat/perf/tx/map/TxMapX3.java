/*
 * Holds one X-axis time column of a transaction map, filled from an Elasticsearch terms
 * aggregation whose bucket keys are numeric Y positions. addTxY creates each Y cell on first use.
 * It then overwrites, rather than adds to, the cell's counts with the bucket's document count and
 * its sums p, s, d and f.
 */
package com.quavilix.seculogic.define.stat.perf.tx.map;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TxMap의 X축
 */
public class TxMapX3 {
	// logger
	private static final Logger logger = LoggerFactory.getLogger(TxMapX3.class);
	public long time = 0;
	public Map<Integer, TxMapY3> htTxY = new ConcurrentSkipListMap<Integer, TxMapY3>();
	
	public TxMapX3(long time) {
		this.time = time;
	}
	
	public void addTxY(ParsedStringTerms aggY) {
		Aggregations aggV = null;
		int key = 0;
		TxMapY3 txMapY3 = null;
		for (Terms.Bucket bucketY : aggY.getBuckets()) {
			// The bucket key is read as a number and truncated to int, so 5.0 becomes 5.
			key = bucketY.getKeyAsNumber().intValue();
			txMapY3 = htTxY.get(key);
	        if (txMapY3 == null) {
	        	txMapY3 = new TxMapY3(this.time, key );
	        	htTxY.put(key, txMapY3);
	        }
	        
	        aggV = bucketY.getAggregations();
	    	ParsedSum psP = (ParsedSum) aggV.get("p");
	    	ParsedSum psS = (ParsedSum) aggV.get("s");
	    	ParsedSum psD = (ParsedSum) aggV.get("d");
	    	ParsedSum psF = (ParsedSum) aggV.get("f");
	    	// Plain assignment means a later call with the same Y key replaces earlier counts; the
	    	// sums are truncated, e.g. 12.9 becomes 12.
	    	txMapY3.txCount = (int)bucketY.getDocCount();
	    	txMapY3.cntSuccess = (int)psS.getValue();
	    	txMapY3.cntFail = (int)psF.getValue();
	    	txMapY3.cntDetection = (int)psD.getValue();
	    	txMapY3.cntPrevention = (int)psP.getValue();      
		}
	}
	
}
