/*
 * Builds Elasticsearch search requests for transaction and domain-metric indices from one set of
 * filter values (site, service, domain list, time window, elapsed-time bounds), and checks
 * in-memory chart points against the same bounds. Each constructor fills the fields and appends
 * every condition to sbFilterRecord, whose text getCacheKey turns into a cache key. The realtime
 * constructor calls setTime to derive the window from timeType and lastCollectTime. setChartRes
 * must run after the window and yFix are set, because it computes the bubble-chart bucket widths
 * that getEsTxMapSearchRequest and getMergeXaixKey/getMergeYaixKey divide by.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapX2;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;
import com.quavilix.seculogic.entity.Constants;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;
import com.quavilix.servlet.model.DomainItem;
import com.quavilix.storage.define.TimePyramid;
import com.quavilix.storage.define.data.IndexTimeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * usage) new TxFilter(id)
 */
public class TxFilter {

    private final static Logger logger = LoggerFactory.getLogger(TxFilter.class);

    /**
     * Values for dataType; the realtime constructor records the chosen one in the condition text.
     */
    public static final int TRANSACTON_DATA_TYPE_DOT = 1;
    public static final int TRANSACTON_DATA_TYPE_ROWS = 2;

    /**
     * Comma-separated key=value text of every condition added through addSearchConditionKey, null
     * until the first one; filters built with the same calls in the same order produce the same
     * text and so the same cache key.
     */
    public StringBuilder sbFilterRecord = null;
    /**
     * Pixel size of one chart dot; setChartRes divides each resolution by it to get the number of
     * buckets per axis.
     */
    public int dotPixels = 7;
    public String docId = null;
    public String indexName = null;
    public String siteName = null;
    public String serviceName = null;
    public String domainName = null;
    /**
     * Domain names matched against domain_name.keyword; when empty, the transaction requests add
     * no domain filter.
     */
    private List<String> lDomainName = new ArrayList<>();

    /**
     * -1 means unset: setTime then derives a realtime window, and isContainTimeRange skips that
     * bound.
     */
    public long startTime = -1;
    public long endTime = -1;
    /**
     * -1 disables each elapsed-time bound both in the ES queries and in isContaines.
     */
    public int elapsedTimeMin = -1;
    public int elapsedTimeMax = -1;
    /**
     * setTxLimit keeps this default when given -1.
     */
    public long txLimit = 10000000;
    public boolean isSimple = false;

    //for realtime
    public long lastCollectTime = -1;
    /**
     * Window length in ms chosen by setTime per timeType; setChartRes uses it instead of endTime -
     * startTime for realtime filters.
     */
    long realTimeTimeRange = -1;
    /**
     * Y-axis span in ms that setChartRes splits into buckets; setyFix turns 0 back into 20000.
     */
    public long yFix = 20000;

    public int timeGubun = 3; //group time
    /**
     * Selects the realtime window length in setTime (3, 4, 5, 6) and the rounding unit for a given
     * window (1, 3, 4, 5, 6).
     */
    public int timeType = 4;
    private int dataType = TRANSACTON_DATA_TYPE_DOT;

    /**
     * Extra conditions from addSearchCondition, which TxFilterSupport.addBoolQueryBuilder turns
     * into query filters.
     */
    private Map<String, Object> mSearchCondition = new HashMap<>();

    boolean isRealTime = false;
    /**
     * Bucket widths stay 0 until setChartRes runs.
     */
    public int mergeY_AxisMs; // bubble chart merge aixs
    private long mergeX_AxisMs; // bubble chart merge aixs

    // make requests ************************************
    public boolean isAggTxMap = false;
    public boolean isAggRank = false;
    public boolean isAggTimePerf = false;
    private boolean isGroupAggregation = false;

    /**
     * Records only the docId; time bounds stay -1 and the domain list stays empty.
     */
    public TxFilter(String docId) {
        this.docId = docId;
        addSearchConditionKey("docId", docId);
    }

