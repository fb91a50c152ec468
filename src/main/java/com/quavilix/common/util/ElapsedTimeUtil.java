/*
 * Measures the span between start() and end() with System.nanoTime, and keeps wall-clock
 * millisecond stamps of both calls for getStartTime and getEndTime.
 */
package com.quavilix.common.util;

import java.util.concurrent.TimeUnit;

public class ElapsedTimeUtil {

	long start = 0;
	long end = 0;

	protected long stTime = 0L;
	protected long edTime = 0L;
	
	public void start() {
		start = System.nanoTime();
		stTime = System.currentTimeMillis();
	}

	public void end() {
		end = System.nanoTime();
		edTime = System.currentTimeMillis();
	}

	public String getElapsTime() {
		// The long overload formats without fraction digits, so a 1234 ms span reads "1,234ms".
		return NumberFormatUtil.formatDecimal(TimeUnit.NANOSECONDS.toMillis(end - start))+"ms";
	}
	
	public long delta() {
		return TimeUnit.NANOSECONDS.toMillis(end - start);
	}
	
	/**
	 * Returns 0 unless both start() and end() have stored positive readings.
	 */
	public long deltaNano() {
		if(start>0&&end>0)
			return TimeUnit.NANOSECONDS.toNanos(end - start);
		else
			return 0;
	}
	
	public long getStartTime() {
		return stTime;
	}
	
	public long getEndTime() {
		return edTime;
	}
	
}
