/*
 * Counts how often each value of eight Tx attributes occurs, keeping one map per attribute that
 * links each value to its counter. addTx takes in one transaction. getTxRankCollection picks a map
 * by numeric code, and getTxRankCollectionSize uses it to report how many distinct values that map
 * holds.
 */
package com.quavilix.seculogic.define.stat.perf.tx.rank;

import com.quavilix.seculogic.define.stat.perf.tx.Tx;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class TxRankDomain {
    Logger logger = Logger.getLogger(TxRankDomain.class);

    public ConcurrentMap<String,TxRankCounter> mAgentId = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUri = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mClientIP = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mMethod = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mApSid = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUserSid = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUserId = new ConcurrentHashMap<>();;
    public ConcurrentMap<String,TxRankCounter> mUserAgent = new ConcurrentHashMap<>();

    public void get(Tx tx)
    {

    }
    public void addTx(Tx tx)
    {
        // agentId, uri, clientIp and method are counted without a null check, so they must be
        // non-null, since ConcurrentHashMap rejects null keys with a NullPointerException; the
        // other four attributes are skipped when null.
        addCount(tx.agentId,mAgentId);
        addCount(tx.uri,mUri);
        addCount(tx.clientIp,mClientIP);
        addCount(tx.method,mMethod);
        if(tx.apSid != null)
            addCount(tx.apSid,mApSid);
        if(tx.userSid != null )
            addCount(tx.userSid,mUserSid);
        if(tx.userId != null )
            addCount(tx.userId,mUserId);
        if(tx.userAgent != null )
            addCount(tx.userAgent,mUserAgent);
    }

    /**
     * Returns the number of distinct values seen, e.g. three different client IPs under code 3
     * give 3; an unknown code gives 0 instead of null.
     */
    public int getTxRankCollectionSize(byte rankItem)
    {
        ConcurrentMap<String,TxRankCounter> mRankCollection = getTxRankCollection(rankItem);
        if(mRankCollection == null)return 0;
        return mRankCollection.size();
    }

    /**
     * Codes 1 to 7 and 9 match TxRank's codes; 8 has no map here and, like any other code, returns
     * null.
     */
    public ConcurrentMap<String,TxRankCounter> getTxRankCollection(byte rankItem)
    {
        ConcurrentMap<String,TxRankCounter> mRankCollection;
        switch (rankItem)
        {
            case 1 :    mRankCollection = mAgentId; break;
            case 2 :    mRankCollection = mUri; break;
            case 3 :    mRankCollection = mClientIP; break;
            case 4 :    mRankCollection = mMethod; break;
            case 5 :    mRankCollection = mApSid; break;
            case 6 :    mRankCollection = mUserSid; break;
            case 7 :    mRankCollection = mUserId; break;
            case 9 :    mRankCollection = mUserAgent; break;
            default : mRankCollection = null;
        }
        return mRankCollection;
    }

    private void addCount(String key,ConcurrentMap<String,TxRankCounter> mTmp)
    {
        // A counter is put into the map first and then raised by addTx, so each counter created
        // here holds 1 after its first call.
        TxRankCounter txCounter = mTmp.get(key);
        if(txCounter==null)
        {
            txCounter = new TxRankCounter(key);
            mTmp.put(key,txCounter);
        }
        txCounter.addTx();
    }



}
