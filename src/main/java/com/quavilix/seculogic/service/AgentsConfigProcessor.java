/*
 * Serves agent administration requests: setRequestValue stores the request context, opens the
 * writer and reads the session User, and process() then runs the handler named by protocolName.
 * getAgentInfoList renders every agent from AgentManager as XML grid rows, and removeAgentInfo
 * deletes one agent by id and answers in plain text. process() closes the writer after either
 * handler and turns any exception into a 500 status.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.AgentManager;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AgentsConfigProcessor extends Processor {
    static Logger logger = Logger.getLogger(AgentsConfigProcessor.class);

    @Override
    public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam) throws IOException {
        this.groupName = groupName;
        this.serverName = serverName;
        this.protocolName = protocolName;
        this.menuId = menuId;
        this.request = request;
        this.response = response;
        writer = response.getWriter();
        // Null when no User is stored under "sessionAccount"; the handlers in this class do not
        // read it.
        user =  (User) request.getSession().getAttribute("sessionAccount" );
    }

    @Override
    public void process() throws Exception{
        try {
            // The tests are separate ifs, but the two names differ, so at most one handler runs
            // and an unknown name writes nothing.
            if( protocolName.equals("getAgentInfoList") ) getAgentInfoList();
            if( protocolName.equals("removeAgentInfo") ) removeAgentInfo();
        }catch(Exception e){
            logger.error("Exeption", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }finally{
            writer.close();
        }

    }

    private void removeAgentInfo(){
        response.setContentType("text/plain;charset=utf-8");

        String agentId = request.getParameter("agentId");
        // Only a missing parameter is rejected; an empty string is passed on to
        // AgentManager.removeAgent.
        if( agentId == null ){
            writer.print("Agent Id is Null");
            writer.flush();

            return;
        }

        AgentManager.removeAgent(agentId );

        writer.print("SUCCESS");
        writer.flush();
    }

    public void getAgentInfoList() throws Exception {
        response.setContentType("text/xml;charset=utf-8");
        DallelorGridXML xml = new DallelorGridXML();
         // In this sequential stream each agent is mapped and then added before the next, so its
         // row index is the count of rows already added plus one.
         AgentManager.findAllAgent()
                .stream()
                .map(agent -> agent.toXML(xml.getRowCnt()+1))
                .forEach(xml::addRow);

        writer.print(xml.toString());
        writer.flush();
    }

}
