/*
 * Serves event monitoring requests by dispatching protocolName to handlers. The handlers read
 * current events held by EventManagerThread, query event history through EventHistoryEsDAO, or
 * change event state. setRequestValue must be called before process, since it supplies the
 * request, the response writer and the session user that the handlers use. Read handlers turn each
 * record into a grid row and write the grid's XML to the response, while the control handlers
 * write a plain result string.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.db.dao.EventHistoryEsDAO;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.servlet.model.mapper.event.EventHourly;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EventProcessor extends Processor {
	
	static Logger logger = Logger.getLogger(EventProcessor.class);
	
	public EventProcessor() {
	}

	public void setRequestValue(
			String groupName,
			String serverName,
			String protocolName,
			String menuId,
			HttpServletRequest request,
			HttpServletResponse response,
			Hashtable htGroupParam
	) throws IOException
	{
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = response.getWriter();
		// The user is null when the session has no "sessionAccount"; the confirm and remove
		// commands then throw inside eventControl's try and write the exception message.
		this.user = (User)request.getSession().getAttribute("sessionAccount");
	}

	public void process() throws Exception
	{
		// A protocolName that matches no case writes nothing, and a null one makes the switch
		// throw NullPointerException.
		switch (protocolName) {
			case "getCurrentEventListXml" :
				getCurrentEventListXml();
				break;
			case "getCurrentEventStatDetectionIdListXml" :
				getCurrentEventStatDetectionIdListXml();
				break;
			case "getEventHistoryStatDetectionIdListXml" :
				getEventHistoryStatDetectionIdListXml();
				break;
			case "getEventHistoryHitMapListXml" :
				getEventHistoryHitMapListXml();
				break;
			case "getEventHistoryListXml" :
				getEventHistoryListXml();
				break;
			case "deleteCurrentEventStatDetectionId" :
				deleteCurrentEventStatDetectionId();
				break;
			case "eventControl" :
				eventControl();
				break;
		}
	}

	private void deleteCurrentEventStatDetectionId() {
		String eventMasterId = request.getParameter("eventMasterId");
		String detectionId = request.getParameter("detectionId");
		logger.info("deleteCurrentEventStatDetectionId eventMasterId=" + eventMasterId + ", detectionId=" + detectionId);
		// The result string from EventManagerThread is written unchanged as the response body.
		String result = EventManagerThread.deleteStatDetectionId(eventMasterId, detectionId);
		this.writer.print(result);
	}

	private void eventControl() {
		String cmd = request.getParameter("cmd");
		String eventMasterId = request.getParameter("eventMasterId");
		String message = request.getParameter("message");
		logger.info("eventControl cmd=" + cmd + ", eventMasterId=" + eventMasterId + ", message=" + message);
		try {
			switch (cmd) {
				case "confirm":
					// A cmd other than confirm or remove performs nothing yet still reports
					// Success.
					EventManagerThread.updateEvent(eventMasterId, user.getId(), message, request.getRemoteAddr());
					break;
				case "remove":
					EventManagerThread.endEvent(eventMasterId, user.getId(), message, request.getRemoteAddr(), "user");
					break;
			}
		}
		catch (Exception e){
			logger.warn(e, e);
			writer.print(e.getMessage());
			return;
		}
		writer.print("Success");
	}

	private void getCurrentEventListXml() {
		DallelorGridXML grid = new DallelorGridXML();
		// Streams handle one element at a time, so getRowCnt returns the number of rows already
		// added before this one.
		EventManagerThread.findAll().stream()
				.map(event -> event.toCurrentXML(grid.getRowCnt()))
				.forEach(grid::addRow);

		writer.println(grid.toString());
	}

	private void getEventHistoryStatDetectionIdListXml() {
		String eventMasterId = request.getParameter("eventMasterId");
		String eventId = request.getParameter("eventId");
		DallelorGridXML grid = new DallelorGridXML();
		List<StatDetectionId> list = EventHistoryEsDAO.getEventStatDetectionIdList(eventMasterId, eventId);
		for (StatDetectionId sdi : list) {
			grid.addRow(sdi.toHistoryXML(grid.getRowCnt()));
		}
		writer.println(grid.toString());
	}

	private void getCurrentEventStatDetectionIdListXml() {
		String eventMasterId = request.getParameter("eventMasterId");
		DallelorGridXML grid = EventManagerThread.getStatDetectionIdToGrid(eventMasterId);
		writer.println(grid.toString());
	}

	private void getEventHistoryHitMapListXml() {
		String sTime = request.getParameter("sTime");
		String eTime = request.getParameter("eTime");
		DallelorGridXML grid = new DallelorGridXML();
		// sTime and eTime are parsed as longs, so a missing or non-numeric value throws
		// NumberFormatException out of process.
		List<EventHourly> rsList = EventHistoryEsDAO.selectAll(Long.parseLong(sTime), Long.parseLong(eTime));
		rsList
			.stream()
			.sorted()
			.map(ev -> ev.toXML(grid.getRowCnt() + 1))
			.forEach(grid::addRow);

		writer.println(grid.toString());
	}

	private void getEventHistoryListXml() {
		String sTime = request.getParameter("sTime");
		String eTime = request.getParameter("eTime");
		DallelorGridXML grid = new DallelorGridXML();
		List<Event> rsList = EventHistoryEsDAO.query(Long.parseLong(sTime), Long.parseLong(eTime));

		rsList.stream()
				.map(ev -> ev.toHistoryXML(grid.getRowCnt() + 1))
				.forEach(grid::addRow);

		writer.println(grid.toString());
	}

}
