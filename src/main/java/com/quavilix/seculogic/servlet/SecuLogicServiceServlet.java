/*
 * Sends every GET or POST to ProcessorFactoryZ under the seculogic package name after setting an
 * HTML UTF-8 content type. On failure it logs the protocolName parameter with the exception. It
 * sends status 500 only while the response is uncommitted, since a committed response can no
 * longer change its status.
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

/**
 * SecuLogicServiceServlet Class
 *
 * 원격서비스 요청에 대한 Servlet
 *
 *
 */
public class SecuLogicServiceServlet extends HttpServlet {

	private static Log	S_logger	= LogFactory.getLog(SecuLogicServiceServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("text/html;charset=UTF-8");

			ProcessorFactoryZ.getProcessor("com.quavilix.seculogic", request, response);
		} catch (Exception fle) {
			S_logger.error(".........Request[" + request.getParameter("protocolName") + "] ::: " + fle, fle);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
