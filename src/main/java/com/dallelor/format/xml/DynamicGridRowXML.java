/*
 * Renders a row the same way as GridRowXML but adds xmlkids="1" and call="1" to the row tag. Cells
 * come from the inherited add methods, and the CDATA choice is passed through to the parent.
 */
package com.dallelor.format.xml;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DynamicGridRowXML extends GridRowXML {
	public DynamicGridRowXML() {
		super();
	}

	public DynamicGridRowXML(boolean isCDData) {
		super(isCDData);
	}

	public String toString() {
		StringWriter writer = new StringWriter();
		PrintWriter buffer = new PrintWriter(writer);
		
		// The id is escaped, so an id of a&b is written as a&amp;b.
		buffer.println("<row id=\""+escapeAttribute(id)+ "\" "+(selected ? "selected=\"true\"" : "")+" xmlkids=\"1\" call=\"1\">");

		for (String value : cells) {
			buffer.println(value);
		}
		
		buffer.println("</row>");
		return writer.toString();
	}
	
	private static String escapeAttribute(Object value) {
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
