/*
 * Parses with Gson and reprints with indentation; malformed JSON throws Gson's JsonSyntaxException
 * instead of returning text.
 */
package com.quavilix.common.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonPaserUtil {

	/** The same JSON, pretty-printed. */
	public static String formatter(String json) {
		return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
	}
}
