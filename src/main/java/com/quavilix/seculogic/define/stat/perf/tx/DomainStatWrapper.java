/*
 * Turns an Elasticsearch aggregation result into TimePerf2 rows of statistics, one row per
 * histogram bucket, and keeps them in two public lists. The one-argument parseDomainMetric first
 * reads a "domain_name" terms aggregation, where each bucket holds a "tx_metric" histogram, and
 * appends rows named by the term key to alTimePerf. Unless the filter is domain-only, it then
 * reads a top-level "tx_metric" histogram into alTimePerfGroupAggregation, naming every row by the
 * filter's service name. getTxTimePerf groups either list by row name. Nothing clears the lists,
 * so parsing twice on one wrapper appends a second set of rows.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedHistogram;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.ParsedAvg;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainStatWrapper {
    private static final Logger logger = LoggerFactory.getLogger(DomainStatWrapper.class);

    /**
     * Must be set before the one-argument parseDomainMetric or the group pass runs, since both
     * read it without a null check.
     */
    public TxFilter txFilter = null;
    /**
     * Rows from the per-domain histograms, in the order of terms buckets and then histogram
     * buckets.
     */
    public ArrayList<TimePerf2> alTimePerf = new ArrayList<>();
    /**
     * Rows from the top-level histogram, all carrying txFilter.serviceName as their name.
     */
    public ArrayList<TimePerf2> alTimePerfGroupAggregation = new ArrayList<>();

    public DomainStatWrapper(TxFilter txFilter){
        this.txFilter = txFilter;
    }

    /**
     * The per-domain pass always runs first, and the group pass runs only when isDomainOnly() is
     * false, so in domain-only mode alTimePerfGroupAggregation gets nothing.
     */
    public void parseDomainMetric(Aggregations aggs) {
        parseDomainMetric(aggs, false);
        if (!txFilter.isDomainOnly()) {
            parseDomainMetric(aggs, true);
        }
    }
    /**
     * A missing "domain_name" returns early here, and a missing "tx_metric" (top-level or inside a
     * term bucket) is skipped because parseTimePerf returns on a null histogram.
     */
    public void parseDomainMetric(Aggregations aggs, boolean isGroupAggregation) {
        if (isGroupAggregation) {
            ParsedHistogram parsedHistogram = aggs.get("tx_metric");
            parseTimePerf(isGroupAggregation, txFilter.serviceName, parsedHistogram);

        } else {
            ParsedTerms parsedTerms = aggs.get("domain_name");
            if (parsedTerms == null) {
                return;
            }

            for (Terms.Bucket termsBucket : parsedTerms.getBuckets()) {
                // The key string becomes the row name, which is what getTxTimePerf later groups
                // on.
                String domainName = termsBucket.getKeyAsString();

                ParsedHistogram parsedHistogram = termsBucket.getAggregations().get("tx_metric");
                parseTimePerf(isGroupAggregation, domainName, parsedHistogram);
            }
        }
    }

    /**
     * Reads every named sub-aggregation of each histogram bucket, copies its value into the
     * matching column of a new TimePerf2, and appends the row to the list chosen by
     * isGroupAggregation.
     */
    private void parseTimePerf(boolean isGroupAggregation, String domainName, ParsedHistogram parsedHistogram) {
        Aggregations agg = null;
        TimePerf2 tp = null;
        long txCnt = 0;
        if (parsedHistogram == null) {
            return;
        }
        for (Histogram.Bucket bucketMetric : parsedHistogram.getBuckets()) {
            // The key is read as a double and truncated to long at collectTime, so 60000.7 becomes
            // 60000.
            double time = (double)bucketMetric.getKey();
            agg = bucketMetric.getAggregations();
            // Every sub-aggregation from call_count through new_user_sid must exist in each
            // bucket, because they are dereferenced below without a check; only ai_score and
            // ai_predict may be absent.
            ParsedSum psCallCount = agg.get("call_count");
            ParsedSum psSuccessCount = agg.get("success_count");
            ParsedSum psFailCount = agg.get("fail_count");
            ParsedSum psDetectionCount = agg.get("detection_count");
            ParsedSum psPrevention = agg.get("prevention_count");
            ParsedAvg psElapsedTime = agg.get("elapsed_time");

            ParsedAvg psUniqueApSid = agg.get("unique_ap_sid");
            ParsedAvg psUniqueUserSid = agg.get("unique_user_sid");
            ParsedAvg psUniqueUserId = agg.get("unique_user_id");
            ParsedAvg psUniqueClientIp = agg.get("unique_client_ip");
            ParsedAvg psTps = agg.get("tps");
            ParsedAvg psUniqueAgentId = agg.get("unique_agent_id");

            ParsedAvg psUniqueMethod = agg.get("unique_method");
            ParsedAvg psUniqueUri = agg.get("unique_uri");
            ParsedAvg psUniqueUserAgent = agg.get("unique_user_agent");

            ParsedAvg psUniqueCountry = agg.get("unique_country");
            ParsedAvg psUniqueBrowserName = agg.get("unique_browser_name");
            ParsedAvg psUniqueOsName = agg.get("unique_os_name");

            ParsedSum psSqlExecutions = agg.get("sql_executions");
            ParsedSum psSqlSelectRows = agg.get("sql_select_rows");
            ParsedSum psSqlUpdateRows = agg.get("sql_update_rows");

            ParsedAvg psNewApSidCount = agg.get("new_ap_sid");
            ParsedAvg psNewUserSidCount = agg.get("new_user_sid");

            ParsedAvg psAiScore = agg.get("ai_score");
            ParsedAvg psAiPredict = agg.get("ai_predict");

            // A fresh row per bucket, so rows are never shared between buckets or lists.
            tp = new TimePerf2(domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, DomainStatColumnEnum.STAT_COLUMN_NAMES);

            tp.collectTime = (long)time;

            // Each value, whether a sum or an average, is narrowed to float, and large counts lose
            // precision: a sum of 16777217 is stored as 16777216.0f, since float keeps 24
            // significant bits.
            tp.values[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()] = getLongValueToFloat(psCallCount.getValue());
            tp.values[DomainStatColumnEnum.SUCCESS.getColumnIndex()] = getLongValueToFloat(psSuccessCount.getValue());
            tp.values[DomainStatColumnEnum.FAIL.getColumnIndex()] = getLongValueToFloat(psFailCount.getValue());
            tp.values[DomainStatColumnEnum.TPS.getColumnIndex()] = getLongValueToFloat(psTps.getValue());
            tp.values[DomainStatColumnEnum.DETECTIONS.getColumnIndex()] = getLongValueToFloat(psDetectionCount.getValue());
            tp.values[DomainStatColumnEnum.PREVENTIONS.getColumnIndex()] = getLongValueToFloat(psPrevention.getValue());
            tp.values[DomainStatColumnEnum.RESPONSE_TIME_AVG.getColumnIndex()] = getLongValueToFloat(psElapsedTime.getValue());
            tp.values[DomainStatColumnEnum.UNIQUE_AGENT.getColumnIndex()] = getLongValueToFloat(psUniqueAgentId.getValue());

            tp.values[DomainStatColumnEnum.UNIQUE_AP_SESSION.getColumnIndex()] = getLongValueToFloat(psUniqueApSid.getValue());
            tp.values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()] = getLongValueToFloat(psUniqueUserSid.getValue());
            tp.values[DomainStatColumnEnum.UNIQUE_USER_ID.getColumnIndex()] = getLongValueToFloat(psUniqueUserId.getValue());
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

            // AI metrics are optional in the aggregation result
            if (psAiScore != null) {
                tp.values[DomainStatColumnEnum.AI_SCORE.getColumnIndex()] = getLongValueToFloat(psAiScore.getValue());
            }

            if (psAiPredict != null) {
                tp.values[DomainStatColumnEnum.AI_PREDICT.getColumnIndex()] = getLongValueToFloat(psAiPredict.getValue());
            }

            // The same flag that chose the histogram source also chooses the destination list,
            // keeping the two passes separate.
            if (isGroupAggregation) {
                alTimePerfGroupAggregation.add(tp);
            } else {
                alTimePerf.add(tp);
            }
        }
    }
    /**
     * Positive or negative infinity becomes 0, while every other value, including NaN, is only
     * cast. For example, 2.5 gives 2.5f and NaN stays Float.NaN.
     */
    public float getLongValueToFloat(double value) {
        if (Double.isInfinite(value)) {
            return 0;
        } else {
            return (float) value;
        }
    }
    /**
     * groupingBy keeps each list in insertion order and returns an empty map for an empty list. It
     * throws NullPointerException if any row's name is null, for example when txFilter.serviceName
     * was null during the group pass.
     */
    public Map<String, List<TimePerf2>> getTxTimePerf(boolean isGroupAggregation) {
        Map<String, List<TimePerf2>> rs = null;
        if (isGroupAggregation) {
            rs = alTimePerfGroupAggregation.stream().collect(Collectors.groupingBy(p -> p.getName()));
        } else {
            rs = alTimePerf.stream().collect(Collectors.groupingBy(p -> p.getName()));
        }
        return rs;
    }
}
