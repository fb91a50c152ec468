/*
 * Answers AI agent requests by delegating to AiAgentEsDAO: process() switches on protocolName,
 * which setRequestValue stores together with the writer. List requests render agents or workers as
 * XML grid rows, while delete and control requests pass request parameters to the DAO and write
 * back the message string it returns. Unknown protocol names are logged as warnings and produce no
 * body.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.db.dao.AiAgentEsDAO;
import com.quavilix.seculogic.entity.AiAgent;
import com.quavilix.seculogic.entity.AiAgentWorker;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * aiAgent 관련 데이터 처리함
 */
public class AiAgentProcessor extends Processor {
	static Logger logger = Logger.getLogger(AiAgentProcessor.class);

	@Override
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request,
								HttpServletResponse response, Hashtable htGroupParam) throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		writer = response.getWriter();
	}
	
	@Override
	public void process() throws Exception {
		switch (protocolName) {
		case "getAiAgentListXml": 			getAiAgentListXml(); 			break;
		case "deleteAiAgentByDocId":		deleteAiAgentByDocId(); 		break;
		case "getAiAgentWorkerListXml":		getAiAgentWorkerListXml(); 		break;
		case "deleteAiAgentWorkerByDocId": 	deleteAiAgentWorkerByDocId(); 	break;
		case "aiAgentWorkerControl": 		aiAgentWorkerControl(); 		break;
		default:
			logger.warn("Not match protocolName=" + protocolName);
		}
	}

	// 실행중인 aiagent 상세 실행, 정지 등 명령제어
	private void aiAgentWorkerControl() {
		// cmd and docId are passed to the DAO as received, and its returned message is the whole
		// response body.
		String cmd = request.getParameter("cmd");
		String docId = request.getParameter("docId");
		String msg = AiAgentEsDAO.aiAgentWorkerControl(cmd, docId);
		writer.print(msg);
	}
	
	// 호스트 리스트 가져옴
	private void getAiAgentListXml() {
		List<AiAgent> lAiAgent = AiAgentEsDAO.getAiAgentList();
		DallelorGridXML grid = new DallelorGridXML();
		// Workers are fetched once with both arguments null and counted per agent by equal
		// hostName; for example two workers on host A and one on host B give counts 2 and 1.
		List<AiAgentWorker> lAiAgentWorker = AiAgentEsDAO.getAiAgentWorkerList(null, null);
		int workerCnt = 0;
		for (AiAgent aiAgent : lAiAgent) {
			workerCnt = 0;
			for (AiAgentWorker w : lAiAgentWorker) {
				if( w.hostName.equals(aiAgent.hostName)) {
					workerCnt++;
				}
			}
			// The row index is the grid's count before this row is added, with no +1.
			grid.addRow(aiAgent.toXML(grid.getRowCnt(), workerCnt));
		}
		writer.println(grid.toString());
	}
	
	// aiagent 삭제
	private void deleteAiAgentByDocId() {
		String docId = request.getParameter("docId");
		String msg = AiAgentEsDAO.deleteAiAgentByDocId(docId);
		writer.print(msg);
	}
	
	// 실행중인 worker 리스트 가져옴
	private void getAiAgentWorkerListXml() {
		String agentDocId = request.getParameter("agentDocId");
		
		// Only the agentDocId parameter is passed as a filter; the second argument stays null.
		List<AiAgentWorker> lAiAgentWorker = AiAgentEsDAO.getAiAgentWorkerList(agentDocId, null);
		DallelorGridXML grid = new DallelorGridXML();
		for (AiAgentWorker aiAgentWorker : lAiAgentWorker) {
			grid.addRow(aiAgentWorker.toXML(grid.getRowCnt()));
		}
		writer.println(grid.toString());
	}
	
	// 실행중인 worker 삭제
	private void deleteAiAgentWorkerByDocId() {
		// docId is passed on as received, and the DAO's returned message becomes the response
		// body.
		String docId = request.getParameter("docId");
		String msg = AiAgentEsDAO.deleteAiAgentWorkerByDocId(docId);
		writer.print(msg);
	}
}
