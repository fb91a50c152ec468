/*
 * Four time granularities from minute to month, each with a numeric value rising from 1 to 4 and a
 * lowercase name.
 */
package com.quavilix.storage.define;

public enum TimePyramid {
	Minute(1, "minute"), Hour(2, "hour"), Day(3, "day"), Month(4, "month");

	private final int value;
	private final String name;

	TimePyramid(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
