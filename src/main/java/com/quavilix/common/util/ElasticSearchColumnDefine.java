/*
 * Holds only the nested Type enum of column value kinds.
 */
package com.quavilix.common.util;

public class ElasticSearchColumnDefine {

	public enum Type {
		Float, Integer, Keyword, Long, Text
	}
}
