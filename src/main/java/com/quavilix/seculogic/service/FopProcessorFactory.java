/*
 * Looks up a FopProcessor class from the pName parameter and runs it on the current request,
 * calling setRequestValue, init, process and render in that order. The class name is built as
 * com.elevizer.<product>.service.<processorName>, so product selects the package. It returns null
 * when pName is missing or malformed; otherwise it returns the created instance, or null when
 * creation failed.
 */
package com.quavilix.seculogic.service;

import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FopProcessorFactory  {
	
	static Logger logger = Logger.getLogger(FopProcessorFactory.class);
	
	public static FopProcessor getProcessor(
			ServletContext sc,
			String product,
			HttpServletRequest request,
			HttpServletResponse response
			) throws Exception
	{
		String processorName = null;
		String protocolName = null;
		String groupName	= null;
		String serverName	= null;	
		String pName	= null;
		
		try {
				pName 		= request.getParameter("pName");
				if (pName == null) pName = request.getParameter("protocolName");
				if(request.getParameter("group") != null && !request.getParameter("group").equals("null"))	{
					// For GET requests the group value is decoded again: its ISO-8859-1 bytes are
					// read as EUC-KR.
					if( request.getMethod().equals("GET") )	groupName	= new String(request.getParameter("group").getBytes("8859_1"), "euc-kr");
					else													groupName	= request.getParameter("group");
				}
		} catch (Exception e) { logger.error(e.getMessage(), e); }
		serverName	= request.getParameter("serverName");

		if (pName == null) return null;
		int pos = pName.indexOf(".");
		// pos < 1 rejects both a missing dot and a leading dot; "ChartProcessor.draw" gives
		// processor ChartProcessor and protocol draw.
		if(pos < 1) return null;
		processorName = pName.substring(0, pos);
		protocolName = pName.substring(pos+1);

		
		FopProcessor processor = null;
		
		try {
			try {		
				processor = (FopProcessor)(Class.forName("com.elevizer."+product+".service." + processorName).newInstance());
				processor.setRequestValue( product, groupName, serverName, protocolName, "", request, response, null);  
				processor.init ( sc ) ;
				processor.process();	

				processor.render();
					
			} catch (Exception e) {
				// Failures here are printed and swallowed, so the caller receives whatever
				// processor had been created.
				e.printStackTrace();
			}
		} catch (Exception e) {
			logger.info("Not found Processor Class : "+processorName+" [" + e.getMessage() + "]");
			PrintWriter writer = response.getWriter();
			writer.println(e.getMessage() + "Load Error!!! : Check Processor Name - " + pName);		
		} 
		return processor;
	}
	
}
