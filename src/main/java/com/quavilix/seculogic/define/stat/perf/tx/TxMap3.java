/*
 * Public counters with no behaviour: a long x position, an int y position, totals of calls,
 * successes, failures, detections and preventions, and an end time.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import org.apache.log4j.Logger;

public class TxMap3 {
	static Logger logger = Logger.getLogger(TxMap3.class);
	public long txXpos = 0l;
	public int txYPos = 0;
	public int txCount = 0;
	public int cntSuccess = 0;
	public int cntFail = 0;
	
	public int cntDetection = 0;
	public int cntPrevention = 0;
	
	public long endTime;
}
