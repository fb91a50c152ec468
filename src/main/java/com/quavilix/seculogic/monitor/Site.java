/*
 * Holds the services of one site by service name and finds or creates the Service that a
 * DomainMonitor belongs to.
 */
package com.quavilix.seculogic.monitor;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class Site {
	
	static Logger logger = Logger.getLogger(Site.class);
	
	public String siteName = null;
	private Map<String, Service> mService = new ConcurrentSkipListMap<String, Service>();

	public Site(String siteName) {
		this.siteName = siteName;
	}

	public void addService(Service service) {
		mService.put(service.serviceName, service);
	}
	
	/**
	 * Finds the service by the Tx's service name, or creates it, stores it and inserts it through
	 * ServiceDAO; the put comes first, so an insert exception is logged and leaves the new service
	 * in place with dm not attached.
	 */
	public void addService(DomainMonitor dm, Tx tx) {
		Service service = mService.get(tx.serviceName);
		try {
			if (service == null) {
				service = new Service(tx.siteName, tx.serviceName);
				mService.put(service.serviceName, service);
				ServiceDAO.insert(service.siteName, service.serviceName);
			}
			
			service.addDomainMonitor(dm);
		} catch (Exception e) {
			logger.warn(e, e);
		}
	}

	public Map<String, Service> getAllService() {
		return mService;
	}

	/**
	 * Builds a fresh map keyed by domain name, filled in service-name order, so when two services
	 * share a domain name the later service's monitor is kept.
	 */
	public Map<String, DomainMonitor> getAllDomainMonitor() {
		Map<String, DomainMonitor> mDm = new ConcurrentSkipListMap<String, DomainMonitor>();
		mService.values().stream().map(Service::getAllDomainMonitor).forEach(m -> mDm.putAll(m));
		return mDm;
	}

	public Service getService(String serviceName) {
		return mService.get(serviceName);
	}

	/**
	 * An unknown service name drops dm without creating anything, unlike addService(dm, tx).
	 */
	public void addDomainMonitor(DomainMonitor dm) {
		Service service = mService.get(dm.serviceName);
		if (service != null)
			service.addDomainMonitor(dm);
	}

	public GridRowXML toXML(int rowCnt) {
		return new GridRowXML().setId(rowCnt).addCell(siteName).addCell(siteName);
	}

}
