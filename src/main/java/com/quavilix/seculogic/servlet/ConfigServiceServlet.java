/*
 * Handles JSON POST endpoints under "config" for site names, service names, domains, domain
 * allocation and event handling. Each write goes to a DAO first, and then SiteManager.reload
 * refreshes the in-memory state: reload(false) follows saves and reload(true) follows deletes and
 * allocation. Site and service deletes are refused while PolicyManager still reports them in use
 * by an applied policy. Every path returns HTTP 200 with an empty body, a refusal text or an error
 * message. An unknown action does nothing and also returns 200.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.db.dao.SiteDAO;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.PolicyManager;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.manager.layer.EsDumpManager;
import com.quavilix.servlet.model.DomainAllocItem_Act;
import com.quavilix.servlet.model.DomainItem_Act;
import com.quavilix.servlet.model.mapper.event.EventControlItem_Act;
import com.quavilix.servlet.model.mapper.site.ServiceItem_Act;
import com.quavilix.servlet.model.mapper.site.SiteNameItem_Act;

import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Although it extends HttpServlet, it serves as a JAX-RS resource class, registered in
 * QuavilixApiApp.
 */
@Path("/config")
public class ConfigServiceServlet extends HttpServlet {
	private static Log logger = LogFactory.getLog(ConfigServiceServlet.class);

	@Path("site/name/{action}")
	@POST
	@Consumes("application/json")
	@Produces({ "application/json" })
	public Response crudSiteName(@PathParam("action") String action, SiteNameItem_Act vo,
			@Context HttpServletRequest httpReq) {
		boolean isApplyExist = false;
		try {
			switch (action) {
			case "save":
				SiteDAO.insert(vo.getSiteName());
				SiteManager.reload(false);
				break;
			case "delete":
				// The policy check must come before SiteDAO.delete, so a refused delete leaves the
				// database and SiteManager unchanged.
				isApplyExist = PolicyManager.containsFromApply(vo.getSiteName());
				if (isApplyExist) {
					// A refusal still returns 200; only the body text shows that nothing was
					// deleted.
					return Response.ok().entity("Can't delete Policy Apply Used").build();
				}
					
				SiteDAO.delete(vo.getSiteName());

				SiteManager.reload(true);
				break;
			default:
				break;
			}

			return Response.ok().build();
		} catch (Exception e) {
			// Failures also return 200, with the exception message as the body; a null message
			// gives an empty body.
			logger.info(e, e);
			return Response.ok().entity(e.getMessage()).build();
		}
	}

	@Path("service/name/{action}")
	@POST
	@Consumes("application/json")
	@Produces({ "application/json" })
	public Response crudServiceName(@PathParam("action") String action, ServiceItem_Act vo,
			@Context HttpServletRequest httpReq) {
		// Logs vo through its toString together with the action.
		logger.info("crudServiceName => "+vo + ","+action);
		boolean isApplyExist = false;
		try {
			switch (action) {
			case "save":
				ServiceDAO.insert(vo.getSiteName(), vo.getServiceName());
				SiteManager.reload(false);
				break;
			case "delete":
				isApplyExist = PolicyManager.containsFromApply(vo.getSiteName(), vo.getServiceName());
				if (isApplyExist)
					return Response.ok().entity("Can't delete  Policy Apply Used").build();
				
				ServiceDAO.delete(vo.getSiteName(), vo.getServiceName());

				SiteManager.reload(true);
				break;
			default:
				break;
			}

			return Response.ok().build();
		} catch (Exception e) {
			logger.info(e, e);
			return Response.ok().entity(e.getMessage()).build();
		}
	}

	@Path("domain/{action}")
	@POST
	@Consumes("application/json")
	@Produces({ "application/json" })
	public Response crudDomain(@PathParam("action") String action, DomainItem_Act vo,
			@Context HttpServletRequest httpReq) {
		switch (action) {
		case "save":
			// The database is updated first. Then each row's colour is copied onto the matching
			// in-memory monitor, if one exists, before the reload. Rows with no monitor are
			// skipped.
			DomainDAO.update(vo.getRows());
			vo.getRows().forEach(item -> {
				SiteManager.findByMonitor(item.getDomainName()).ifPresent(monitor -> {
					monitor.color = item.getColor();
				});
			});
			SiteManager.reload(false);
			break;
		case "delete":
			DomainDAO.delete(vo.getRows());
			SiteManager.reload(true);
			break;
		default:
			break;
		}

		// Unlike the site and service methods this one has no try/catch, so DAO exceptions leave
		// the method instead of becoming a 200 body.
		return Response.ok().build();
	}

	@Path("domain/apply/alloc")
	@POST
	@Consumes("application/json")
	@Produces({ "application/json" })
	public Response applyAlloc(DomainAllocItem_Act vo, @Context HttpServletRequest httpReq) {
		// Writes the allocation and then reloads with true, the same flag the delete paths use.
		DomainDAO.alloc(vo);
		SiteManager.reload(true);

		return Response.ok().build();
	}

	@Path("event/control/{action}")
	@POST
	@Consumes("application/json")
	@Produces({ "application/json" })
	public Response eventControl(@PathParam("action") String action, EventControlItem_Act vo,
			@Context HttpServletRequest httpReq) {
		switch (action) {
		case "confirm":
			// An unknown event key leaves this lambda unrun and still answers 200. For a found
			// event the user id, message and caller's remote address are stored on it and pushed
			// to EsDumpManager.
			EventManagerThread.find(vo.getEventKey()).ifPresent(ev -> {
				logger.info("Event User Confirm.:" + vo.getEventKey());
				ev.confirmUserId = vo.getUserId();
				ev.confirmMessage = vo.getMsg();
				ev.confirmUserIp = httpReq.getRemoteAddr();
				EsDumpManager.updateEventCurrent(Arrays.asList(ev));
			});
			break;

		case "clear":
			logger.info("--->" + vo.getEventKey());
			EventManagerThread.find(vo.getEventKey()).ifPresent(ev -> {
				logger.info("Event User Clear.: " + vo.getEventKey());
				ev.confirmUserId = vo.getUserId();
				ev.confirmMessage = vo.getMsg();
				ev.confirmUserIp = httpReq.getRemoteAddr();
				// A clear also stamps the end time in epoch milliseconds before the update is
				// pushed.
				ev.endTime = System.currentTimeMillis();
				EsDumpManager.updateEventCurrent(Arrays.asList(ev));
			});
			// Called whether or not the key was found.
			EventManagerThread.removeEvent(vo.getEventKey());
			break;
		default:
			break;
		}

		return Response.ok().build();
	}

}
