/*
 * Serves every GET and POST by passing the request and response to ProcessorFactoryZ.getProcessor
 * with the package prefix "com.quavilix.seculogic". Any exception is logged with the request's
 * protocolName parameter. A 500 is sent only if the response has not yet been committed.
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

@SuppressWarnings("serial")
public class CommonServiceServlet extends HttpServlet {

	private static Log logger = LogFactory.getLog(CommonServiceServlet.class);
	
	@Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // Sets a default content type first. A processor can still change it, as the health
            // check in RealCommonProcessor does with text/plain.
            response.setContentType("text/html;charset=UTF-8");
            ProcessorFactoryZ.getProcessor("com.quavilix.seculogic",request,response);
        }catch(Exception e) {
        	logger.error(".........Request[" + request.getParameter("protocolName") + "] ::: " + e, e);
        	// sendError on a committed response throws IllegalStateException, so a processor that
        	// has already flushed output keeps its partial body.
        	if (!response.isCommitted()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        }
    }
    
}
