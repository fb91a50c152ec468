/*
 * Static Elasticsearch query helpers. Each method asks the filter to build a SearchRequest and
 * returns an empty or freshly built result when the filter yields null. Otherwise it runs the
 * search through ElasticSearchClient and hands the hits or aggregations to a result wrapper. Two
 * methods page through results with a one-minute scroll, feeding hits into an accumulator until
 * the filter's txLimit is passed or a page comes back empty, and then clear the scroll. Exceptions
 * are caught and logged, so callers get an empty map, null, zero or a partly filled wrapper
 * instead of an error.
 */
package com.quavilix.seculogic.manager.layer;

import com.quavilix.common.util.JsonPaserUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.define.filter.TxAiDetectionFilter;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.DomainStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.TxMap;
import com.quavilix.seculogic.define.stat.perf.tx.TxMapPerf2;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsSearchManager {
    private static final Logger logger = LoggerFactory.getLogger(EsSearchManager.class);

    /**
     * Runs one search without a scroll (null is passed for it) and groups the hits of that single
     * response by domain name, so only the first response's hits are ever seen. On any throwable
     * the empty map is returned.
     */
    public static Map<String, List<TxMap>> getTxRaw(TxFilter filter) {
        try {
            SearchRequest searchRequest = filter.getEsSearchRequest(null);
            if (searchRequest == null) {
                return Collections.emptyMap();
            }
            SearchResponse search = ElasticSearchClient.getHttpClient().search(searchRequest, RequestOptions.DEFAULT);
            logger.info("search total count = {}, Time Range {} ~ {} ", search.getHits().getTotalHits().value, TimeUtil.getYYYYmmddHHmmss(filter.startTime), TimeUtil.getYYYYmmddHHmmss(filter.endTime));
            // Each hit goes through the full mapping, and groupingBy makes one key per distinct
            // domain name; hits for domains a, a, b give {a: two items, b: one item}.
            return Arrays.stream(search.getHits().getHits()).map(rs -> {
                return TxMap.mapToTxMap(rs);
            }).collect(Collectors.groupingBy(m -> m.getDomainName()));
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
        }
        return Collections.emptyMap();
    }

    /**
     * Returns the raw aggregations, or null when the filter builds no request or the search
     * throws, so callers must handle null.
     */
    public static Aggregations getAiDetectionIds(TxAiDetectionFilter filter) {
        try {
            SearchRequest searchRequest = filter.getEsSearchRequest();
            if (searchRequest == null) {
                return null;
            }
            SearchResponse search = ElasticSearchClient.search(searchRequest);
            return search.getAggregations();
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
        }
        return null;
    }

    /**
     * The wrapper is created before the request is built, so even a skipped or failed search
     * returns a wrapper bound to the filter; the finally block logs elapsed time on success and
     * failure alike.
     */
    public static TxStatWrapper3 getTxScatter2(TxFilter filter) {
        long sTime = System.currentTimeMillis();
        TxStatWrapper3 wrapper = new TxStatWrapper3(filter);
        SearchRequest searchRequest = filter.getEsTxMapSearchRequest();
        if (searchRequest == null) {
            return wrapper;
        }
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            SearchHit[] searchHits = searchRes.getHits().getHits();
            // Only the aggregations are parsed; the hit array read above is not passed on.
            wrapper.parseTx(searchRes.getAggregations());
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
        } finally {
            logger.info("TxScatter2 Search Time = " + (System.currentTimeMillis() - sTime) + "ms");
        }
        return wrapper;
    }

    /**
     * Scrolls through matching hits, maps each to the simple form and adds it to a TxMapPerf2
     * accumulator, then flattens the accumulator into one list stored under the key "result".
     */
    public static Map<String, List<TxMapY2>> getTxScatter(TxFilter filter) {
        // The one-minute keep-alive is renewed by each scroll request, so each page must be
        // handled within that time.
        Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1L));
        SearchRequest searchRequest = filter.getEsSearchRequest(scroll);
        if (searchRequest == null) {
            return Collections.emptyMap();
        }
        // Declared outside the try so the catch block can still release the server-side scroll
        // context.
        String scrollId = null;
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            scrollId = searchRes.getScrollId();
            SearchHit[] searchHits = searchRes.getHits().getHits();
            long searchSum = 0;

            TxMapPerf2 dot = new TxMapPerf2();
            // page through the scroll until no hits remain or the limit is exceeded
            do {
                Optional.ofNullable(searchHits).ifPresent(hit -> {
                    // The stream is lazy, so the limit test runs for each element just before that
                    // element's add; any count change made by add already applies to the next
                    // element of the same page.
                    Arrays.stream(hit).map(data -> TxMap.mapToTxMapSimple(data)).filter(tx -> dot.getReadTxCount() < filter.txLimit).forEach(tx -> dot.add(tx, filter));
                });
                // The loop leaves early only when the read count is strictly above txLimit;
                // otherwise the next page is fetched.
                if (dot.getReadTxCount() > filter.txLimit) {
                    logger.info("{} =>", searchSum);
                    break;
                }
                // Each scroll call may hand back a new scroll id, so the latest one is kept for
                // the next call and for clearing.
                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchRes = ElasticSearchClient.scroll(scrollRequest);
                scrollId = searchRes.getScrollId();
                searchSum += searchRes.getHits().getTotalHits().value;
                searchHits = searchRes.getHits().getHits();


            } while (searchHits != null && searchHits.length > 0);

            // Clearing frees the scroll context on the cluster instead of waiting for the
            // keep-alive to lapse; it runs after both the early break and the empty-page exit.
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ClearScrollResponse clearScrollResponse = ElasticSearchClient.clearScroll(clearScrollRequest);
            boolean succeeded = clearScrollResponse.isSucceeded();
            logger.info("clearScrollResponse Info {} ,result = {} ,limit ={}", succeeded, dot.getReadTxCount(), filter.txLimit);
            logger.info("restful Info {}", JsonPaserUtil.formatter(searchRequest.source().toString()));
            logger.info("search Info {}", searchRequest);
            Map<String, List<TxMapY2>> rs = new HashMap<>();
            // Takes every value of each htTx table inside every mTxMapX value and collects them
            // into one flat list.
            rs.put("result", dot.mTxMapX.values().stream().flatMap(x -> x.htTx.values().stream()).collect(Collectors.toList()));
            return rs;
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
            // On failure the scroll is cleared through EsEventSearchManager and the empty map is
            // returned, not partial results.
            EsEventSearchManager.clearScrollQuietly(scrollId);
        }
        return Collections.emptyMap();
    }

    /**
     * Same scroll loop as getTxScatter, but it feeds a TxStatWrapper. filter.isSimple picks the
     * simple mapping with addTxSimple, otherwise the full mapping with addTx. The wrapper is
     * returned even after an exception and then holds whatever was added before the failure.
     */
    public static TxStatWrapper getTxAnalysis(TxFilter filter) {
        TxStatWrapper txStatWrapper = new TxStatWrapper(filter);
        Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1L));
        SearchRequest searchRequest = filter.getEsSearchRequest(scroll);
        if (searchRequest == null) {
            return txStatWrapper;
        }
        String scrollId = null;
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            scrollId = searchRes.getScrollId();
            SearchHit[] searchHits = searchRes.getHits().getHits();
            long searchSum = 0;
            do {
                if (filter.isSimple) {
                    Optional.ofNullable(searchHits).ifPresent(hit -> {
                        Arrays.stream(hit).map(data -> TxMap.mapToTxMapSimple(data)).filter(tx -> txStatWrapper.txCount < filter.txLimit).forEach(tx -> txStatWrapper.addTxSimple(tx));
                    });
                } else {
                    Optional.ofNullable(searchHits).ifPresent(hit -> {
                        Arrays.stream(hit).map(data -> TxMap.mapToTxMap(data)).filter(tx -> txStatWrapper.txCount < filter.txLimit).forEach(tx -> txStatWrapper.addTx(tx));
                    });
                }
                // The wrapper's txCount field is the running count for both the per-element cap
                // and this exit.
                if (txStatWrapper.txCount > filter.txLimit) {
                    logger.info("{} =>", searchSum);
                    break;
                }
                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchRes = ElasticSearchClient.scroll(scrollRequest);
                scrollId = searchRes.getScrollId();
                searchSum += searchRes.getHits().getTotalHits().value;
                searchHits = searchRes.getHits().getHits();


            } while (searchHits != null && searchHits.length > 0);

            // The clear result is read but has no effect on what is returned.
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ClearScrollResponse clearScrollResponse = ElasticSearchClient.clearScroll(clearScrollRequest);
            boolean succeeded = clearScrollResponse.isSucceeded();
        } catch (Throwable e) {
            logger.error("Search Exception  ", e);
            EsEventSearchManager.clearScrollQuietly(scrollId);
        }
        return txStatWrapper;
    }

    /**
     * Aggregation search parsed by parseDomainMetric; like getTxScatter2 it always returns the
     * wrapper and logs elapsed time in finally.
     */
    public static DomainStatWrapper getDomainMetric(TxFilter filter) {
        long sTime = System.currentTimeMillis();
        DomainStatWrapper wrapper = new DomainStatWrapper(filter);
        SearchRequest searchRequest = filter.getEsDomainMetricSearchRequest();
        if (searchRequest == null) {
            return wrapper;
        }
        try {
            SearchResponse searchRes = ElasticSearchClient.search(searchRequest);
            SearchHit[] searchHits = searchRes.getHits().getHits();
            wrapper.parseDomainMetric(searchRes.getAggregations());
        } catch (Throwable e) {
            logger.error("{}", e);
        } finally {
            logger.info("getDomainMetric Search Time = " + (System.currentTimeMillis() - sTime) + "ms");
        }
        return wrapper;
    }

    /**
     * Runs the request from getEsTxAllDomainMinStat and parses its aggregations with false as the
     * second argument, logging the total hit count and time range first.
     */
    public static TxStatWrapper3 getDomainMinMetricCount(TxFilter filter) {
        TxStatWrapper3 wrapper = new TxStatWrapper3(filter);
        SearchRequest searchRequest = filter.getEsTxAllDomainMinStat();
        if (searchRequest == null) {
            return wrapper;
        }
        try {
            SearchResponse search = ElasticSearchClient.search(searchRequest);
            logger.info("search total count = {}, Time Range {} ~ {} ", search.getHits().getTotalHits().value, TimeUtil.getYYYYmmddHHmmss(filter.startTime), TimeUtil.getYYYYmmddHHmmss(filter.endTime));
            wrapper.parseTxMetric(search.getAggregations(), false);
        } catch (Throwable e) {
            logger.error("{}", e);
        }
        return wrapper;
    }

    /**
     * Returns only the total hit count, not documents. It gives 0 both when no request is built
     * and when the search fails, so a zero cannot be told apart from a real empty match.
     */
    public static long getDomainStatMinCount(TxFilter filter) {
        SearchRequest searchRequest = filter.getEsDomainMinCount();
        if (searchRequest == null) {
            return 0;
        }
        try {
            SearchResponse search = ElasticSearchClient.search(searchRequest);
            logger.info("search total count = {}, Time Range {} ~ {} ", search.getHits().getTotalHits().value, TimeUtil.getYYYYmmddHHmmss(filter.startTime), TimeUtil.getYYYYmmddHHmmss(filter.endTime));
            logger.info("restful Info {}", JsonPaserUtil.formatter(searchRequest.source().toString()));
            return search.getHits().getTotalHits().value;
        } catch (Throwable e) {
            logger.error("{}", e);
        }
        return 0;
    }

    /**
     * Same request and parsing as getDomainMinMetricCount, but without the count and time-range
     * logging.
     */
    public static TxStatWrapper3 getDomainMinMetricAllDomains(TxFilter filter) {
        TxStatWrapper3 wrapper = new TxStatWrapper3(filter);
        SearchRequest searchRequest = filter.getEsTxAllDomainMinStat();
        if (searchRequest == null) {
            return wrapper;
        }
        try {
            SearchResponse search = ElasticSearchClient.search(searchRequest);
            wrapper.parseTxMetric(search.getAggregations(), false);
        } catch (Throwable e) {
            logger.error("{}", e);
        }
        return wrapper;
    }
}
