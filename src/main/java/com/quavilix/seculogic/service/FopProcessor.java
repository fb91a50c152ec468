/*
 * Declares four abstract steps and holds no state; the request, response, names and group
 * parameters reach an implementation only through setRequestValue.
 */
package com.quavilix.seculogic.service;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A processor that renders its result (FopProcessorFactory loads one by name and calls it).
 */
public abstract class FopProcessor {

	public abstract void setRequestValue(
			String product,
			String groupName,
			String serverName,
			String protocolName,
			String menuId,
			HttpServletRequest request,
			HttpServletResponse response,
			Hashtable htGroupParam) throws IOException;

	/**
	 * init, process and render may throw any Exception, while setRequestValue declares only
	 * IOException.
	 */
	public abstract void init(ServletContext sc) throws Exception;

	public abstract void process() throws Exception;

	public abstract void render() throws Exception;
}
