/*
 * Servlet that hands every GET and POST request to a product processor from ProcessorFactoryZ,
 * choosing the product by the protocolName parameter. The processor gets the request and response
 * directly and writes the reply itself.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.seculogic.service.ProcessorFactoryZ;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceServlet extends HttpServlet {
	private static Log logger = LogFactory.getLog(ServiceServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("text/html;charset=UTF-8");
			String protocolName = request.getParameter("protocolName");

			// Only names that begin with "SysMon" go to the sysmon processor, and the request
			// attribute changeProductName is set to ORACLE first; a missing parameter or any other
			// name goes to the oracle processor.
			if (protocolName != null && protocolName.startsWith("SysMon")) {
				request.setAttribute("changeProductName", "ORACLE");
				ProcessorFactoryZ.getProcessor("com.quavilix.product.sysmon", request, response);
			} else {
				ProcessorFactoryZ.getProcessor("com.quavilix.product.oracle", request, response);
			}
		} catch (Exception e) {
			// Failures are logged at error level, and an error status is written to the
			// response when it is not yet committed.
			logger.error(".........Request[" + request.getParameter("protocolName") + "] ::: " + e, e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

	}
}
