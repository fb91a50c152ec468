/*
 * Holds one block of configuration text, an optional description plus item lines, and splices it
 * into a list of configuration lines, either appended at the end or inserted in order from a given
 * index.
 */
package com.quavilix.seculogic.config.update;

import java.util.ArrayList;

public class UpdateConfigItem {
	public String desc = null;
	public String findKey = null;
	public String afterKey = null;
	public ArrayList alConfigItemLine = new ArrayList();;
	
	public UpdateConfigItem(String findKey, String afterKey, String desc ){
		this.findKey = findKey;
		this.afterKey = afterKey;
		this.desc = desc;
	}
	
	public void addConfigItemLine(String configItemLine){
		alConfigItemLine.add(configItemLine);
	}
	
	/**
	 * With appendPos 3, the description goes to index 3 and the first item line to 4, so the block
	 * keeps its order; -1 appends everything at the end instead.
	 */
	public void addConfig(ArrayList alConfigLine, int appendPos){
		String tmpItemLine = null;
		int pos = appendPos;
		int i = 0;
		if( desc!=null ){
			if( appendPos==-1 )
				alConfigLine.add("\n" + desc);
			else{
				alConfigLine.add(pos++, "\n" + desc);
			}
		}
		for( i=0; i<alConfigItemLine.size(); i++ ){
			tmpItemLine = (String)alConfigItemLine.get(i);
			
			if( appendPos==-1 )
				alConfigLine.add(tmpItemLine);
			else
				alConfigLine.add(pos++, tmpItemLine);
		}
	}
}
