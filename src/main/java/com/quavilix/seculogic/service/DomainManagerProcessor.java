/*
 * Serves the site, service and domain administration screens: process picks a handler by protocol
 * name, passing request parameters as arguments. Read handlers combine DAO rows with live monitor
 * and agent data held by SiteManager and AgentManager and return them as DallelorGridXML. Write
 * handlers change the tables through the DAOs, then reload SiteManager so in-memory monitors
 * match, and answer "success" or the exception message. setRequestValue must run first to cache
 * the writer, and process closes that writer after any handler.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.db.dao.SiteDAO;
import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.AgentManager;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.Service;
import com.quavilix.seculogic.monitor.Site;
import com.quavilix.servlet.model.DomainItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DomainManagerProcessor extends Processor {
	String defaultPath = null;

	String userId = "default";

	private static String patchSetMsg = "Unknown";

	static Logger logger = Logger.getLogger(DomainManagerProcessor.class);

	/**
	 * Must be called before process; it caches the response writer that all handlers print to and
	 * reads the account stored in the "sessionAccount" session attribute.
	 */
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam)
			throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = response.getWriter();
		this.defaultPath = request.getRealPath("");

		user = (User) request.getSession().getAttribute("sessionAccount");
	}

	/**
	 * Exceptions escaping a handler are only logged; the finally still closes the writer, ending
	 * the response.
	 */
	public void process() throws Exception {

		try {
			if ("getSiteList".equals(protocolName)) {
				getSiteList();
			} else if("getServiceList".equals(protocolName)) {
				getServiceList(request.getParameter("siteName"));
			}else if("getDomainList".equals(protocolName)) {
				getDomainList(request.getParameter("siteName"), request.getParameter("serviceName"));
			}else if("getAgentList".equals(protocolName)) {
				getAgentList(request.getParameter("domainName"));
			}else if("addSite".equals(protocolName)) {
				addSite(request.getParameter("siteName"));
			}else if("deleteSite".equals(protocolName)) {
				deleteSite(request.getParameter("siteName"));
			}else if("addService".equals(protocolName)) {
				addService(request.getParameter("siteName"), request.getParameter("serviceName"));
			}else if("deleteService".equals(protocolName)) {
				deleteService(request.getParameter("siteName"), request.getParameter("serviceName"));
			}else if("updateDomain".equals(protocolName)) {
				updateDomain(request.getParameter("msg"));
			}else if("deleteDomain".equals(protocolName)) {
				deleteDomain(request.getParameter("domainNames"));
			}else if("mappingDomain".equals(protocolName)) {
				mappingDomain(request.getParameter("siteName"), request.getParameter("serviceName"), request.getParameter("domainNames"));
			}
		} catch (Exception e) {
			logger.error("Exeption", e);
		} finally {
			this.writer.close();
		}
	}

	private void getSiteList() {
		try {
			Map<String, Site> mSite = SiteDAO.getSiteList();
			DallelorGridXML dallelorGridXML = new DallelorGridXML();
			// Row ids come from the grid's current row count plus one, read as each site is added,
			// so sequential rows get 1, 2, 3 and so on.
			mSite.values().stream().map(site -> site.toXML(dallelorGridXML.getRowCnt() + 1)).forEach(dallelorGridXML::addRow);
			writer.print(dallelorGridXML.toString());
			writer.flush();
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	private void getServiceList(String siteName) {
		try {
			// Services of the site are grouped by name and only the first of each group is shown,
			// so duplicate names give one row; groupingBy builds a HashMap, so row order is not
			// fixed.
			Map<String, List<Service>> services = ServiceDAO.filter(siteName).stream().collect(Collectors.groupingBy(Service::getServiceName));
			
			DallelorGridXML xml = new DallelorGridXML();
			
			services.values().stream().map(service -> service.stream().findFirst().get())
				.map(service -> {
					// The domain count is taken from the domain table for that site and service,
					// then stored on the Service object before its two-cell row is built.
					List<Domain> domains = DomainDAO.filter(service.siteName, service.getServiceName());
					service.domainCnt = domains.size();
					return new GridRowXML().setId(xml.getRowCnt()+1).addCell(service.getServiceName()).addCell(service.domainCnt);
				}).forEach(xml::addRow);
			
			writer.print(xml.toString());
			writer.flush();
		} catch (Exception e) {
			logger.error(e, e);
		}
	}
	
	private void getDomainList(String siteName, String serviceName) {
		try {
			DallelorGridXML xml = new DallelorGridXML();
			
			DomainDAO.filter(siteName, serviceName).stream()
				.map(domains -> {
					// Live agent count and last hit time are copied onto the domain from its
					// monitor when SiteManager has one; without a monitor the values loaded from
					// the table are kept.
					Optional.ofNullable(SiteManager.getDomainMonitor(domains.siteName, domains.serviceName, domains.domainName).get(domains.domainName))
						.ifPresent(domainMonitor -> {
							domains.agentCnt = domainMonitor.getAgentCount();
							domains.lastHitTime = domainMonitor.getLastHitTime();
						});
					return domains.toXML(xml.getRowCnt() + 1);
				})
				.forEach(xml::addRow);
			
			writer.print(xml.toString());
			writer.flush();
		} catch (Exception e) {
			logger.error(e, e);
		}
	}
	
	private void getAgentList(String domainName) {
		try {
			DallelorGridXML dallelorGridXML = new DallelorGridXML();
			// Lists only the agents whose isContain accepts the requested domain name.
			AgentManager.findAllAgent().stream()
				.filter(agent -> agent.isContain(domainName))
				.map(agent -> agent.toXML(dallelorGridXML.getRowCnt() + 1)).forEach(dallelorGridXML::addRow);
			writer.print(dallelorGridXML.toString());
			writer.flush();
		} catch (Exception e) {
			logger.error(e, e);
		}
	}
	
	private void addSite(String siteName) {
		try {
			logger.info("siteName=" + siteName);
			SiteDAO.insert(siteName);
			// Inserts reload SiteManager with false and removals or remapping with true, each
			// right after the table change so the monitors follow it.
			SiteManager.reload(false);
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		// Flushed after success or failure, so the client always receives either "success" or the
		// error text.
		writer.flush();
	}
	
	private void deleteSite(String siteName) {
		try {
			SiteDAO.delete(siteName);
			SiteManager.reload(true);
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		writer.flush();
	}
	
	private void addService(String siteName, String serviceName) {
		try {
			ServiceDAO.insert(siteName, serviceName);
			SiteManager.reload(false);
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		writer.flush();
	}
	
	private void deleteService(String siteName, String serviceName) {
		try {
			ServiceDAO.delete(siteName, serviceName);
			SiteManager.reload(true);
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		writer.flush();
	}

	/**
	 * msg holds records separated by "__", each "name,color": "web1,red__web2,blue" yields two
	 * items. A record without a comma throws ArrayIndexOutOfBoundsException, which is reported
	 * before anything is stored.
	 */
	private void updateDomain(String msg) {
		try {
			List<DomainItem> domainItemList = new ArrayList<>();
			for (String r : msg.split("__")) {
				String[] col = r.split(",");
				DomainItem domainItem = new DomainItem();
				domainItem.setDomainName(col[0]);
				domainItem.setColor(col[1]);
				domainItemList.add(domainItem);
			}
			DomainDAO.updateInfo(domainItemList);
			// After the table update, the colour is also set on any running monitor for that
			// domain, so it shows without a reload.
			domainItemList.forEach(i -> SiteManager.findByMonitor(i.getDomainName()).ifPresent(monitor -> monitor.color = i.getColor()));
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		writer.flush();
	}
	
	private void deleteDomain(String domainNames) {
		try {
			DomainDAO.delete(domainNames);
			SiteManager.reload(true);
			writer.print("success");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print(e.getMessage());
		}
		writer.flush();
	}
	
	/**
	 * Unlike the other write handlers, it flushes only on success; on failure the error is logged
	 * and nothing is written.
	 */
	private void mappingDomain(String siteName, String serviceName, String domainNames) {
		try {
			logger.info("siteName=" + siteName + ", serviceName=" + serviceName + ", domainNames=" + domainNames);
			DomainDAO.alloc(siteName, serviceName, domainNames);
			SiteManager.reload(true);
			writer.print("success");
			writer.flush();
		} catch (Exception e) {
			logger.error(e, e);
		}
	}
}
