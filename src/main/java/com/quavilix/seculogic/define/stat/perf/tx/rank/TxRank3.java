/*
 * Turns the terms aggregations of a search response into ranked lists. parseRank looks up eleven
 * aggregations by field name, and addRank copies each bucket's key and document count into a
 * TxRankCounter3 in that field's list. getTxRankCollection later picks one list by a numeric code.
 * Nothing is counted here; the counts come straight from the Elasticsearch buckets.
 */
package com.quavilix.seculogic.define.stat.perf.tx.rank;

import com.quavilix.common.util.IsoUtil;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxRank3 {
    private static final Logger logger = LoggerFactory.getLogger(TxRank3.class);

    public List<TxRankCounter3> lAentId = new ArrayList<>();
    public List<TxRankCounter3> lClientIp = new ArrayList<>();
    public List<TxRankCounter3> lMethod = new ArrayList<>();
    public List<TxRankCounter3> lApSid = new ArrayList<>();
    public List<TxRankCounter3> lUserSid = new ArrayList<>();
    public List<TxRankCounter3> lUserId = new ArrayList<>();
    public List<TxRankCounter3> lUri = new ArrayList<>();
    public List<TxRankCounter3> lUserAgent = new ArrayList<>();
    public List<TxRankCounter3> lCountry = new ArrayList<>();
    public List<TxRankCounter3> lBrowserName = new ArrayList<>();
    public List<TxRankCounter3> lOsName = new ArrayList<>();


    /**
     * Each call appends to the lists without clearing them, so parsing a second response adds its
     * buckets after the first response's buckets.
     */
    public void parseRank(Aggregations aggs) {
        addRank(aggs,"agent_id",lAentId);
        addRank(aggs,"client_ip",lClientIp);
        addRank(aggs,"method",lMethod);
        addRank(aggs,"ap_sid",lApSid);
        addRank(aggs,"user_sid",lUserSid);
        addRank(aggs,"user_id",lUserId);
        addRank(aggs,"uri",lUri);
        addRank(aggs,"user_agent",lUserAgent);
        addRank(aggs,"country",lCountry);
        addRank(aggs,"browser_name",lBrowserName);
        addRank(aggs,"os_name",lOsName);
    }

    private void addRank(Aggregations aggs, String key, List<TxRankCounter3> lRank) {
        // The aggregation under this name must be a string terms aggregation, or the cast in this
        // assignment fails; a name that is absent gives null and leaves the list untouched.
        ParsedStringTerms trems = aggs.get(key);
        if (trems == null)
            return;
        TxRankCounter3 txRankCounter3 = null;
        // Buckets are appended in the order the response lists them, so each list keeps the
        // response's bucket order.
        for (Terms.Bucket bucketX : trems.getBuckets()) {
            String bucketKey = bucketX.getKeyAsString();

            // country codes are shown as country names
            if(key.equals("country"))
                bucketKey = IsoUtil.getContryName(bucketKey);

            // getDocCount is the number of matching documents in the bucket, e.g. a bucket GET
            // with 120 documents becomes a counter named GET with count 120.
            txRankCounter3 =new TxRankCounter3(bucketKey,bucketX.getDocCount());
            lRank.add(txRankCounter3);
        }

    }

    /**
     * Codes 1 to 9 select the same attributes as TxRank's codes, 10 selects country and 11 selects
     * os name; any other code returns null.
     */
    public List<TxRankCounter3> getTxRankCollection(byte rankItem) {
        List<TxRankCounter3> lRank;
        switch (rankItem) {
            case 1:
                lRank = lAentId;
                break;
            case 2:
                lRank = lUri;
                break;
            case 3:
                lRank = lClientIp;
                break;
            case 4:
                lRank = lMethod;
                break;
            case 5:
                lRank = lApSid;
                break;
            case 6:
                lRank = lUserSid;
                break;
            case 7:
                lRank = lUserId;
                break;
            case 8:
                lRank = lBrowserName;
                break;
            case 9:
                lRank = lUserAgent;
                break;
            case 10:
                lRank = lCountry;
                break;
            case 11:
                lRank = lOsName;
                break;
            default:
                lRank = null;
        }
        return lRank;
    }
}