    /**
     * Realtime filter: an empty domain or "ALL" takes the whole list from SiteManager, any other
     * name becomes the single domain.
     */
    public TxFilter(String siteName, String serviceName, String domainName, int timeType, int dataType, int elapsedTimeMin, int elapsedTimeMax, long lastCollectTime) {
        this.siteName = siteName;
        this.serviceName = serviceName;
        this.timeType = timeType;
        this.dataType = dataType;
        this.lastCollectTime = lastCollectTime;
        this.isRealTime = true;

        // If the lookup throws, the warning is logged and lDomainName remains the initial empty
        // list, so no domain filter is applied.
        try {
            if (StringUtil.isEmpty(domainName) || domainName.equals("ALL")) {
                lDomainName = SiteManager.getDomainNameList(siteName, serviceName, domainName);
            } else {
                this.domainName = domainName;
                this.addDomainName(this.domainName);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        this.elapsedTimeMin = elapsedTimeMin;
        this.elapsedTimeMax = elapsedTimeMax;
        this.addSearchConditionKey("siteName", siteName);
        this.addSearchConditionKey("serviceName", serviceName);
        this.addSearchConditionKey("domainName", domainName);
        this.addSearchConditionKey("timeType", timeType);
        this.addSearchConditionKey("dataType", dataType);
        this.addSearchConditionKey("lastCollectTime", lastCollectTime);
        // Must run last, because setTime reads timeType and lastCollectTime; startTime is still -1
        // here, so the realtime branch is always taken.
        setTime();
    }

    /**
     * Fixed-window filter: startTime and endTime are used as given, without the rounding setTime
     * would apply, and timeType keeps its default.
     */
    public TxFilter(String siteName, String serviceName,  String domainName, int timeGubun, int dataType,
            long startTime, long endTime, int elapsedTimeMin, int elapsedTimeMax) {

        this.siteName = siteName;
        this.serviceName = serviceName;
        this.timeGubun = timeGubun;
        this.dataType = dataType;
        this.isRealTime = false;

        try {
            if (StringUtil.isEmpty(domainName) || domainName.equals("ALL")) {
                lDomainName = SiteManager.getDomainNameList(siteName, serviceName, domainName);
            } else {
                this.domainName = domainName;
                this.addDomainName(this.domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.startTime = startTime;
        this.endTime = endTime;
        this.elapsedTimeMin = elapsedTimeMin;
        this.elapsedTimeMax = elapsedTimeMax;

        this.addSearchConditionKey("siteName", siteName);
        this.addSearchConditionKey("serviceName", serviceName);
        this.addSearchConditionKey("domainName", domainName);
        this.addSearchConditionKey("elapsedTimeMin", elapsedTimeMin);
        this.addSearchConditionKey("elapsedTimeMax", elapsedTimeMax);
        this.addSearchConditionKey("startTime", TimeUtil.getYYYYmmddHHmmss(startTime));
        this.addSearchConditionKey("endTime", TimeUtil.getYYYYmmddHHmmss(endTime));
    }

    /**
     * Covers the minute containing baseTime, with the bounds taken from TimeUtil; no domain is
     * set.
     */
    public TxFilter(long baseTime) {
        this.isRealTime = false;
        this.startTime = TimeUtil.getMinStartTime(baseTime);
        this.endTime = TimeUtil.getMinEndTime(baseTime);
        this.addSearchConditionKey("startTime", TimeUtil.getYYYYmmddHHmmss(startTime));
        this.addSearchConditionKey("endTime", TimeUtil.getYYYYmmddHHmmss(endTime));
    }


    /**
     * Example: setyFix(0) stores 20000; setyFix(5000) stores 5000. The stored value is appended to
     * the cache text.
     */
    public TxFilter setyFix(int yFix) {
        if (yFix == 0) {
            this.yFix = 20000;
        } else {
            this.yFix = yFix;
        }
        this.addSearchConditionKey("yFix", this.yFix);
        return this;
    }

    /**
     * Worked example (fixed window): a 3,600,000 ms window with res_width 700 gives 700 / 7 = 100
     * buckets, so mergeX_AxisMs = 36000; yFix 20000 with res_height 350 gives 50 buckets, so
     * mergeY_AxisMs = 400. A realtime filter uses realTimeTimeRange instead, because after a
     * resume its startTime is lastCollectTime + 1 and the window can be short.
     */
    public TxFilter setChartRes(double res_width, double res_height, boolean appendKey) {
        if (appendKey) {
            this.addSearchConditionKey("res_width", String.valueOf(res_width));
            this.addSearchConditionKey("res_height", String.valueOf(res_height));
        }
        if (isRealTime) {
            mergeX_AxisMs = (int) (realTimeTimeRange / (res_width / dotPixels));
            mergeY_AxisMs = (int) (yFix / (res_height / dotPixels));
        } else {
            mergeX_AxisMs = (int) ((endTime - startTime) / (res_width / dotPixels));
            mergeY_AxisMs = (int) (yFix / (res_height / dotPixels));
        }
        return this;
    }

    // es request ***************************************************   ES
    public SearchRequest getEsSearchRequest(Scroll scroll) {
        String[] indexList = getTxIndexList(startTime, endTime);
        StringBuilder sb = new StringBuilder();

        for (String s : indexList) {
            sb.append(s).append(",");
        }
        logger.info("getEsSearchRequest indexList len=" + indexList.length + " list=" + sb.toString());
        if (indexList.length == 0) return null;

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // The later includeLower(false)/includeUpper(false) override the inclusive gte/lte, so
        // transactions ending exactly at startTime or endTime are left out.
        boolQueryBuilder.filter().add(
                QueryBuilders.rangeQuery("end_time").gte(startTime).lte(endTime)
                        .includeLower(false).includeUpper(false)
        );
        if (elapsedTimeMin > -1) {
            boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("elapsed_time").gte(elapsedTimeMin));
        }
        if (elapsedTimeMax > -1) {
            boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("elapsed_time").lte(elapsedTimeMax));
        }
        if (this.getDomainNameList().size() > 0) {
            boolQueryBuilder.filter().add(QueryBuilders.termsQuery("domain_name.keyword", TxFilterSupport.toEsDomainNames(lDomainName)));
        }
        TxFilterSupport.addBoolQueryBuilder(boolQueryBuilder, mSearchCondition);


        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.size(1000)
                .sort("_doc", SortOrder.ASC)
                .query(boolQueryBuilder);
        // Only scrolled requests restrict the returned fields; isSimple picks the dot-only key set
        // instead of the default one.
        if (scroll != null) {
            if (isSimple) {
                sourceBuilder.fetchSource(Constants.TX_DOT_ONLY_KEYS, new String[] {"exclude"} );
            } else {
                sourceBuilder.fetchSource(Constants.DEFAULT_KEYS, new String[] {"exclude"} );
            }
        }

        SearchRequest searchRequest = new SearchRequest(indexList);
        if (scroll != null) {
            searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .scroll(scroll)
                    .source(sourceBuilder);
        } else {
            searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .source(sourceBuilder);
        }
        return searchRequest;
    }

    /**
     * Aggregation-only request (size 0) on the same filters as getEsSearchRequest; any exception
     * is logged and null is returned. With isAggTxMap set, setChartRes must be called first, or
     * both bucket widths are 0.
     */
    public SearchRequest getEsTxMapSearchRequest() {
        String[] indexList = getTxIndexList(startTime, endTime);
        SearchRequest searchRequest = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (String s : indexList) {
                sb.append(s).append(",");
            }
            if (indexList.length == 0) return null;

            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder.filter().add(
                    QueryBuilders.rangeQuery("end_time").gte(startTime).lte(endTime)
                            .includeLower(false).includeUpper(false)
            );
            if (elapsedTimeMin > -1) {
                boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("elapsed_time").gte(elapsedTimeMin));
            }
            if (elapsedTimeMax > -1) {
                boolQueryBuilder.filter().add(QueryBuilders.rangeQuery("elapsed_time").lte(elapsedTimeMax));
            }
            if (this.getDomainNameList().size() > 0) {
                boolQueryBuilder.filter().add(QueryBuilders.termsQuery("domain_name.keyword", TxFilterSupport.toEsDomainNames(lDomainName)));
            }
            TxFilterSupport.addBoolQueryBuilder(boolQueryBuilder, mSearchCondition);

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.size(0)
                    .sort("_doc", SortOrder.ASC)
                    .query(boolQueryBuilder);

            if (isAggTxMap) TxFilterSupport.addAggTxMapBuilder(sourceBuilder, mergeX_AxisMs, mergeY_AxisMs);
            if (isAggRank) TxFilterSupport.addAggTxRankBuilder(sourceBuilder);
            // The time-perf aggregation is added once with false, and once more with true unless
            // domainName holds a single named domain.
            if (isAggTimePerf) {
                TxFilterSupport.addAggBuilderTimePerf(sourceBuilder, timeGubun, false);
                if (!isDomainOnly()) {
                    TxFilterSupport.addAggBuilderTimePerf(sourceBuilder, timeGubun, true);
                }
            }
            searchRequest = new SearchRequest(indexList);
            searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .source(sourceBuilder);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return searchRequest;
    }

    /**
     * Count-only request over the domain-metric indices with an inclusive collect_time range; the
     * domain list and extra conditions are not applied.
     */
    public SearchRequest getEsDomainMinCount() {
        String[] indexList = getDomainIndexList(startTime, endTime);
        SearchRequest searchRequest = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (String s : indexList) {
                sb.append(s).append(",");
            }
            if (indexList.length == 0) return null;

            RangeQueryBuilder queryBuilder = QueryBuilders.rangeQuery("collect_time").gte(startTime).lte(endTime);
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder
                    .query(queryBuilder)
                    .size(0);

            searchRequest = new SearchRequest(indexList);
            searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .source(sourceBuilder);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return searchRequest;
    }

    // tx stat agg
    public SearchRequest getEsTxAllDomainMinStat() {
        String[] indexList = getTxIndexList(startTime, endTime);
        SearchRequest searchRequest = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (String s : indexList) {
                sb.append(s).append(",");
            }
            if (indexList.length == 0) return null;

            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder.filter().add(
                    QueryBuilders.rangeQuery("end_time").gte(startTime).lte(endTime)
            );

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.size(0)
                    .sort("_doc", SortOrder.ASC)
                    .query(boolQueryBuilder);

            TxFilterSupport.addAggBuilderTimePerf(sourceBuilder, timeGubun, false);
            searchRequest = new SearchRequest(indexList);
            searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                    .source(sourceBuilder);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return searchRequest;
    }

    // domain stat agg
    public SearchRequest getEsDomainMetricSearchRequest() {
        String[] indexList = getDomainIndexList(startTime, endTime);
        StringBuilder sb = new StringBuilder();
        for (String s : indexList) {
            sb.append(s).append(",");
        }
        if (indexList.length == 0) return null;

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        boolQueryBuilder.filter(QueryBuilders.rangeQuery("collect_time").gte(startTime).lte(endTime));
        boolQueryBuilder.filter().add(QueryBuilders.termsQuery("domain_name.keyword", TxFilterSupport.toEsDomainNames(lDomainName)));

        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.size(0)
                .sort("_doc", SortOrder.ASC)
                .query(boolQueryBuilder);
        TxFilterSupport.addAggBuilderDomainMinTimePerf(sourceBuilder, timeGubun, isGroupAggregation()) ;

        SearchRequest searchRequest = new SearchRequest(indexList);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH)
                .source(sourceBuilder);
        return searchRequest;
    }

    /**
     * Asks IndexTimeList for transaction index names between startTime and endTime, using the
     * configured prefix, an underscore separator, day-level steps and yyyyMMdd names.
     */
    public static String[] getTxIndexList(long startTime, long endTime) {
        String[] indexList = new IndexTimeList("_",
                Config.getTxIndexNamePrefix(),
                TimePyramid.Day.getName(),
                TimePyramid.Day.getValue(),
                startTime, endTime, "yyyyMMdd").toList();
        return indexList;
    }

    /**
     * Same as getTxIndexList but for domain-metric indices, with month-level steps and yyyyMM
     * names.
     */
    public static String[] getDomainIndexList(long startTime, long endTime) {
        String[] indexList = new IndexTimeList("_",
                Config.getDomainMetricIndexNamePrefix(),
                TimePyramid.Minute.getName(),
                TimePyramid.Month.getValue(),
                startTime, endTime, "yyyyMM").toList();
        return indexList;
    }


    public List<String> getDomainNameList() {
        return lDomainName;
    }

    // 전부를 읽어야할때.. (all)
    public boolean isContainsPrimaryName(String name) {
        if (lDomainName == null) return true;
        if (name == null) return true;
        if (!lDomainName.contains(name)) return false;
        return true;
    }

    /**
     * Appends without a duplicate check and leaves the domainName field alone, so isDomainOnly is
     * not affected.
     */
    public TxFilter addDomainName(String domainName) {
        this.lDomainName.add(domainName);
        addSearchConditionKey("domainName", domainName);
        return this;
    }

    /**
     * null and "*" are treated as no condition. A repeated key replaces the map value, but the
     * cache text gains a second entry.
     */
    public TxFilter addSearchCondition(String key, Object value) {
        if (value == null) return this;
        if (value.equals("*")) return this;

        mSearchCondition.put(key, value);
        this.addSearchConditionKey(key, String.valueOf(value));
        return this;
    }

    /**
     * Rounds to the nearest multiple of the X bucket. Example: time 100000 with mergeX_AxisMs
     * 36000 gives 2.78, rounded to 3, so key 108000.
     */
    public Long getMergeXaixKey(long time) {
        return new Long(Math.round((double) time / (double) mergeX_AxisMs) * mergeX_AxisMs);
    }

    /**
     * Example: 1300 ms with mergeY_AxisMs 400 gives 3.25, so key 1200; 100 ms gives 0.25, rounds
     * to 0, and defVal is returned instead.
     */
    public Integer getMergeYaixKey(long elapsedTimeMs, int defVal) {
        Integer r = new Integer((int) (Math.round((double) elapsedTimeMs / (double) mergeY_AxisMs) * mergeY_AxisMs));
        return r > 0 ? (int) r : defVal;
    }

    public TxFilter setGroupAggregation(boolean isGroupAggregation) {
        this.isGroupAggregation = isGroupAggregation;
        return this;
    }

    public boolean isGroupAggregation() {
        return isGroupAggregation;
    }

    /**
     * -1 keeps the current limit; the resulting limit is appended to the cache text.
     */
    public TxFilter setTxLimit(long txLimit) {
        if (txLimit != -1) this.txLimit = txLimit;
        addSearchConditionKey("txLimit=", this.txLimit);
        return this;
    }

    public boolean isContaines(TxMapX2 xTime) {
        return (isContainTimeRange(xTime.time));
    }

    /**
     * The minimum is strict and the maximum inclusive: with min 100 and max 500, txYPos 100 fails,
     * 101 and 500 pass.
     */
    public boolean isContaines(TxMapY2 elaps) {
        if (elapsedTimeMin != -1) {
            if (!isFilterMinValue(elapsedTimeMin, elaps.txYPos)) return false;
        }
        if (elapsedTimeMax != -1) {
            if (!isFilterMaxValue(elapsedTimeMax, elaps.txYPos)) return false;
        }
        return true;
    }

    /**
     * Both bounds are inclusive, and each is skipped when it is -1.
     */
    public boolean isContainTimeRange(long time) {
        if (startTime != -1) {
            if (time < startTime) return false;
        }
        if (endTime != -1) {
            if (endTime < time) return false;
        }
        return true;
    }

    /**
     * Both -1 and 0 accept every value; any other minimum requires value to be strictly greater.
     */
    public boolean isFilterMinValue(int filterMinValue, int value) {
        if (filterMinValue == -1) return true;
        if (filterMinValue == 0) return true;
        return filterMinValue < value;
    }

    public boolean isFilterMaxValue(int filterMaxValue, int value) {
        if (filterMaxValue == -1) return true;
        return filterMaxValue >= value;
    }

    /**
     * A non-null previous key is reused as is; otherwise the key is derived from the current
     * condition text.
     */
    public String getCacheKey(String prevCacheKey) {
        String str;
        if (Objects.nonNull(prevCacheKey)) {
            str = prevCacheKey;
        } else {
            str = getCacheKey();
        }
        return str;
    }

    /**
     * True only when a single named domain was given to a constructor; names added through
     * addDomainName don't count.
     */
    public boolean isDomainOnly() {
        if (StringUtil.isEmpty(domainName)) return false;
        return true;
    }

    /**
     * Derives the key from the condition text with StringUtil.getTextId; returns null when nothing
     * was recorded or the derivation throws.
     */
    public String getCacheKey() {
        String key = null;
        try {
            key = StringUtil.getTextId(sbFilterRecord.toString());
        } catch (Exception e) {
        }
        return key;
    }

    public TxFilter addSearchConditionKey(String key, long value) {
        return addSearchConditionKey(key, String.valueOf(value));
    }

    public TxFilter addSearchConditionKey(String key, int value) {
        return addSearchConditionKey(key, String.valueOf(value));
    }

    /**
     * The first call creates the builder, and later calls prefix ", ", giving text like
     * "siteName=a, serviceName=b".
     */
    public TxFilter addSearchConditionKey(String key, String value) {
        if (sbFilterRecord == null) {
            sbFilterRecord = new StringBuilder();
        } else {
            sbFilterRecord.append(", ");
        }
        sbFilterRecord.append(key).append("=").append(value);
        return this;
    }

    /**
     * With startTime unset, endTime becomes now and the window is 1, 5, 15 or 30 minutes for
     * timeType 6, 3, 4 or 5, or resumes at lastCollectTime + 1 when that is positive. Example:
     * timeType 4 with no lastCollectTime gives startTime = now - 900000. Type 2 gives a
     * zero-length window, and other types leave startTime at -1. A given window is instead widened
     * to second, minute or hour boundaries.
     */
    public void setTime() {
        if (startTime == -1) {
            endTime = System.currentTimeMillis();
            switch (timeType) {
                case 2:
                    startTime = endTime;
                    break;
                case 3:
                    realTimeTimeRange = 300000L;
                    if (lastCollectTime > 0) {
                        startTime = lastCollectTime + 1;
                    } else {
                        startTime = endTime - 300000L;
                    }
                    break;
                case 4:
                    realTimeTimeRange = 900000L;
                    if (lastCollectTime > 0) {
                        startTime = lastCollectTime + 1;
                    } else {
                        startTime = endTime - 900000L;
                    }
                    break;
                case 5:
                    realTimeTimeRange = 1800000L;
                    if (lastCollectTime > 0) {
                        startTime = lastCollectTime + 1;
                    } else {
                        startTime = endTime - 1800000L;
                    }
                    break;
                case 6:
                    realTimeTimeRange = 60000L;
                    if (lastCollectTime > 0) {
                        startTime = lastCollectTime + 1;
                    } else {
                        startTime = endTime - 60000L;
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (timeType == 1) {
                startTime = TimeUtil.getSecStartTime(startTime);
                endTime = TimeUtil.getSecEndTime(endTime);
            } else if (timeType == 3) {
                startTime = TimeUtil.getMinStartTime(startTime);
                endTime = TimeUtil.getMinEndTime(endTime);
            } else if(timeType == 4 || timeType == 6 || timeType == 5) {
                startTime = TimeUtil.getHourStartTime(startTime);
                endTime = TimeUtil.getHourEndTime(endTime);
            }
        }
        // In realtime the recorded endTime is the current time, so the cache text differs between
        // calls made at different times.
        this.addSearchConditionKey("startTime", TimeUtil.getYYYYmmddHHmmss(startTime));
        this.addSearchConditionKey("endTime", TimeUtil.getYYYYmmddHHmmss(endTime));
    }

    @Override
    public String toString() {
        // Shows only the recorded condition text.
        return "TransactionFilter{" + ", sbFilterRecord=" + sbFilterRecord + '}';
    }

    /**
     * Looks up each listed domain with SiteManager.findByMonitor, drops names without a match, and
     * copies the monitor's color and name into a DomainItem, keeping the list order.
     */
    public List<DomainItem> getDomainColorMapper() {
       return lDomainName
                .stream()
               .map(SiteManager::findByMonitor)
                .filter(Optional::isPresent)
                .map(op -> {
                    DomainItem domainItem = new DomainItem();
                    domainItem.setColor(((DomainMonitor) op.get()).color);
                    domainItem.setDomainName(((DomainMonitor) op.get()).domainName);
                    return domainItem;
                })
                .collect(Collectors.toList());
    }
}
