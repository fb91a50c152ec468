/*
 * Reads os.name and os.version into static fields at class load, turns the version into a float
 * and answers platform checks by substring search on the name.
 */
package com.quavilix.common.util;

public class OsChecker {

	public static String OS_NAME = System.getProperty("os.name");

	public static String OS_VERSION = System.getProperty("os.version");

	/**
	 * Static fields initialise in textual order, so this must stay below OS_VERSION or
	 * makeVersionNumber would receive null.
	 */
	public static float VERSION_NUMBER = makeVersionNumber(OS_VERSION);

	/**
	 * Keeps digits, allows a point only after a digit and stops at a second point, skipping other
	 * characters: "3.10.0-957" gives "3.10", parsed as 3.1; no digits leaves an empty buffer that
	 * Float.parseFloat rejects.
	 */
	public static float makeVersionNumber(String versionString) {
		char[] chars = versionString.toCharArray();

		StringBuffer buffer = new StringBuffer();
		boolean hasPoint = false;
		boolean stop = false;

		for (int i = 0; i < chars.length && ! stop; i++) {
			char c = chars[i];

			switch (c) {
				case '1': case '2': case '3': case '4': case '5':
				case '6': case '7': case '8': case '9': case '0':
				buffer.append(c);
				break;

				case '.':
				if (buffer.length() != 0) {
					if (hasPoint) {
						stop = true;
					}
					else {
						buffer.append(c);
						hasPoint = true;
					}
				}
				break;

			}
		}

		return Float.parseFloat(buffer.toString());
	}

	public static String getOsName() {
		return OS_NAME;
	}

	public static String getOsFullVersion() {
		return OS_VERSION;
	}

	/**
	 * Each check upper-cases the name and looks for the letters anywhere in it, so "Windows 10"
	 * matches "WIN" whatever its case.
	 */
	public static boolean isLinux() {
		return OS_NAME.toUpperCase().indexOf("LIN") >= 0;
	}

	public static boolean isAix() {
		return OS_NAME.toUpperCase().indexOf("AIX") >= 0;
	}

	public static boolean isHp() {
		return OS_NAME.toUpperCase().indexOf("HP") >= 0;
	}

	public static boolean isSun() {
		return OS_NAME.toUpperCase().indexOf("SUN") >= 0;
	}

	public static boolean isWindows() {
		return OS_NAME.toUpperCase().indexOf("WIN") >= 0;
	}
}
