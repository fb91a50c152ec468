/*
 * Declares a public class in this package that has no fields or methods.
 */
package com.quavilix.common.util;

public class UserAgentUtil {
}
