/*
 * Resolves a Processor subclass from request parameters and runs it, in one of two modes. Without
 * groupParam, pName (or protocolName) of the form Processor.protocol names a single class under
 * the given package prefix, which is created, given the request and run. With groupParam, each
 * '|'-separated record names its own processor and may switch the package by product, and all
 * records write into one shared response. A login attempt is logged before dispatch and request
 * logging runs after it; an exception escaping dispatch ends processing and writes a plain-text
 * error.
 */
package com.quavilix.seculogic.service;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.log.SecurityLogger;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

public class ProcessorFactoryZ {
	
	static Logger logger = Logger.getLogger(ProcessorFactoryZ.class);
	
	public static Processor getProcessor(
			String productPackagePrefix,
			HttpServletRequest request,
			HttpServletResponse response
			) throws Exception
	{
		String processorName = null;
		String protocolName = null;
		String groupName	= null;
		String serverName	= null;	
		String pName	= null;
		String menuId 	= null;
		
		String groupParam	= null;
		
		String encoding = request.getHeader("user-agent");
		String productPackagePrefix0 = productPackagePrefix;
		String chartProduct = null;
		String fromDashboard = null;
		
			groupParam = request.getParameter("groupParam");
			pName 		= request.getParameter("pName");
			if (pName == null) pName = request.getParameter("protocolName");
			menuId	= request.getParameter("menuId");
			groupName	= request.getParameter("group");	
			serverName	= request.getParameter("serverName");
		
		// With neither parameter there is nothing to dispatch, so null is returned.
		if (pName == null && groupParam == null) return null;
		if (groupParam == null) {
			// Splits at the first dot: "EventProcessor.getCurrentEventListXml" gives processor
			// EventProcessor and protocol getCurrentEventListXml; pos < 1 covers both no dot and a
			// leading dot.
			int pos = pName.indexOf(".");		
			if(pos < 1) return null;
			processorName = pName.substring(0, pos);
			protocolName = pName.substring(pos+1);
		}

		
		Processor processor = null;
		
		// Only whether fromDashboard is present matters; its value is never compared.
		fromDashboard = request.getParameter("fromDashboard");
		
		String rec = null;
		try {
			// Runs before the processor, so a login attempt is recorded while the session has no
			// account yet; in group mode processorName and protocolName are still null at this
			// point.
			setLoginTaskLogging(productPackagePrefix,processorName,protocolName,request); 
			if (groupParam == null) {
				// 일반적인 ServiceHandler 호출 처리
				try {		
					processor = (Processor)(Class.forName( productPackagePrefix + ".service." + processorName).newInstance());
					processor.setRequestValue( groupName, serverName, protocolName, menuId, request, response, null);  
					processor.process();	
				} catch (Exception e) {
					logger.error(e, e);
				}
			}
			else {
				// 그룹파라메터를 사용하는 ServiceHandler 호출 처리
				Hashtable htGroupParam = null;
				String product = request.getParameter("product");
				// Each processor closes its writer when it is done. The records share one response,
				// so they get a writer whose close only flushes, and every record's output is sent.
				PrintWriter groupWriter = new PrintWriter(response.getWriter()) { public void close() { flush(); } };
				HttpServletResponse groupResponse = new HttpServletResponseWrapper(response) { public PrintWriter getWriter() { return groupWriter; } };
	
				// Records are split by '|', parameters by ',', and key from value by '='; for
				// example
				// "protocolName=EventProcessor.getCurrentEventListXml,product=oracle|protocolName=...".
				// StringTokenizer skips empty tokens.
				StringTokenizer st1 = new StringTokenizer(groupParam, "|");
				while(st1.hasMoreElements())	{
					rec = (String)st1.nextElement();	// 한개의 메시지를 가져온다.
					StringTokenizer st2 = new StringTokenizer(rec, ",");
					htGroupParam = new Hashtable();
					while(st2.hasMoreElements())	{
						String param = st2.nextToken();
						StringTokenizer st3 = new StringTokenizer(param, "=");
						// Tokens are taken in pairs, so "a=b=c" stores a=b and drops the unpaired
						// c; keys with no value, or with the value "null", are left out.
						while(st3.hasMoreElements()) {
							String key = st3.nextToken();
							String value = null;
							if(st3.hasMoreElements())	{
								value = st3.nextToken();
							}
							// value가 null이거나 string "null"인 경우 hashtable에 추가하지 않는다.
							if(value != null && !value.equals("null"))
								htGroupParam.put(key, value);
						}
					}
					
					// A record without protocolName, or one with no dot, throws here; the outer
					// catch writes the error and the remaining records are skipped, while earlier
					// records' output stays in the response.
					pName = (String)htGroupParam.get("protocolName");
					int pos = pName.indexOf(".");
					processorName = pName.substring(0, pos);
					protocolName = pName.substring(pos+1);
					String productHostName = null;
					chartProduct = (String)htGroupParam.get("product");
					
					// The package prefix changes only when fromDashboard is present and product is
					// neither null nor sysmon; product oracle, for example, picks
					// com.quavilix.product.oracle. A product not listed leaves
					// productPackagePrefix0 unchanged, so it keeps the value set for the previous
					// record.
					if (chartProduct == null) {
						productPackagePrefix0 = productPackagePrefix;
					}
					else if (chartProduct.equals("sysmon")) {
							productPackagePrefix0 = productPackagePrefix;
					} else {
						if (fromDashboard == null) {
							productPackagePrefix0 = productPackagePrefix;
						} else {
							if (chartProduct.equals("j2ee")) {
								productPackagePrefix0 = "com.quavilix.product.j2ee";
							}
							else if (chartProduct.equals("oracle")) {
								productPackagePrefix0 = "com.quavilix.product.oracle";
							}
							else if (chartProduct.equals("tibero")) {
								productPackagePrefix0 = "com.quavilix.product.tibero";
							}
							else if (chartProduct.equals("altibase")) {
								productPackagePrefix0 = "com.quavilix.altibase";
							}
							else if (chartProduct.equals("dashboard")) {
								productPackagePrefix0 = "com.quavilix.product.dashboard";
							}
							else if (chartProduct.equals("mysql")) {
								productPackagePrefix0 = "com.quavilix.product.mysql";
							}
							else if (chartProduct.equals("cubrid")) {
								productPackagePrefix0 = "com.quavilix.product.cubrid";
							}
							else if (chartProduct.equals("sqlserver")) {
								productPackagePrefix0 = "com.quavilix.product.sqlserver";
							}
						}
					}
						processor = (Processor)(Class.forName( productPackagePrefix0 + ".service." + processorName).newInstance());			
						// Each record gets its own htGroupParam but shares the same groupName,
						// serverName, menuId and wrapped response.
						processor.setRequestValue( groupName, serverName, protocolName, menuId, request, groupResponse, htGroupParam);  
						processor.process();
				}
			}
			
			// In group mode this logs the last record's prefix and names; it is skipped when
			// dispatch throws.
			setRequestLogging(productPackagePrefix0,request,groupName,serverName,processorName,protocolName);
		} catch (Exception e) {
			logger.info(" Not found Processor Class : "+productPackagePrefix0+".service." +
					processorName+" [" + e.getMessage() + "]");
			e.printStackTrace();
			// Reports the failure as plain text that includes the exception message and
			// processorName.
			response.setContentType("text/plain; charset=UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println(e.getMessage() + "Not found Processor Class : " + processorName+" [" + e.getMessage() + "]");
		} 
		return processor;
	}


	public static void setRequestLogging(String productPackagePrefix,HttpServletRequest request,
			String groupName,String serverName,String processorName, String protocolName){
		Object object = null;
		try {
			object = (Object)request.getSession().getAttribute("sessionAccount");		
		} catch (Exception e) {
			return;
		}
		//사용자 정보를 하나도 가져오지 못한 경우에는 로그를 남기지 않는다.
		if (object == null) return;
		String product = "";
		// The product label comes from how the prefix ends: com.quavilix.product.oracle gives
		// ORACLE, while endings with no branch, such as mysql or dashboard, leave it empty.
		if( productPackagePrefix.endsWith("j2ee")) product = "J2EE";
		else if( productPackagePrefix.endsWith("seculogic")) product = "COMMON";
		else if( productPackagePrefix.endsWith("oracle")) product = "ORACLE";
		else if( productPackagePrefix.endsWith("tibero")) product = "TIBERO";
		else if( productPackagePrefix.endsWith("cubrid")) product = "CUBRID";
		else if( productPackagePrefix.endsWith("altibase")) product = "ALTIBASE";
		else if( productPackagePrefix.endsWith("sysmon")) product = "SYSMON";
		try {
			String time = TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SS");
			String accountIP = request.getRemoteAddr();
			String accountID = "Unknown";
			if(object instanceof User) accountID = ((User)object).getId();
			StringBuffer param = new StringBuffer();
			// A blank serverName becomes "Unknown", and the account ID stays "Unknown" unless the
			// session object is a User.
			String covServerName = (StringUtil.isEmpty(serverName))? "Unknown":serverName;
			param.append("processorName=").append(processorName).append(".").append(protocolName);
			String actionURL = request.getRequestURL().toString()+"?"+param;
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // End setRequestLogging
	
	/**
	 * 인증로그 (로그인시도)
	 * @param productPackagePrefix
	 * @param processorName
	 * @param protocolName
	 * @param request
	 */
	private static void setLoginTaskLogging(String productPackagePrefix, String processorName,
			String protocolName,HttpServletRequest request) {
		
		// Only login and login_v3 on AccountProcessor under a prefix ending in seculogic qualify;
		// the record is written only when the session has no account and an id parameter is
		// present.
		if(StringUtil.isEmpty(productPackagePrefix) ||
				StringUtil.isEmpty(processorName) ||
				StringUtil.isEmpty(protocolName)) return;
		if(productPackagePrefix.endsWith("seculogic") &&
				processorName.equals("AccountProcessor") && (
						protocolName.equals("login") || protocolName.equals("login_v3"))) {

			Object object = null;
			try {
				object = (Object)request.getSession().getAttribute("sessionAccount");		
				if(object != null) return;
			} catch (Exception e) {
				object = null;
			}
			if(object == null) {
				String accountID = request.getParameter("id");
				String accountIP = request.getRemoteAddr();
				if(StringUtil.isEmpty(accountID)) return;
				String time = TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SS");
				StringBuffer param = new StringBuffer();
				param.append("processorName=").append(processorName).append(".").append(protocolName);
				String URL = request.getRequestURL().toString()+"?"+param;
				// Fields in order: kind 0 for login, product COMMON, time, id, client IP, two
				// "Unknown" placeholders, action Login, result Try, then the request URL; Gson
				// serialises the list as a JSON array.
				ArrayList<Object> resultLogging = new ArrayList<>();
				resultLogging.add(0);	// 0- Common Login Logging
				resultLogging.add("COMMON");
				resultLogging.add(time);
				resultLogging.add(accountID);
				resultLogging.add(accountIP);
				resultLogging.add("Unknown");
				resultLogging.add("Unknown");
				resultLogging.add("Login");
				resultLogging.add("Try");
				resultLogging.add(URL);

				Gson json = new Gson();

				SecurityLogger.writeJson(json.toJson(resultLogging));
			}
		}
	}
	
	
}
