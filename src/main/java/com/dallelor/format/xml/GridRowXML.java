/*
 * Builds one grid row as XML text. Each add method renders a full <cell> element string and
 * appends it. toString wraps the cells, in the order added, in a <row> tag that carries the
 * escaped id and an optional selected flag. addCell either wraps its text in CDATA or
 * entity-escapes it, according to isCDData; addCellStyle and addCellImage always use CDATA.
 */
package com.dallelor.format.xml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class GridRowXML{
	
	protected Map<String, String> grid;
	protected List<String> cells;
	protected Object id;
	protected boolean selected     = false;
	protected boolean isCDData = false;
	
	/**
	 * The no-arg constructor turns CDATA on, overriding the field default of false.
	 */
	public GridRowXML() {
		grid = new HashMap<String, String>();
		cells = new ArrayList<String>();
		selected = false;
		isCDData = true;
	}
	
	public GridRowXML(boolean isCDData) {
		grid = new HashMap<String, String>();
		cells = new ArrayList<String>();
		selected = false;
		this.isCDData = isCDData;
	}
	
	public GridRowXML setId(Object id) {
		this.id = id;
		return this;
	}
	
	public int getCellCount(){
		return cells.size();
	}
	
	public String toString() {
		StringWriter writer = new StringWriter();
		PrintWriter buffer = new PrintWriter(writer);
		
		buffer.println("<row id=\""+escapeAttribute(id)+ "\" "+(selected ? "selected=\"true\"" : "")+">");

		for (String value : cells) {
			buffer.println(value);
		}
		
		buffer.println("</row>");
		return writer.toString();
	}
	
	public GridRowXML addCell(Object value) {
		return addCell(value, false);
	}	
	
	/**
	 * With isViewZero set, only the exact text "0" becomes an empty cell; "0.0" or "00" stay as
	 * they are.
	 */
	public GridRowXML addCell(Object value, boolean isViewZero) {

		// Null becomes "Unknown" before the zero check, so a null value is never blanked. NUL
		// characters are removed because XML 1.0 cannot hold them.
		String insert = 
				Optional
						.ofNullable(value)
						.map(ob->ob.toString().replace("\0", "")) //NullTrim 작업
						.orElseGet(()->"Unknown");	
		
		StringBuffer cell = new StringBuffer();
		
		// string 및 타입에 대해 검사해봐야 함
		cell.append("<cell>")
			.append(isCDData ? "<![CDATA[" : "")
			;
		String content = insert;
		if (isViewZero) {
			content = insert.equals("0") ? "" : insert;			
		}
		// Without CDATA the content is entity-escaped, so any markup in the value stays as text in
		// the XML.
		cell.append(isCDData ? escapeCData(content) : escapeAttribute(content));
		
		cell.append(isCDData ? "]]>" : "")
			.append("</cell>");	
		
		cells.add(cell.toString());
		
		return this;
	}
	
	public GridRowXML addCellStyle(Object value, String style) {
		StringBuffer cell = new StringBuffer();
		
		// string 및 타입에 대해 검사해봐야 함
		cell.append("<cell ")
			.append("style='"+escapeAttribute(style)+"'")
			.append("><![CDATA[")
			.append(escapeCData(value))
			.append("]]></cell>")
			;
		cells.add(cell.toString());

		return this;
	}
	
	public GridRowXML addCellImage(Object value, String src) {
		StringBuffer cell = new StringBuffer();
		
		// string 및 타입에 대해 검사해봐야 함
		cell.append("<cell ")
		.append("image='"+escapeAttribute(src)+"'")
		.append("><![CDATA[")
		.append(escapeCData(value))
		.append("]]></cell>")
		;
		cells.add(cell.toString());
		
		return this;
	}
	
	public void setSelected(boolean b){
		this.selected = b;
	}
	
	/**
	 * Splits any ]]> across two sections: a]]>b becomes a]]]]><![CDATA[>b, which a parser reads
	 * back as a]]>b.
	 */
	private static String escapeCData(Object value) {
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * The & is replaced first so that the entities added by the later replacements are not escaped
	 * again; a<b becomes a&lt;b, not a&amp;lt;b.
	 */
	private static String escapeAttribute(Object value) {
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
