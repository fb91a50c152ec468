package com.dallelor.xml2excel;

import org.w3c.dom.Element;

/**
 * A header &lt;column&gt;: its text is the name and its sort attribute the grid sort type ("str", "int",
 * "date" or "na").
 */
public class ExcelColumn {

	private String name;
	private String sort;

	public ExcelColumn(Element column) {
		this.name = column.getTextContent().trim();
		// A column without a sort attribute is not sortable in the grid, which the grid calls "na".
		this.sort = column.hasAttribute("sort") ? column.getAttribute("sort") : "na";
	}

	public String getName() {
		return name;
	}

	public String getSort() {
		return sort;
	}
}
