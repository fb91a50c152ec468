/*
 * Counts how often each value of nine transaction attributes occurs. addTx takes one TxMap and
 * sends each attribute value into its own map, which links the value to a TxRankCounter.
 * getTxRankCollection hands one of those live maps to a caller by a numeric code, so a reader sees
 * counts that are still growing.
 */
package com.quavilix.seculogic.define.stat.perf.tx.rank;

import com.quavilix.seculogic.define.stat.perf.tx.TxMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class TxRank {
    Logger logger = Logger.getLogger(TxRank.class);

    /**
     * Each map links an attribute value to its counter; this class creates an entry the first time
     * a value appears and never removes entries.
     */
    public ConcurrentMap<String,TxRankCounter> mAgentId = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUri = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mClientIP = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mMethod = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mApSid = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUserSid = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUserId = new ConcurrentHashMap<>();;
    public ConcurrentMap<String,TxRankCounter> mBrowerName = new ConcurrentHashMap<>();
    public ConcurrentMap<String,TxRankCounter> mUserAgent = new ConcurrentHashMap<>();

    public void addTx(TxMap tx)
    {
        addCount(tx.agentId,mAgentId);
        addCount(tx.uri,mUri);
        addCount(tx.clientIp,mClientIP);
        addCount(tx.method,mMethod);
        addCount(tx.apSid,mApSid);
        addCount(tx.userSid,mUserSid);
        addCount(tx.userId,mUserId);
        addCount(tx.browserName,mBrowerName);
        addCount(tx.userAgent,mUserAgent);
    }

    /**
     * Codes 1 to 9 select the maps in the order addTx fills them, e.g. 3 returns mClientIP; any
     * other code returns null, so callers must check the result.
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
            case 8 :    mRankCollection = mBrowerName; break;
            case 9 :    mRankCollection = mUserAgent; break;
            default : mRankCollection = null;
        }
        return mRankCollection;
    }

    private void addCount(String key,ConcurrentMap<String,TxRankCounter> mTmp)
    {
        // A null value is not counted, because ConcurrentHashMap does not accept null keys.
        if(key == null)return;
        TxRankCounter txCounter = mTmp.get(key);
        if(txCounter==null)
        {
            txCounter = new TxRankCounter(key);
            mTmp.put(key,txCounter);
        }
        txCounter.addTx();
    }
}
