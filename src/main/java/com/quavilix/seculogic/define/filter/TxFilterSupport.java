/*
 * Static helpers that put Elasticsearch search clauses and aggregations for transaction data into
 * a builder the caller passes in, and keep no state between calls. addBoolQueryBuilder turns a map
 * of operator-prefixed keys into filter clauses. The aggregation helpers add one layout each:
 * per-domain time histograms over raw transaction documents or over per-domain metric documents,
 * totals over the whole result, a time-by-elapsed-time scatter grid, or top-value lists per field.
 * toEsDomainNames rewrites names with ':' into the '_' form.
 */
package com.quavilix.seculogic.define.filter;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.HistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxFilterSupport
{
	/**
	 * Used only by addBoolQueryBuilder, which logs each condition it cannot turn into a clause and
	 * goes on with the rest.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TxFilterSupport.class);

	/**
	 * Domain names as transactions and domain metrics store them: Tx and TimePerf2 write ':' as '_'.
	 */
	public static List<String> toEsDomainNames(List<String> lDomainName)
	{
		// Every ':' is replaced, not only the first, so "a:b:c" becomes "a_b_c"; the result is a
		// new list in the same order.
		return lDomainName.stream().map(name -> name.replace(":", "_")).collect(Collectors.toList());
	}

	/**
	 * SearchCondition 에 담겨온 터미널 쿼리를 쿼리빌더에 추가
	 * 
	 * @param boolQueryBuilder
	 *            BoolQueryBuilder
	 * @param mSearchCondition
	 *            "타입_필드명" 형식의 키와 값
	 */
	public static void addBoolQueryBuilder(BoolQueryBuilder boolQueryBuilder, Map<String, Object> mSearchCondition)
	{
		// The key is split at its first '_' only, so the field part may itself contain
		// underscores: "term_domain_name" gives type "term" and field "domain_name". A key with no
		// '_' leaves type null, and the switch on a null string throws; the catch then logs it and
		// that entry adds no clause. An unlisted prefix such as "foo_bar" falls to the default, a
		// match on field "bar".
		int idx = 0;
		for (Map.Entry<String, Object> entry : mSearchCondition.entrySet())
		{
			String type = null;
			String key = entry.getKey();
			Object value = entry.getValue();

			idx = key.indexOf("_");
			if (idx > -1)
			{
				type = key.substring(0, idx);
				key = key.substring(idx + 1);
			}

			try
			{
				// Every clause goes into the filter context, so all conditions must match and none
				// affects scoring. The prefix, "whildcard" and regexp cases cast the value to
				// String; any other value type throws ClassCastException, which is logged, and
				// only that entry is skipped.
				switch (type)
				{
				case "term":
					boolQueryBuilder.filter().add(QueryBuilders.termsQuery(key, value));
					break;
				case "match":
					boolQueryBuilder.filter().add(QueryBuilders.matchQuery(key, value).operator(Operator.AND));
					break;
				case "prefix":
					boolQueryBuilder.filter().add(QueryBuilders.prefixQuery(key, (String) value));
					break;
				case "whildcard":
					boolQueryBuilder.filter().add(QueryBuilders.wildcardQuery(key, (String) value));
					break;
				case "exeist":
					boolQueryBuilder.filter().add(QueryBuilders.existsQuery(key));
					break;
				case "regexp":
					boolQueryBuilder.filter().add(QueryBuilders.regexpQuery(key, (String) value));
					break;
				case "lt":
					boolQueryBuilder.filter().add(QueryBuilders.rangeQuery(key).lt(value));
					break;
				case "gt":
					boolQueryBuilder.filter().add(QueryBuilders.rangeQuery(key).gt(value));
					break;
				case "lte":
					boolQueryBuilder.filter().add(QueryBuilders.rangeQuery(key).lte(value));
					break;
				case "gte":
					boolQueryBuilder.filter().add(QueryBuilders.rangeQuery(key).gte(value));
					break;
				default:
					boolQueryBuilder.filter().add(QueryBuilders.matchQuery(key, value).operator(Operator.AND));
				}
			}
			catch (Exception e)
			{
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * 트랜잭션 집계 쿼리 빌더
	 * 
	 * 
	 * @param sourceBuilder
	 *            SearchSourceBuilder
	 * @param timeGubun
	 *            time search setting, 3 : 1m, 그 외 : 1h
	 * @param isGroupAggregation
	 *            true : 그룹설정된 집계,조회, false : 도메인만 설정된 집계 조회
	 */
	public static void addAggBuilderTimePerf(SearchSourceBuilder sourceBuilder, int timeGubun, boolean isGroupAggregation)
	{
		// timeGubun 3 gives 60000 ms buckets (one minute); any other value gives 3600000 ms (one
		// hour). The histogram is built once and attached under the domain terms, and the metrics
		// added below therefore sit in each time bucket.
		HistogramAggregationBuilder aggTxMetricBuilder = null;

		// domain_name histogram
		long interval = timeGubun == 3 ? 60000 : 3600000;

		// Terms and cardinality aggregations read the .keyword subfields, because analyzed text
		// fields cannot be aggregated. The size lets up to 1000 domains come back, not the
		// library's default of 10.
		TermsAggregationBuilder domainTermsBuilder = AggregationBuilders.terms("domain_name").field("domain_name.keyword").size(1000);
		//@formatter:off
		 aggTxMetricBuilder = AggregationBuilders
				 .histogram("tx_metric")
				 .field("timestamp")
				 .interval(interval);
		 //@formatter:on
		domainTermsBuilder.subAggregation(aggTxMetricBuilder);

		// Counts are summed per time bucket, while elapsed_time is averaged, so a bucket reports
		// total outcomes and mean latency.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("success_count").field("success_count"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("fail_count").field("fail_count"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("detection_count").field("detection_count"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("prevention_count").field("prevention_count"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("elapsed_time").field("elapsed_time"));

		// Distinct counts use cardinality with precisionThreshold 100: up to about 100 distinct
		// values the count is expected to be near exact, and above that it is an estimate.
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_ap_sid").field("ap_sid.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_user_sid").field("user_sid.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_user_id").field("user_id.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_client_ip").field("client_ip.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_agent_id").field("agent_id.keyword").precisionThreshold(100));

		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_method").field("method.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_uri").field("uri.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_user_agent").field("header_user_agent.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.cardinality("unique_country")
				.field("geoip.country_iso_code.keyword").precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(
				AggregationBuilders.cardinality("unique_browser_name").field("user_agent.name.keyword")
						.precisionThreshold(100));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.cardinality("unique_os_name")
				.field("user_agent.os_name.keyword").precisionThreshold(100));

		// SQL work is summed per bucket, as are the new-session counts below it; the ai_predict
		// and ai_score values are averaged.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_executions").field("sql_executions"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_select_rows").field("sql_select_rows"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_update_rows").field("sql_update_rows"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("new_ap_sid_count").field("new_ap_sid_count"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("new_user_sid_count").field("new_user_sid_count"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("ai_predict").field("ai_predict"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("ai_score").field("ai_score"));

		// With grouping, only the histogram is sent, so each time bucket covers all matching
		// domains together and the domain terms built above are not used. Without it, the terms
		// wrap the histogram and results come back per domain, then per time bucket.
		if (isGroupAggregation) 
		{
			sourceBuilder.aggregation(aggTxMetricBuilder);
		}
		else 
		{
			sourceBuilder.aggregation(domainTermsBuilder);
		}
	}

	/**
	 * 개별 도메인 집계 쿼리 빌더
	 * 
	 * @param sourceBuilder
	 * @param timeGubun
	 * @param isGroupAggregation
	 */
	public static void addAggBuilderDomainMinTimePerf(SearchSourceBuilder sourceBuilder, int timeGubun, boolean isGroupAggregation)
	{
		// Same interval rule and the same domain-terms-over-histogram layout as
		// addAggBuilderTimePerf, but it reads documents that already hold per-interval metrics.
		HistogramAggregationBuilder aggTxMetricBuilder = null;

		// domain_name histogram
		long interval = timeGubun == 3 ? 60000 : 3600000;

		TermsAggregationBuilder domainTermsBuilder = AggregationBuilders.terms("domain_name").field("domain_name.keyword").size(1000);

		//@formatter:off
		 aggTxMetricBuilder = AggregationBuilders
				 .histogram("tx_metric")
				 .field("timestamp")
				 .interval(interval);
		 //@formatter:on
		domainTermsBuilder.subAggregation(aggTxMetricBuilder);

		// Source fields here are stored totals under short names (calls, success, fail, detection,
		// prevention). The output names success_count, fail_count, detection_count and
		// prevention_count match those of addAggBuilderTimePerf, so both layouts can be read with
		// the same names.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("call_count").field("calls"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("success_count").field("success"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("fail_count").field("fail"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("detection_count").field("detection"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("prevention_count").field("prevention"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("elapsed_time").field("elapsed_time"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("tps").field("tps"));

		// The unique_* fields are already numbers in these documents, so they are averaged across
		// the documents in a bucket rather than counted with cardinality.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_ap_sid").field("unique_ap_sid"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_user_sid").field("unique_user_sid"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_user_id").field("unique_user_id"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_client_ip").field("unique_client_ip"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_agent_id").field("unique_agent_id"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_method").field("unique_method"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_uri").field("unique_uri"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_user_agent").field("unique_user_agent"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_country").field("unique_country"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_browser_name").field("unique_browser_name"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("unique_os_name").field("unique_os_name"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_executions").field("sql_executions"));
		// select_rows and update_rows are summed under the names sql_select_rows and
		// sql_update_rows, as in addAggBuilderTimePerf.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_select_rows").field("select_rows"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.sum("sql_update_rows").field("update_rows"));

		// These averages are named new_ap_sid and new_user_sid, unlike the summed new_ap_sid_count
		// and new_user_sid_count of addAggBuilderTimePerf.
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("new_ap_sid").field("new_ap_sid"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("new_user_sid").field("new_user_sid"));

		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("ai_predict").field("ai_predict"));
		aggTxMetricBuilder.subAggregation(AggregationBuilders.avg("ai_score").field("ai_score"));

		// Same choice as addAggBuilderTimePerf: grouping drops the per-domain level and sends the
		// histogram alone.
		if (isGroupAggregation) 
		{
			sourceBuilder.aggregation(aggTxMetricBuilder);
		}
		else 
		{
			sourceBuilder.aggregation(domainTermsBuilder);
		}
	}

	/**
	 * 전체 집계 쿼리 빌더
	 * 
	 * 
	 * @param sourceBuilder
	 *            SearchSourceBuilder
	 */
	public static void addAggBuilderTimePerfAll(SearchSourceBuilder sourceBuilder)
	{
		// These metrics are top-level, so each gives one value over every document the query
		// matches, with no split by domain or time. Their names match the per-bucket metrics of
		// addAggBuilderTimePerf, but no new-session or AI metrics are added here.
		sourceBuilder.aggregation(AggregationBuilders.sum("success_count").field("success_count"));
		sourceBuilder.aggregation(AggregationBuilders.sum("fail_count").field("fail_count"));
		sourceBuilder.aggregation(AggregationBuilders.sum("detection_count").field("detection_count"));
		sourceBuilder.aggregation(AggregationBuilders.sum("prevention_count").field("prevention_count"));

		sourceBuilder.aggregation(AggregationBuilders.avg("elapsed_time").field("elapsed_time"));
		// The same cardinality fields and threshold as the per-bucket version, here counting
		// distinct values over the whole result.
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_ap_sid").field("ap_sid.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_user_sid").field("user_sid.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_user_id").field("user_id.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_client_ip").field("client_ip.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_agent_id").field("agent_id.keyword").precisionThreshold(100));

		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_method").field("method.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(
				AggregationBuilders.cardinality("unique_uri").field("uri.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(AggregationBuilders.cardinality("unique_user_agent").field("header_user_agent.keyword")
				.precisionThreshold(100));
		sourceBuilder.aggregation(AggregationBuilders.cardinality("unique_country")
				.field("geoip.country_iso_code.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(AggregationBuilders.cardinality("unique_browser_name")
				.field("user_agent.name.keyword").precisionThreshold(100));
		sourceBuilder.aggregation(AggregationBuilders.cardinality("unique_os_name")
				.field("user_agent.os_name.keyword").precisionThreshold(100));

		// SQL totals over the whole result, after which the method adds nothing more.
		sourceBuilder.aggregation(AggregationBuilders.sum("sql_executions").field("sql_executions"));
		sourceBuilder.aggregation(AggregationBuilders.sum("sql_select_rows").field("sql_select_rows"));
		sourceBuilder.aggregation(AggregationBuilders.sum("sql_update_rows").field("sql_update_rows"));
	}

	/**
	 * 산점도 집계 쿼리 빌더
	 * 
	 * @param sourceBuilder
	 *            SearchSourceBuilder
	 * @param mergeX_AxisMs
	 *            Long X 축 간격
	 * @param mergeY_AxisMs
	 *            Integer Y 축 간격
	 */
	public static void addAggTxMapBuilder(SearchSourceBuilder sourceBuilder, long mergeX_AxisMs, int mergeY_AxisMs)
	{
		// Builds a two-level grid: the outer terms "x" groups by the time cell, the inner terms
		// "y" groups by the elapsed-time cell, and each cell sums the four outcome counts as s, f,
		// d and p. Both levels allow up to 100000 buckets and are sorted by key ascending, so
		// columns and rows come back in order.
		TermsAggregationBuilder txMapAggBulder = null;

		// Field name and interval are script params, so the script text stays the same for every
		// interval. With integer values the division truncates, so the value is floored to a
		// multiple of mergeX_AxisMs and then divided by 1000: end_time 1234567 with an interval of
		// 5000 gives 1234567 / 5000 = 246, times 5000 = 1230000, then 1230.
		Script scriptX = new Script(ScriptType.INLINE, "painless", "doc[params.v0].value / params.v1 * params.v1 / 1000", ImmutableMap.of("v0", "end_time", "v1", mergeX_AxisMs));

		// The same flooring without the final division: elapsed_time 347 with an interval of 100
		// gives 347 / 100 = 3, times 100 = 300. Both intervals must be nonzero, since the scripts
		// divide by them.
		Script scriptY = new Script(ScriptType.INLINE, "painless", "doc[params.v0].value / params.v1 * params.v1", ImmutableMap.of("v0", "elapsed_time", "v1", mergeY_AxisMs));

		//@formatter:off
		txMapAggBulder = AggregationBuilders
				.terms("x")
				.script(scriptX)
				.size(100000)
				.order(BucketOrder.key(true))
				.subAggregation(AggregationBuilders.terms("y")
				.script(scriptY)
				.size(100000)
				.order(BucketOrder.key(true))
				.subAggregation(AggregationBuilders.sum("s").field("success_count"))
				.subAggregation(AggregationBuilders.sum("f").field("fail_count"))
				.subAggregation(AggregationBuilders.sum("d").field("detection_count"))
				.subAggregation(AggregationBuilders.sum("p").field("prevention_count")));
		//@formatter:on

		sourceBuilder.aggregation(txMapAggBulder);
	}

	/**
	 * 트랜잭션 랭킹 집계 쿼리 빌더.
	 * 
	 * @param sourceBuilder
	 *            SearchSourceBuilder
	 */
	public static void addAggTxRankBuilder(SearchSourceBuilder sourceBuilder)
	{
		//@formatter:off
		sourceBuilder.aggregation(AggregationBuilders.terms("agent_id").
		field("agent_id.keyword").size(50));
		
		// Each terms aggregation returns at most 50 values of its field, ranked by document count,
		// since no order is set; the aggregation names differ from some field names.
		sourceBuilder.aggregation(AggregationBuilders.terms("client_ip").
		field("client_ip.keyword").size(50));

		sourceBuilder.aggregation(AggregationBuilders.terms("uri").
		field("uri.keyword").size(50));

		sourceBuilder.aggregation(AggregationBuilders.terms("method").
		field("method.keyword").size(50));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("ap_sid").
		field("ap_sid.keyword").size(50));

		sourceBuilder.aggregation(AggregationBuilders.terms("user_sid").
		field("user_sid.keyword").size(50));

		sourceBuilder.aggregation(AggregationBuilders.terms("user_id").
		field("user_id.keyword").size(50));
		
		// The name user_agent reads the header_user_agent field, while browser_name and os_name
		// read the user_agent.name and user_agent.os_name subfields.
		sourceBuilder.aggregation(AggregationBuilders.terms("user_agent").
				field("header_user_agent.keyword").size(50));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("country").
				field("geoip.country_iso_code.keyword").size(50));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("browser_name").
				field("user_agent.name.keyword").size(50));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("os_name").
		field("user_agent.os_name.keyword").size(50));
		
		//@formatter:on
	}

	/**
	 * 클라이언트 IP, AP_SID, USER_SID, USER_ID 별 집계를 추가한다.
	 */
	public static void addAggTxAiDetectionIdsBuilder(SearchSourceBuilder sourceBuilder)
	{
		//@formatter:off
		sourceBuilder.aggregation(AggregationBuilders.terms("client_ip").
				field("client_ip.keyword").size(1000));
		
		// Like the rank builder but with four fields and up to 1000 values each. The names
		// client_ip, ap_sid, user_sid and user_id are the same ones addAggTxRankBuilder uses, so a
		// response can be read the same way.
		sourceBuilder.aggregation(AggregationBuilders.terms("ap_sid").
				field("ap_sid.keyword").size(1000));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("user_sid").
				field("user_sid.keyword").size(1000));
		
		sourceBuilder.aggregation(AggregationBuilders.terms("user_id").
				field("user_id.keyword").size(1000));
		
		//@formatter:on
	}
}
