package com.quavilix.common.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reads fields of an Elasticsearch _source map; numbers come back as Integer or Long.
 */
public class EsUtil {

	/** A list, such as an AI policy's domain_name, comes back comma-separated. */
	public static String getString(Map<String, Object> source, String key) {
		Object v = source.get(key);
		if (v instanceof List) return ((List<?>) v).stream().map(String::valueOf).collect(Collectors.joining(","));
		return v == null ? null : v.toString();
	}

	public static int getInt(Map<String, Object> source, String key) {
		Object v = source.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public static long getLong(Map<String, Object> source, String key) {
		Object v = source.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public static float getFloat(Map<String, Object> source, String key) {
		Object v = source.get(key);
		return v instanceof Number ? ((Number) v).floatValue() : 0;
	}

	public static boolean getBooleanFromString(Map<String, Object> source, String key) {
		return "true".equals(String.valueOf(source.get(key)));
	}

	@SuppressWarnings("rawtypes")
	public static List getList(Map<String, Object> source, String key) {
		return (List) source.get(key);
	}
}
