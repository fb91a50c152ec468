/*
 * Handles site, server and product-instance requests for a logged-in user by dispatching
 * protocolName to one handler. setRequestValue fills in the request, the response writer and the
 * session user first. process then returns at once, with no output, when the user is absent. Any
 * Throwable from a handler is logged rather than propagated, and the writer is closed once
 * dispatch ends.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.entity.User;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class IgCommonProcessor extends Processor {

	static Logger logger = Logger.getLogger(IgCommonProcessor.class);
	
	private Object productInstanceInfo;
	
	
	public IgCommonProcessor() {
		
	}

	public void setRequestValue(
			String groupName,
			String serverName,
			String protocolName,
			String menuId,
			HttpServletRequest request,
			HttpServletResponse response,
			Hashtable htGroupParam) throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = response.getWriter();
		// sessionAccount holds the logged-in User; without it, process writes nothing.
		this.user = (User)request.getSession().getAttribute("sessionAccount");
	}
	
	

	public void process() throws Exception {
		if (this.user == null) return;
		try {
			// Names not listed here produce no output, though the writer is still closed.
			if ("getSiteList".equals(protocolName)) {
				getSiteList();
			} else if ("getServerList".equals(protocolName)) {
				getServerList();
			} else if ("deleteSiteList".equals(protocolName)) {
				deleteSite();
			} else if ("deleteServerList".equals(protocolName)) {
				deleteServer();
			} else if ("updateSite".equals(protocolName)) {
				updateSite();
			} else if("getProductInstanceInfo".equals(protocolName)) {
				getProductInstanceInfo();
			}
			
		} catch(Throwable e) {
			logger.error(e, e);
		} finally {
			// Closing finishes this processor's output; in group mode ProcessorFactoryZ passes a
			// writer whose close only flushes, so later records can still write.
			writer.close();
		}
	}

	
	private void  deleteSite() {
		String siteCode = request.getParameter("siteName");
		
		
	}


	
	private void deleteServer() {
		String siteCode = request.getParameter("siteName");
		String hostName = request.getParameter("hostName");
		
		
	}
	
	
	private void updateSite() {
		
		
		String siteCode = request.getParameter("selectedSiteCode");
		
		String siteName = request.getParameter("siteName");
		
	}	
	
	
	private void getServerList() {
		DallelorGridXML xml = new DallelorGridXML();
		
		
	}

	public void getSiteList() throws Exception {
		DallelorGridXML xml = new DallelorGridXML();
		
		
		
	}
	
	public void getProductInstanceInfo() {
		String productCode  = request.getParameter("productCode");
		DallelorGridXML xml = new DallelorGridXML();
		response.setContentType("text/xml;charset=utf-8");
		writer.println(xml.toString());
	}
		
	
}
