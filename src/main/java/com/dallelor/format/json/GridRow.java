package com.dallelor.format.json;

import com.quavilix.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GridRow{
	protected int id     = 0;
	protected String style = "";
	protected boolean selected = false;
	protected ArrayList<Object> data = new ArrayList<Object>();
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	/**
	 * A null value is kept as a null cell, so every later cell stays under its own column.
	 */
	public void addCell(Object value) {
		data.add(value);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Unlike addCell, a cell is always added, even as an empty map when both the value and the
	 * style are missing.
	 */
	public void addCellWithStyle(Object value, String style) {
		
		Map<String, Object> cell = new HashMap<String, Object>();
		// string 및 타입에 대해 검사해봐야 함
		if(value != null) {
			cell.put("value",value );			
		}
		if(!StringUtil.isEmpty(style)) {
			cell.put("style", style);			
		}
		data.add(cell);
	}
	
	
}
