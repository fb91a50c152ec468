/*
 * Handles a POST that carries percent-encoded grid XML in grid_xml. Empty CDATA cells get a space,
 * the text is decoded as UTF-8, and PDFWriter.generate receives it together with the response.
 */
package com.dallelor.xml2pdf;

import com.quavilix.common.util.Util;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFGenerator extends HttpServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		String xml = req.getParameter("grid_xml");
		
		// Put a space into empty CDATA cells before decoding
		if (xml.indexOf("CDATA%5B%5D%5D%3E%3C%2Fcell") > -1) {
			xml = Util.replace(xml, "CDATA%5B%5D%5D%3E%3C%2Fcell","CDATA%5B%20%5D%5D%3E%3C%2Fcell");
		}
		
		// URLDecoder also turns every + into a space.
		xml = URLDecoder.decode(xml,"UTF-8");
		
		new PDFWriter().generate(xml,resp);
	}
}
