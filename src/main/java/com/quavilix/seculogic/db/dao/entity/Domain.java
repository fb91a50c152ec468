/*
 * Holds one domain's site, service and name plus its display state, and turns it into a grid row.
 * Each of its two row builders emits the same fixed cell order. A grid that reads the row depends
 * on that order, so cells must not be reordered independently.
 */
package com.quavilix.seculogic.db.dao.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.TimeUtil;
import com.google.common.base.Strings;

import org.apache.log4j.Logger;

public class Domain {

	static Logger logger = Logger.getLogger(Domain.class);

	public int no;

	public String siteName = null;
	
	public String serviceName = null;

	public String domainName = null;

	/**
	 * The value -1 means no hit time is set, and both row builders then show "Stop" instead of a
	 * formatted timestamp.
	 */
	public long lastHitTime = -1;

	public String color = null;
	
	public int agentCnt = 0;
	
	public String description = null;

	public String getDomainName() {
		return domainName;
	}

	/**
	 * For example, rowCnt 3 with lastHitTime -1 gives id 3 and cells false, 3, the domain name,
	 * "Stop", color, color, agentCnt, and the description, with null shown as empty.
	 */
	public GridRowXML toXML(int rowCnt) {
		
		return new GridRowXML()
				.setId(rowCnt)
				.addCell(false)
				.addCell(rowCnt)
				.addCell(domainName)
				.addCell((lastHitTime==-1) ? "Stop" : TimeUtil.getYYYYmmddHHmmss(lastHitTime))
				.addCell(color)
				.addCell(color)
				.addCell(agentCnt)
				.addCell(Strings.nullToEmpty(description));
	}

	/**
	 * Builds exactly the same cells as toXML, with index used as both the row id and the number
	 * cell.
	 */
	public GridRowXML toDomain(int index) {
		
		return new GridRowXML()
				.setId(index)
				.addCell(false)
				.addCell(index)
				.addCell(domainName)
				.addCell((lastHitTime==-1) ? "Stop" : TimeUtil.getYYYYmmddHHmmss(lastHitTime))
				.addCell(color)
				.addCell(color)
				.addCell(agentCnt)
				.addCell(Strings.nullToEmpty(description));
	}
}
