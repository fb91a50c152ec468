/*
 * Checks the scheduled statistics jobs against the running server. One transaction raises the
 * visit counters of visit.example. The hourly job and then the daily job are run by hand, so each
 * reset is seen on its own. Indexes and documents are created directly in Elasticsearch, dated
 * relative to now, on both sides of each retention limit.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;
import com.quavilix.seculogic.scheduler.DayStatisticsJobs;
import com.quavilix.seculogic.scheduler.HourStatisticsJobs;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RetentionTest {

	/**
	 * The hourly job resets the hourly visit counter; the daily job resets the daily one and deletes
	 * what is older than elastic_*_retention_days (7 for tx indexes, 90 for domain metrics).
	 */
	@Test
	void dayJobDeletesExpiredDataAndTimersResetVisits() throws Exception {
		ServerFixture.sendTx("retsite", "visit.example", System.currentTimeMillis(), 100, true, Map.of("user_sid", "u1"));
		String prefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
		long now = System.currentTimeMillis(), day = 86400000L;
		// A tx index dated 10 days back lies past the 7-day limit, and one 2 days back lies inside
		// it.
		String oldTx = prefix + "_tx_" + TimeUtil.getDateTime(now - 10 * day, "yyyyMMdd");
		String newTx = prefix + "_tx_" + TimeUtil.getDateTime(now - 2 * day, "yyyyMMdd");
		// Both metric documents go into the one monthly index named for 100 days back. The daily
		// job must therefore delete by collect_time per document, dropping the 100-day one and
		// keeping the 80-day one.
		String metric = prefix + "_domain_metric_" + TimeUtil.getDateTime(now - 100 * day, "yyyyMM");
		ServerFixture.es("PUT", "/" + oldTx, "{}");
		ServerFixture.es("PUT", "/" + newTx, "{}");
		// refresh=true makes each document visible to searches at once.
		ServerFixture.es("PUT", "/" + metric + "/_doc/expired?refresh=true", "{\"collect_time\":" + (now - 100 * day) + "}");
		ServerFixture.es("PUT", "/" + metric + "/_doc/kept?refresh=true", "{\"collect_time\":" + (now - 80 * day) + "}");
		assertEquals("1.0 1.0", visits());

		// The jobs are called directly with a null argument instead of waiting for a scheduler.
		new HourStatisticsJobs().execute(null);
		assertEquals("0.0 1.0", visits());
		new DayStatisticsJobs().execute(null);
		assertEquals("0.0 0.0", visits());

		// es() returns the body whatever the status, so a deleted index shows up as an error body
		// rather than an exception.
		assertTrue(ServerFixture.es("/" + oldTx).contains("index_not_found_exception"));
		assertTrue(ServerFixture.es("/" + newTx).contains("\"" + newTx + "\""));
		assertTrue(ServerFixture.es("/" + metric + "/_doc/expired").contains("\"found\":false"));
		assertTrue(ServerFixture.es("/" + metric + "/_doc/kept").contains("\"found\":true"));
	}

	/**
	 * Takes the current performance snapshot of the domain and returns its hourly and daily visit
	 * values as floats, e.g. "1.0 1.0".
	 */
	static String visits() {
		float[] v = SiteManager.findByMonitor("visit.example").get().snapRealPerf(new TimeInfo()).values;
		return v[DomainStatColumnEnum.VISIT_USER_HOURLY.getColumnIndex()] + " " + v[DomainStatColumnEnum.VISIT_USER_DAILY.getColumnIndex()];
	}
}
