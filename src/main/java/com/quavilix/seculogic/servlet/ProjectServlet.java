/*
 * Splits the protocolName parameter at its first dot into a processor prefix and a protocol
 * suffix, reads productName and projectName, then closes the response writer without writing
 * anything. The parsed values are held in locals that shadow the same-named fields, so the fields
 * are never set.
 */
package com.quavilix.seculogic.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectServlet extends HttpServlet {

	String				productName 	= null;
	String				processorName	= null;
	String				protocolName	= null;
	String				pName			= null;
	String				projectName		= null;

	private static Log S_logger = LogFactory.getLog(ProjectServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String productName = null, processorName = null, protocolName = null, pName = null, projectName = null;
		try {
			response.setContentType("text/html;charset=UTF-8");

			if(pName == null) {
				pName = request.getParameter("protocolName");
			}

			// Without protocolName this throws NullPointerException, which is logged at debug
			// level. "proc.login" gives processor "proc" and protocol "login". No dot, or a dot at
			// position 0, returns early, and every path still closes the writer in finally.
			int pos = pName.indexOf(".");

			if(pos < 1) {
				return;
			}

			productName		= request.getParameter("productName");
			processorName	= pName.substring(0, pos);
			protocolName	= pName.substring(pos+1);
			projectName 	= request.getParameter("projectName");

			if(productName == null || projectName == null) {
				return;
			}
		} catch (Exception fle) {
			S_logger.debug(".........Request[" + request.getParameter("protocolName") + "] ::: " + fle);
			fle.printStackTrace();
		}finally {
			try {
				response.getWriter().close();
				pName			= null;
				processorName	= null;
				protocolName	= null;
			} catch (Exception fee) {}
		}
	}
}
