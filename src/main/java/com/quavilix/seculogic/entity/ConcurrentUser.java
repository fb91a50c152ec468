/*
 * Tracks one user id's activity. The constructor records the first hit with a count of 1, and each
 * hit call refreshes lastHitTime and adds one. isExpired checks the caller's current time against
 * lastHitTime plus Config.concurrentUserExpireTime. toString renders this state as text.
 */
package com.quavilix.seculogic.entity;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class ConcurrentUser {
    static Logger logger = Logger.getLogger(ConcurrentUser.class);

    private long lastHitTime = 0;
    private long hitCount = 0;
    private String uid = null;
    private long fristHitTime;

    public ConcurrentUser(String uid, long lastHitTime) {
        this.uid = uid;
        this.lastHitTime = lastHitTime;
        this.hitCount += 1;
        // Uses the wall clock rather than the lastHitTime argument, so the two values can differ.
        this.fristHitTime = System.currentTimeMillis();
    }

    public boolean isExpired(long curTime) {
        // An idle span exactly equal to the limit already counts as expired. For example, with a
        // limit of 60000 and lastHitTime 1000, curTime 61000 is expired.
        boolean r = (curTime - lastHitTime) >= Config.concurrentUserExpireTime ? true : false;
        return r;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ConcurrentUser hit(long lastHitTime) {
        this.lastHitTime = lastHitTime;
        hitCount += 1;
        return this;
    }

    public long getHitCount() {
        return hitCount;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        PrintWriter buffer = new PrintWriter(writer);
        buffer.print("quavilixSessionId :");
        buffer.println(this.uid);

        buffer.print("lastHitTime :");
        buffer.println(TimeUtil.getYYYYmmddHHmmss(this.lastHitTime));

        buffer.print("hitCount :");
        buffer.println(this.hitCount);

        buffer.println("expire critical limit : " + Config.concurrentUserExpireTime);

        return writer.toString();
    }
}
