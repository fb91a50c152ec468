/*
 * Shared protected name, product and time fields for subclasses; time is kept as text.
 */
package com.quavilix.seculogic.log;

public class BaseLogging {
	protected String name;
	protected String product;
	protected String time;
}
