/*
 * Empty generic base with type parameters V and K and no members.
 */
package com.quavilix.common.util.json.obj;

public abstract class AbstractJsonObject<V, K> {
}
