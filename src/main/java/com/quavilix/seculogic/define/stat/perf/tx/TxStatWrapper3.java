/*
 * Turns an Elasticsearch aggregation response for transactions into chart data: a transaction map,
 * a ranking, and time series of per-bucket metrics. parseTx passes the same Aggregations to
 * TxMapPerf3 and TxRank3. It then builds TimePerf2 rows for each domain and, unless the filter is
 * domain-only, one more series for the whole service. The rows collect in two lists that
 * getTxTimePerf later groups by name, and getTxMap flattens the parsed map cells. Parsing must
 * come before the getters, and nothing here clears the lists, so each parse adds to what is
 * already there.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY3;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRank3;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedHistogram;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.ParsedAvg;
import org.elasticsearch.search.aggregations.metrics.ParsedCardinality;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxStatWrapper3 {
	private static final Logger logger = LoggerFactory.getLogger(TxStatWrapper3.class);
	
	/**
	 * Supplies isDomainOnly, timeGubun and serviceName to the parsing methods; parseTx
	 * dereferences it, so the constructor must receive a non-null filter.
	 */
	public TxFilter txFilter = null;
	public TxMapPerf3 txMapPerf = new TxMapPerf3();
	
	public TxRank3 txRank = new TxRank3();
	
	/**
	 * Per-domain rows: one per histogram bucket of each domain, in the order the response returns
	 * them.
	 */
	public ArrayList<TimePerf2> alTimePerf = new ArrayList<TimePerf2>();
	/**
	 * Whole-service rows, all created with txFilter.serviceName as their name.
	 */
	public ArrayList<TimePerf2> alTimePerfGroupAggregation = new ArrayList<TimePerf2>();
	
	public TxStatWrapper3(TxFilter txFilter) {
		this.txFilter = txFilter;
	}
	
	/**
	 * Tx Stat.
	 * @param aggs
	 */
	public void parseTx(Aggregations aggs) {

		this.txMapPerf.parseTxMap(aggs);
		this.txRank.parseRank(aggs);
		
		// The per-domain pass always runs; the service-wide pass is added only when the filter is
		// not domain-only.
		this.parseTxMetric(aggs, false);
		if (txFilter.isDomainOnly() == false) {
			this.parseTxMetric(aggs, true);
		}
	}

	/**
	 * Chooses where the histogram comes from: a single top-level one for the service, or one
	 * nested inside each domain_name terms bucket.
	 */
	public void parseTxMetric(Aggregations aggs, boolean isGroupAggregation) {
		if (isGroupAggregation) {
			// In group mode every row is named after the service, so all of them fall into one
			// group in getTxTimePerf.
			ParsedHistogram parsedHistogram = (ParsedHistogram) aggs.get("tx_metric");
			parseTimePerf(isGroupAggregation, txFilter.serviceName, parsedHistogram);
		} else {
			ParsedTerms parsedTerms = (ParsedTerms) aggs.get("domain_name"); 
			// A response without domain_name terms yields no per-domain rows; the group pass does
			// not depend on this.
			if (parsedTerms == null) return;
			for (Terms.Bucket termsBucket : parsedTerms.getBuckets()) {
				String domainName = termsBucket.getKeyAsString();
				ParsedHistogram parsedHistogram = (ParsedHistogram)termsBucket.getAggregations().get("tx_metric");
				
				parseTimePerf(isGroupAggregation, domainName, parsedHistogram);
			}
		}
	}
	
	/**
	 * Builds one TimePerf2 per histogram bucket, fills its value slots by DomainStatColumnEnum
	 * column index, and appends it to the list chosen by the flag. Every sub-aggregation except
	 * ai_score and ai_predict is dereferenced without a check, so each must be present in every
	 * bucket.
	 */
	private void parseTimePerf(boolean isGroupAggregation, String domainName, ParsedHistogram parsedHistogram) {
		Double time;			// histogram x축
		Aggregations agg=null;	// elastic search agg
		TimePerf2 tp = null;
		long txCnt = 0;
		// A missing histogram adds no rows and is not an error.
		if (parsedHistogram == null) return;
		for (Histogram.Bucket bucketMetric : parsedHistogram.getBuckets()) {
			time = (Double) bucketMetric.getKey();
			agg = bucketMetric.getAggregations();
			ParsedSum psSuccessCount = (ParsedSum) agg.get("success_count");
			ParsedSum psFailCount = (ParsedSum) agg.get("fail_count");
			ParsedSum psDetectionCount = (ParsedSum) agg.get("detection_count");
			ParsedSum psPrevention = (ParsedSum) agg.get("prevention_count");
			
			ParsedAvg psElapsedTime = (ParsedAvg) agg.get("elapsed_time");
			
			ParsedCardinality psUniqueApSid = (ParsedCardinality) agg.get("unique_ap_sid");
			ParsedCardinality psUniqueUserSid = (ParsedCardinality) agg.get("unique_user_sid");
			ParsedCardinality psUniqueUserId = (ParsedCardinality) agg.get("unique_user_id");
			ParsedCardinality psUniqueClientIp = (ParsedCardinality) agg.get("unique_client_ip");
			ParsedCardinality psUniqueAgentId = (ParsedCardinality) agg.get("unique_agent_id");
			ParsedCardinality psUniqueMethod = (ParsedCardinality) agg.get("unique_method");
			ParsedCardinality psUniqueUri = (ParsedCardinality) agg.get("unique_uri");
			ParsedCardinality psUniqueUserAgent= (ParsedCardinality) agg.get("unique_user_agent");
			ParsedCardinality psUniqueCountry= (ParsedCardinality) agg.get("unique_country");
			ParsedCardinality psUniqueBrowserName= (ParsedCardinality) agg.get("unique_browser_name");
			ParsedCardinality psUniqueOsName= (ParsedCardinality) agg.get("unique_os_name");
			
			ParsedSum psSqlExecutions = (ParsedSum) agg.get("sql_executions");
			
			ParsedSum psSqlSelectRows = (ParsedSum) agg.get("sql_select_rows");
			ParsedSum psSqlUpdateRows = (ParsedSum) agg.get("sql_update_rows");
			
			ParsedSum psNewApSidCount = (ParsedSum) agg.get("new_ap_sid_count");
			ParsedSum psNewUserSidCount = (ParsedSum) agg.get("new_user_sid_count");

			ParsedAvg psAiScore = (ParsedAvg) agg.get("ai_score");
			ParsedAvg psAiPredict = (ParsedAvg) agg.get("ai_predict");
			
			
			tp = new TimePerf2(domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, DomainStatColumnEnum.STAT_COLUMN_NAMES);
			// The histogram key arrives as a Double and is truncated to a long.
			tp.collectTime = (long)((double)time);
			
			// TPS is set only for non-empty buckets, because the unbraced if governs only the
			// nested if/else. It uses long integer division: with timeGubun 3, 150 documents give
			// 150 / 60 = 2. Otherwise the divisor is 3600, so fewer than 3600 documents give 0.
			txCnt = bucketMetric.getDocCount();
			if (txCnt > 0)
				if (txFilter.timeGubun == 3) {
					tp.values[DomainStatColumnEnum.TPS.getColumnIndex()] = (txCnt / 60);
				} else {
					tp.values[DomainStatColumnEnum.TPS.getColumnIndex()] = (txCnt / 3600);
				}
			// Call count is the bucket's raw document count and is written even when it is 0.
			tp.values[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()] = txCnt;
			// Every sum, average and cardinality goes through getLongValueToFloat, so an infinite
			// aggregation value is stored as 0.
			tp.values[DomainStatColumnEnum.SUCCESS.getColumnIndex()] = getLongValueToFloat(psSuccessCount.getValue());
			tp.values[DomainStatColumnEnum.FAIL.getColumnIndex()] = getLongValueToFloat(psFailCount.getValue());
			tp.values[DomainStatColumnEnum.DETECTIONS.getColumnIndex()] = getLongValueToFloat(psDetectionCount.getValue());
			tp.values[DomainStatColumnEnum.PREVENTIONS.getColumnIndex()] = getLongValueToFloat(psPrevention.getValue());
			tp.values[DomainStatColumnEnum.RESPONSE_TIME_AVG.getColumnIndex()] = getLongValueToFloat(psElapsedTime.getValue());

			tp.values[DomainStatColumnEnum.UNIQUE_AGENT.getColumnIndex()] = getLongValueToFloat(psUniqueAgentId.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_AP_SESSION.getColumnIndex()] = getLongValueToFloat(psUniqueApSid.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()] = getLongValueToFloat(psUniqueUserSid.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_USER_ID.getColumnIndex()] = getLongValueToFloat(psUniqueUserId.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()] = getLongValueToFloat(psUniqueUserSid.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_CLIENT_IP.getColumnIndex()] = getLongValueToFloat(psUniqueClientIp.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_URI.getColumnIndex()] = getLongValueToFloat(psUniqueUri.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_METHOD.getColumnIndex()] = getLongValueToFloat(psUniqueMethod.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_USER_AGENT.getColumnIndex()] = getLongValueToFloat(psUniqueUserAgent.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_COUNTRY.getColumnIndex()] = getLongValueToFloat(psUniqueCountry.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_BROWSER_NAME.getColumnIndex()] = getLongValueToFloat(psUniqueBrowserName.getValue());
			tp.values[DomainStatColumnEnum.UNIQUE_OS_NAME.getColumnIndex()] = getLongValueToFloat(psUniqueOsName.getValue());
			
			tp.values[DomainStatColumnEnum.SQL_EXECUTIONS.getColumnIndex()] = getLongValueToFloat(psSqlExecutions.getValue());
			tp.values[DomainStatColumnEnum.SELECT_ROWS.getColumnIndex()] = getLongValueToFloat(psSqlSelectRows.getValue());
			tp.values[DomainStatColumnEnum.UPDATE_ROWS.getColumnIndex()] = getLongValueToFloat(psSqlUpdateRows.getValue());
			
			tp.values[DomainStatColumnEnum.NEW_AP_SID.getColumnIndex()] = getLongValueToFloat(psNewApSidCount.getValue());
			tp.values[DomainStatColumnEnum.NEW_USER_SID.getColumnIndex()] = getLongValueToFloat(psNewUserSidCount.getValue());
			
			// The AI columns are optional; when the response lacks them, those slots keep whatever
			// value TimePerf2 started with.
			if (psAiScore != null)
				tp.values[DomainStatColumnEnum.AI_SCORE.getColumnIndex()] = getLongValueToFloat(psAiScore.getValue());
			if (psAiPredict != null)
				tp.values[DomainStatColumnEnum.AI_PREDICT.getColumnIndex()] = getLongValueToFloat(psAiPredict.getValue());
			
			// The flag decides the target list, which keeps service-wide and per-domain series
			// apart for getTxTimePerf.
			if (isGroupAggregation) {
				alTimePerfGroupAggregation.add(tp);
			} else {
				alTimePerf.add(tp);
			}
		}
		
	}
	
	/**
	 * Returns 0 for positive or negative infinity. Finite values and NaN are narrowed to float
	 * unchanged, so 12.7 becomes 12.7f.
	 */
	public float getLongValueToFloat(double value) {
		if (Double.isInfinite(value))
			return 0;
		else 
			return (float)value;
	}
	
	public Map<String, List<TxMapY3>> getTxMap() {
		Map<String, List<TxMapY3>> rs = new HashMap<String, List<TxMapY3>>();
		// Flattens every Y cell of every X column into one list under the single key "result";
		// within a column the cells come in ascending Y order because htTxY is a skip-list map.
		rs.put("result", this.txMapPerf.mTxMapX.values().stream().flatMap(x -> x.htTxY.values().stream()).collect(Collectors.toList()));
		return rs;
	}
	
	/**
	 * Groups the chosen list by each row's getName value; rows keep their insertion order inside
	 * each group, and an empty list gives an empty map.
	 */
	public Map<String, List<TimePerf2>> getTxTimePerf(boolean isGroupAggregation) {
		Map<String, List<TimePerf2>> rs = null;
		if (isGroupAggregation) {
			rs = alTimePerfGroupAggregation.stream()
										   .collect(Collectors.groupingBy(TimePerf2::getName));
		} else {
			rs = alTimePerf.stream()
						   .collect(Collectors.groupingBy(TimePerf2::getName));
		}
		return rs;
	}
	
}
