/*
 * The two metric sources, realtime and statistics, with no behaviour attached.
 */
package com.quavilix.seculogic.define.metric;

public enum RealOrStat {
	REALTIME,
	STATISTICS,
}
