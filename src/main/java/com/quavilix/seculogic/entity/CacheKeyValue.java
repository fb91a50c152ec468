package com.quavilix.seculogic.entity;

/**
 * A cached result: getValue() is the job name and getKey() the cache key.
 */
public class CacheKeyValue {
	private final String jobName;
	private final String key;

	public CacheKeyValue(String jobName, String key) {
		this.jobName = jobName;
		this.key = key;
	}

	public String getValue() {
		return jobName;
	}

	public String getKey() {
		return key;
	}
}
