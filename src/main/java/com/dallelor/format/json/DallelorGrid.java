/*
 * Collects grid rows in a list, kept in the order added.
 */
package com.dallelor.format.json;

import java.util.ArrayList;

public class DallelorGrid {
	protected ArrayList<GridRow> rows =new ArrayList<GridRow>();
	
	public void addGridRow(GridRow rows) {
		this.rows.add(rows);
	}

}
