/*
 * Tracks how often and how recently one user id was used. The constructor counts as the first hit,
 * hit() refreshes the last-hit time and returns this for chaining, and isExpired measures idleness
 * from the last hit against Config.userIdCacheExpireTime.
 */
package com.quavilix.seculogic.entity;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class UserIdCache
{
	static Logger logger = Logger.getLogger(UserIdCache.class);

	private long lastHitTime = 0;
	private long hitCount = 0;
	private String userId = null;
	private long fristHitTime;

	public UserIdCache(String userId)
	{
		this.userId = userId;
		lastHitTime = System.currentTimeMillis();
		hitCount ++;

		fristHitTime = System.currentTimeMillis();
	}

	/**
	 * curTime must be in milliseconds, like System.currentTimeMillis. The bound is inclusive: with
	 * a limit of 60000 and a last hit at 1000, a curTime of 61000 counts as expired.
	 */
	public boolean isExpired(long curTime)
	{
		boolean r = (curTime - lastHitTime >= Config.userIdCacheExpireTime);
		return r;
	}

	public UserIdCache hit()
	{
		this.lastHitTime = System.currentTimeMillis();
		hitCount ++;
		return this;
	}

	public long getHitCount()
	{
		return hitCount;
	}

	public String getUserId()
	{
		return userId;
	}

	@Override
	public String toString()
	{
		StringWriter writer = new StringWriter();
		PrintWriter buffer = new PrintWriter(writer);

		buffer.print("quavilixSessionId :");
		buffer.println(userId);

		buffer.print("lastHitTime :");
		buffer.println(TimeUtil.getYYYYmmddHHmmss(lastHitTime));

		buffer.print("hitCount :");
		buffer.println(hitCount);

		buffer.println("expire critical limit : " + Config.userIdCacheExpireTime);

		return writer.toString();
	}
}
