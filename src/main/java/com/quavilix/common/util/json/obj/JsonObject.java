/*
 * Generic JSON object type that passes its type parameters to AbstractJsonObject in reversed
 * order.
 */
package com.quavilix.common.util.json.obj;

public class JsonObject<K, V> extends AbstractJsonObject<V, K> {
	public JsonObject() {
		super();
	}
}
