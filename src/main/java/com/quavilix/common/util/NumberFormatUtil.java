/*
 * Formats numbers as grouped decimal strings through one private DecimalFormat builder, and
 * converts byte and millisecond counts; integral overloads use no fraction digits, float and
 * double ones default to 2.
 */
package com.quavilix.common.util;

import java.text.DecimalFormat;

public class NumberFormatUtil {

	public static String formatDecimal(short value) {
		return formatDecimal((double)value, true, 0);
	}	
	
	public static String formatDecimal(int value) {
		return formatDecimal((double)value, true, 0);
	}

	public static String formatDecimal(long value) {
		return formatDecimal((double)value, true, 0);
	}

	public static String formatDecimal(float value, int pos) {
		return formatDecimal((double)value, true, pos);
	}

	public static String formatDecimal(double value, int pos) {
		return formatDecimal((double)value, true, pos);
	}

	public static String formatDecimal(float value) {
		return formatDecimal((double)value, true, 2);
	}

	public static String formatDecimal(double value) {
		return formatDecimal((double)value, true, 2);
	}

	/**
	 * Divides as double, so the fraction is kept: 1500 gives 1.5. Zero or negative
	 * input gives 0.
	 */
	public static double milisecTosec(long inMilisec) {
		if (inMilisec > 0)
			return (inMilisec / 1000.0);
		else
			return 0;

	}

	/**
	 * With Cnt true and inF 2 the pattern is "#,###,##0.00", so 1234.5 becomes "1,234.50"; with
	 * inF 0 no point is added and DecimalFormat rounds half-even, so 2.5 gives "2".
	 */
	private static String formatDecimal(double value, boolean Cnt, int inF) {
		String format;
		if (Cnt) {
			format = "#,###,##0";
		} else {
			format = "##";
		}
		if (inF > 0) {
			format += ".";
			for (int i = 0; i < inF; i++) {
				format += "0";
			}
		}
		DecimalFormat df = new DecimalFormat(format);
		return df.format(value);
	}
	
	
	public static double btyeTomb(long inByte) {
		// The first division is integer division, so whole kilobytes are kept before dividing by
		// 1024.0: 1,572,864 gives 1536, then 1.5, then rounding to two decimals.
		double result = (inByte / 1024 / 1024.0);
		return (Math.round(result * 100) / 100.0);
	}
	
	
	public static double btyeTomb(double inByte) {
		double result = (inByte / 1024 / 1024);
		return (Math.round(result * 100) / 100.0);
	}
	
	/**
	 * Math.round rounds to the nearest whole KB, so 1535 gives 1.
	 */
	public static long btyeTokb(long inByte) {
		double result = (inByte / 1024.0);
		return Math.round(result);
	}
}
