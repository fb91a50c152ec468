/*
 * Sleeps without a checked exception; an interrupt ends the sleep early.
 */
package com.quavilix.common.util;

public class ThreadUtil {

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again after the catch cleared it.
			Thread.currentThread().interrupt();
		}
	}

	public static void sleep(int millis) {
		sleep((long) millis);
	}
}
