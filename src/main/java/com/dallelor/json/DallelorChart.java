/*
 * Holds an integer id and a map of named series; adding an existing key replaces its value.
 */
package com.dallelor.json;

import java.util.HashMap;
import java.util.Map;

public class DallelorChart {
	
	protected int id = 0;
	protected Map<String, Object> chartMap = new HashMap<String, Object>();
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void addSeries(String key, Object value) {
		chartMap.put(key, value);
	}
	
	
}
