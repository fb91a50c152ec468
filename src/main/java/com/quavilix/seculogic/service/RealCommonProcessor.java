/*
 * Answers monitoring requests, picked by protocolName, for the processor framework.
 * setRequestValue must run first: it fills the inherited routing fields, request, response, writer
 * and session user, and stores the upper-cased "product" parameter. process then dispatches on
 * protocolName. The health check answers before any login check, while the heap report needs a
 * session user and writes two comma-separated lines. Only the non-health path closes the writer.
 */
package com.quavilix.seculogic.service;

import com.quavilix.seculogic.entity.User;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RealCommonProcessor extends Processor {
	
	private static final Logger logger = Logger.getLogger(RealCommonProcessor.class);

	String product = null;

	@Override
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId,
			HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam) throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;

		this.request = request;
		this.response = response;

		this.writer = this.response.getWriter();
		this.product = request.getParameter("product");
		// A missing "product" parameter stays null instead of throwing; any other value is
		// upper-cased, so "abc" becomes "ABC".
		this.product = product == null ? null : product.toUpperCase();
		// getSession() with no argument creates a session if none exists. The user is null unless
		// "sessionAccount" was stored earlier.
		this.user = (User) request.getSession().getAttribute("sessionAccount");

		return;
	}

	@Override
	public void process() throws Exception {
		//시스템 모니터링 체크용
		if("getHealthInfo".equals(protocolName)) {
			// Runs before the user check, so no login is needed. This path only flushes the writer
			// and never closes it.
			getHealthInfo();
			return;
		}
		
		if (user == null) {
			// With no session user nothing is written, and the caller gets an empty body.
			return;
		}

		try {
			if ("getServerHeapMemoryInfo".equals(protocolName)) {
				getServerHeapMemoryInfo();
			} 
			else {
				this.writer.println("not found RealCommonProcessor : " + protocolName);
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the caller never sees them.
			logger.error(e, e);
		}finally {
			this.writer.close();
		}
	}
	
	private void getHealthInfo() {
		response.setContentType("text/plain;charset=utf-8");
		writer.print("OK");
		writer.flush();
	}
	
	/**
	 * Each line has nine fields: "Server", metric name, "128:128:128", "desc", "0", "0", start
	 * time in ms, "0" and a value in MB. Integer division truncates, so 268435456 bytes gives 256.
	 */
	private void getServerHeapMemoryInfo() {
		StringBuffer sb = new StringBuffer();
		long startTm = System.currentTimeMillis();
		sb.append("Server");
		sb.append(",");
		sb.append("HeapUsed");
		sb.append(",");
		sb.append("128:128:128");
		sb.append(",");
		sb.append("desc");
		sb.append(",");
		sb.append("0");
		sb.append(",");
		sb.append("0");
		sb.append(",");
		
		// totalMemory is the heap the JVM holds now, not its configured maximum.
		long maxHeapSize = Runtime.getRuntime().totalMemory();
		long usedHeapSize = maxHeapSize - Runtime.getRuntime().freeMemory();

		sb.append(startTm);
		sb.append(",");
		sb.append("0");
		sb.append(",");
		sb.append(usedHeapSize/1024L/1024L);
		this.writer.println(sb.toString());
		
		sb = new StringBuffer();
		sb.append("Server");
		sb.append(",");
		sb.append("HeapTotal");
		sb.append(",");
		sb.append("128:128:128");
		sb.append(",");
		sb.append("desc");
		sb.append(",");
		sb.append("0");
		sb.append(",");
		sb.append("0");
		sb.append(",");

		sb.append(startTm);
		sb.append(",");
		sb.append("0");
		sb.append(",");
		sb.append(maxHeapSize/1024L/1024L);
		this.writer.println(sb.toString());
		writer.flush();
	}	
}
