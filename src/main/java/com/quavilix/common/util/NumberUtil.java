/*
 * Boxes primitives and compares them with the wrapper compareTo methods, with a flag that reverses
 * the order.
 */
package com.quavilix.common.util;

public class NumberUtil {
	
	public static Integer intToValue(int data) {
		return Integer.valueOf(data);
	}

	public static int floatCompare(float f1, float f2, boolean isDesc) {

		Float cf1 = Float.valueOf(f1);
		Float cf2 = Float.valueOf(f2);

		// isDesc swaps the operands, so floatCompare(1f, 2f, true) is positive and 2 sorts first;
		// Float.compareTo puts NaN above every value and -0.0 below 0.0.
		if (isDesc) {
			return cf2.compareTo(cf1);
		} else {
			return cf1.compareTo(cf2);
		}
	}

	public static int intCompare(int i1, int i2, boolean isDesc) {

		Integer ci1 = Integer.valueOf(i1);
		Integer ci2 = Integer.valueOf(i2);

		if (isDesc) {
			return ci2.compareTo(ci1);
		} else {
			return ci1.compareTo(ci2);
		}
	}
	
	public static int longCompare(long l1, long l2, boolean isDesc) {

		Long ci1 = Long.valueOf(l1);
		Long ci2 = Long.valueOf(l2);

		if (isDesc) {
			return ci2.compareTo(ci1);
		} else {
			return ci1.compareTo(ci2);
		}
	}
}
