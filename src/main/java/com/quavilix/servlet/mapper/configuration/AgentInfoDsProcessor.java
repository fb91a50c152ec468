/*
 * Answers agent requests through the CRUDProcessor operations, and only filterQuery returns data.
 * It goes through every agent that AgentManager knows, keeps those whose isContain accepts
 * domainName, and adds each one as a grid row numbered after the rows already added. The grid is
 * returned as a one-row result set whose cells are the grid XML text, the request's crudType, the
 * literal data-source type "agent" and the final row total. insert and update return plain OK
 * items, and the other operations return an item that carries only the request id.
 */
package com.quavilix.servlet.mapper.configuration;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.manager.AgentManager;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class AgentInfoDsProcessor extends CRUDProcessor {
    static Logger logger = Logger.getLogger(AgentInfoDsProcessor.class);
    @ElParameter
    public String serviceName;

    @ElParameter
    public String siteName;

    @ElParameter
    public String domainName;

    @Override
    public QuavilixResponseItem insert() throws Exception {
        return QuavilixResponseItem.ok(reqItem.getReqId());
    }

    @Override
    public QuavilixResponseItem update() throws Exception {
        return QuavilixResponseItem.ok(reqItem.getReqId());
    }

    @Override
    public QuavilixResponseItem delete() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        return resItem;
    }

    @Override
    public QuavilixResponseItem selectById() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        return resItem;
    }

    @Override
    public QuavilixResponseItem selectAll() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        DallelorGridXML xml = new DallelorGridXML();

        return resItem;
    }

    @Override
    public QuavilixResponseItem query() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        return resItem;
    }

    @Override
    public QuavilixResponseItem filterQuery() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        QuavilixResultSet ers = new QuavilixResultSet("filterQueryAgents");
        resItem.addResultSet(ers);

        DallelorGridXML xml = new DallelorGridXML();
        // The stream is sequential, so each agent is mapped and added before the next one is
        // mapped, and the row count read for each id already includes every row added before it.
        AgentManager.findAllAgent().stream().filter(agent -> agent.isContain(domainName))
                .map(agent -> agent.toXML(xml.getRowCnt()+1)).forEach(xml::addRow);

        // Types and names line up by position with the four cells added below; rowTotal is the
        // grid's count after all matching agents were added, written as text.
        ers.setColumnTypeList(Arrays.asList("String", "String", "String", "Integer"));
        ers.setColumnList(Arrays.asList("xml", "crudType", "dsType", "rowTotal"));
        ers.addRow(Arrays.asList(xml.toString(), crudType, "agent", String.valueOf(xml.getRowCnt())));
        return resItem;
    }
}
