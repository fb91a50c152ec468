/*
 * Six fixed levels ordered by levelInt, where a higher number means more severe and OFF sits above
 * all at Integer.MAX_VALUE.
 */
package com.quavilix.seculogic.log;

public class Level {
	public static final Level OFF = new Level(Integer.MAX_VALUE, "OFF");
	public static final Level ERROR = new Level(40000, "ERROR");
	public static final Level WARN = new Level(30000, "WARN");
	public static final Level INFO = new Level(20000, "INFO");
	public static final Level DEBUG = new Level(10000, "DEBUG");
	public static final Level TRACE = new Level(5000, "TRACE");

	public final int levelInt;
	private final String levelStr;

	/**
	 * Private, so these six constants are the only instances.
	 */
	private Level(int levelInt, String levelStr) {
		this.levelInt = levelInt;
		this.levelStr = levelStr;
	}

	public int toInt() {
		return levelInt;
	}

	/**
	 * WARN.isGreaterOrEqual(INFO) is true because 30000 >= 20000, while TRACE against DEBUG is
	 * false.
	 */
	public boolean isGreaterOrEqual(Level r) {
		return levelInt >= r.levelInt;
	}

	/** The level named sArg, or defaultLevel when there is none. */
	public static Level toLevel(String sArg, Level defaultLevel) {
		for (Level l : new Level[] { OFF, ERROR, WARN, INFO, DEBUG, TRACE }) {
			// The match is exact and case-sensitive, so "info" or a null sArg falls through to
			// defaultLevel.
			if (l.levelStr.equals(sArg)) {
				return l;
			}
		}
		return defaultLevel;
	}

	public String toString() {
		return levelStr;
	}
}
