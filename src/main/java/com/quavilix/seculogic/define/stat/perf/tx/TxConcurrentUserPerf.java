/*
 * Tracks recently seen identifiers per kind, keyed by id, each with a ConcurrentUser that records
 * its hit time. addTx hits the maps for one Tx at its end time, and removeExpireData drops expired
 * entries from four of the maps. The two visit maps are emptied only by the hourly and daily
 * timers, so their sizes count distinct user sessions since the last reset.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.entity.ConcurrentUser;
import com.quavilix.seculogic.entity.TimeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * User concurrent performance
 * User ID, Session ID, remote IP
 */
public class TxConcurrentUserPerf {

    static Logger logger = Logger.getLogger(TxConcurrentUserPerf.class);

    public Map<String, ConcurrentUser> mApSession = new ConcurrentHashMap<>();
    public Map<String, ConcurrentUser> mUserSession = new ConcurrentHashMap<>();
    public Map<String, ConcurrentUser> mRemoteIp = new ConcurrentHashMap<>();
    public Map<String, ConcurrentUser> mUserId = new ConcurrentHashMap<>();

    public Map<String, ConcurrentUser> mVisitUserHourly = new ConcurrentHashMap<>();
    public Map<String, ConcurrentUser> mVisitUserDaily = new ConcurrentHashMap<>();

    public void addTx(Tx tx) {

        hit(mApSession, tx.apSid, tx.getEndTime()); //concurrent session
        hit(mUserId, tx.userId, tx.getEndTime());

        // Transactions that carry a new user session id are left out of the session and visit
        // maps.
        if (!tx.isNewUserSid) {
            hit(mUserSession, tx.userSid, tx.getEndTime());
            hit(mVisitUserHourly, tx.userSid, tx.getEndTime());
            hit(mVisitUserDaily, tx.userSid, tx.getEndTime());
        }

        hit(mRemoteIp, tx.clientIp, tx.getEndTime());

    }

    private void hit(Map<String, ConcurrentUser> mUser, String id, long callTime) {
        // Null ids and the literal "Unknown" are never counted.
        if (id == null || id.equals("Unknown")) {
            return;
        }
        ConcurrentUser cu = mUser.get(id);
        if (cu == null) {
            cu = new ConcurrentUser(id, callTime);
            mUser.put(id,cu);
        } else {
            cu.hit(callTime);
        }
    }

    public void removeExpireData(TimeInfo ti) {
        long time = ti.currTime;
        mUserId.values().removeIf((concurrentUser) -> concurrentUser.isExpired(time));
        mApSession.values().removeIf((concurrentUser) -> concurrentUser.isExpired(time));
        mUserSession.values().removeIf((concurrentUser) -> concurrentUser.isExpired(time));
        mRemoteIp.values().removeIf((concurrentUser) -> concurrentUser.isExpired(time));
    }

    /**
     * The map is replaced rather than cleared, so the hourly visit count restarts at 0.
     */
    public void executeTimerHourly(TimeInfo ti) { mVisitUserHourly = new ConcurrentHashMap<>(); }

    public void executeTimerDaily(TimeInfo ti) { mVisitUserDaily = new ConcurrentHashMap<>(); }

}
