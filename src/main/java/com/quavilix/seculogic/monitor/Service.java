/*
 * Groups the DomainMonitors of one service under their domain names in a sorted concurrent map,
 * and renders the service as a grid row.
 */
package com.quavilix.seculogic.monitor;

import com.dallelor.format.xml.GridRowXML;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class Service {
	static Logger logger = Logger.getLogger(Service.class);

	public String siteName = "Undefined";
	public String serviceName = "Undefined";
	public int domainCnt;

	/**
	 * Keyed by domainName, so adding a monitor whose name is already present replaces the earlier
	 * one.
	 */
	Map<String, DomainMonitor> mDomainMonitor = new ConcurrentSkipListMap<String, DomainMonitor>();

	public Service(String siteName, String serviceName) {
		this.siteName = siteName;
		this.serviceName = serviceName;
	}

	public void addDomainMonitor(DomainMonitor dm) {
		mDomainMonitor.put(dm.domainName, dm);
	}

	public DomainMonitor getDomainMonitor(String domainName) {
		return mDomainMonitor.get(domainName);
	}

	/**
	 * Returns the live map rather than a copy; Site.getAllDomainMonitor merges these maps.
	 */
	public Map<String, DomainMonitor> getAllDomainMonitor() {
		return mDomainMonitor;
	}

	public void remove(DomainMonitor dm) {
		mDomainMonitor.remove(dm.domainName);
	}

	public DomainMonitor remove(String domainName) {
		return mDomainMonitor.remove(domainName);
	}

	/**
	 * Cells are the site, the service name twice, then the number of domains held.
	 */
	public GridRowXML toXML(int rowCnt) {
		return new GridRowXML().setId(rowCnt).addCell(siteName).addCell(serviceName).addCell(serviceName)
				.addCell(mDomainMonitor.size());
	}

	public GridRowXML toXML2(int rowCnt) {
		return new GridRowXML().setId(rowCnt).addCell(serviceName).addCell(mDomainMonitor.size());
	}

	public String getServiceName() {
		return serviceName;
	}

}
