/*
 * Base type for request handlers created by ProcessorFactoryZ. setRequestValue copies the routing
 * names, request, response and writer into the protected fields, and process then reads them to
 * build the response. htGroupParam carries one group record's parameters, or null outside group
 * mode.
 */
package com.quavilix.seculogic.service;

import com.quavilix.seculogic.entity.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Processor {
	protected String groupName;
	protected String serverName;
	protected String protocolName;
	protected String menuId;
	protected User user = null;
	
	protected HttpServletRequest request ;
	protected HttpServletResponse response;
	protected PrintWriter writer ;


	public abstract void setRequestValue(
			String groupName, 
			String serverName, 
			String protocolName, 
			String menuId,
			HttpServletRequest request, 
			HttpServletResponse response, 
			Hashtable htGroupParam) throws IOException ; 
	

	public abstract void process()throws Exception ;

}
