/*
 * Declares an empty class with no members or behaviour.
 */
package com.quavilix.seculogic.servlet;

public class PolicyRealTimeServiceServlet {
}
