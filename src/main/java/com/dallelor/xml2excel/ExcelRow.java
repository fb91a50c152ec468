/*
 * Holds one grid row's cells; ExcelXmlParser fills the array in document order.
 */
package com.dallelor.xml2excel;

public class ExcelRow {

	private ExcelCell[] cells;

	public ExcelRow(ExcelCell[] cells) {
		this.cells = cells;
	}

	public ExcelCell[] getCells() {
		return cells;
	}
}
