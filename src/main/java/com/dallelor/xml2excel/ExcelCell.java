package com.dallelor.xml2excel;

import org.w3c.dom.Element;

public class ExcelCell {

	private String value;

	/**
	 * The value is the cell text as is (CDATA included, not trimmed); an empty cell gives "".
	 */
	public ExcelCell(Element cell) {
		this.value = cell.getTextContent();
	}

	public String getValue() {
		return value;
	}
}
