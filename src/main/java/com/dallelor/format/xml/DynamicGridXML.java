/*
 * Grid document whose root tag can carry an escaped parent attribute; the no-arg form matches the
 * base exactly.
 */
package com.dallelor.format.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class  DynamicGridXML extends DallelorGridXML {
	
	
	public DynamicGridXML() {
		super();
	}
	
	/**
	 * The implicit super() has already filled both collections, and they are replaced here; for
	 * example, parent 7 yields <rows parent="7">.
	 */
	public DynamicGridXML(String parent) {
		grid = new HashMap<String, String>();
		rows = new ArrayList<GridRowXML>();
		grid.put("format", "<?xml version='1.0' encoding='UTF-8' ?>");
		grid.put("start", "<rows parent=\""+escapeAttribute(parent)+"\">");
		grid.put("end", "</rows>");
		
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
