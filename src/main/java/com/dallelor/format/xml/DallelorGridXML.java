/*
 * Assembles a grid XML document as one string. The map holds the declaration, the opening and
 * closing root tags and an optional "userdata" fragment. toString writes the declaration, then the
 * start tag, then each row's own toString in the order the rows were added, then the userdata if
 * it is set, and finally the end tag.
 */
package com.dallelor.format.xml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DallelorGridXML {
	
	protected Map<String, String> grid = null;
	protected List<GridRowXML> rows = null;
		
	public DallelorGridXML() {
		grid = new HashMap<String, String>();
		rows = new ArrayList<GridRowXML>();
		grid.put("format", "<?xml version='1.0' encoding='UTF-8' ?>");
		grid.put("start", "<rows>");
		grid.put("end", "</rows>");
	}
	
	@Override
	public String toString() {
		StringWriter writer = new StringWriter();				
		PrintWriter buffer = new PrintWriter(writer);
		buffer.println(grid.get("format"));
		buffer.println(grid.get("start"));
		
		for (GridRowXML value : rows) {
			buffer.print(value);
		}
		
		if (Objects.nonNull(grid.get("userdata")) ) {
			buffer.println(grid.get("userdata"));
		}
				
		buffer.println(grid.get("end"));
		
		
		return writer.toString();
	}
	
	/**
	 * The value is stored and later written verbatim, so a "start" or "end" key here replaces the
	 * root tags.
	 */
	public void put(String key, String value) {
		grid.put(key, value);
	}
	
	public void addRow(GridRowXML cell) {
		rows.add(cell);
	}
	public int getRowCnt() {
		return rows.size();
	}
}
