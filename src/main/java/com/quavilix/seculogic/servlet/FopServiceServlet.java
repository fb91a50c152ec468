/*
 * Sends every GET or POST to FopProcessorFactory with the servlet context and the lowercased
 * product parameter, which defaults to "common". Any exception is logged with the protocolName
 * parameter and answered with status 500, unless the response is already committed.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.seculogic.service.FopProcessorFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FopServiceServlet extends HttpServlet {

	private static Log	S_logger	= LogFactory.getLog(FopServiceServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String product = null;
		try {
			product = request.getParameter("product");

			if(product == null) {
				product = "common";
			}

			// So "COMMON" reaches the factory as "common".
			product = product.toLowerCase();

			FopProcessorFactory.getProcessor(getServletContext(), product, request, response);


		} catch (Exception fle) {
			S_logger.error(".........Request[" + request.getParameter("protocolName") + "] ::: " + fle, fle);
			if(!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
