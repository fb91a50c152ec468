package com.quavilix.common.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Epoch milliseconds at the start of the second, minute, hour or (local) day that holds a time.
 */
public enum TimeBucketUtils {
	INSTANCE;

	public long getSecondTimeBucket(long time) {
		return time - Math.floorMod(time, 1000L);
	}

	public long getMinuteTimeBucket(long time) {
		return time - Math.floorMod(time, 60_000L);
	}

	public long getHourTimeBucket(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli();
	}

	public long getDayTimeBucket(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
	}
}
