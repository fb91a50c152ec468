/*
 * Answers agent list requests through the CRUDProcessor operations. selectAll returns every agent
 * that AgentManager knows as one grid, whose XML text is the only cell of a one-column result set.
 * delete removes the agent named by the request's ID parameter and reports it in a one-cell result
 * set. insert and update return plain OK items, while selectById, query and filterQuery return an
 * item that carries only the request id.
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

public class AgentInfoListProcessor extends CRUDProcessor {
    static Logger logger = Logger.getLogger(AgentInfoListProcessor.class);

    @ElParameter (name = "ID")
    public String id;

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

        // The confirmation below is built from id alone, so once removeAgent returns without
        // throwing it reads "Delete Ok > 42" for id 42, whatever removeAgent found.
        AgentManager.removeAgent(id);

        QuavilixResultSet ers = new QuavilixResultSet("delete_AgentInfo");
        ers.setColumnTypeList(Arrays.asList("String"));
        ers.setColumnList(Arrays.asList("Success"));
        ers.addRow(Arrays.asList("Delete Ok > " + id));
        resItem.addResultSet(ers);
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
        // Row ids come from the grid's row count plus one as each agent is mapped, and each agent
        // is added before the next is mapped, so ids follow the order findAllAgent returns.
        AgentManager.findAllAgent().stream().map(agent -> agent.toXML(xml.getRowCnt()+1)).forEach(xml::addRow);
        QuavilixResultSet ers = new QuavilixResultSet("selectAll_AgentInfo");
        ers.setColumnTypeList(Arrays.asList("String"));
        ers.setColumnList(Arrays.asList("xml"));
        // The whole grid goes out as one string in one row, so a client reads a single cell
        // however many agents there are.
        ers.addRow(Arrays.asList(xml.toString()));

        resItem.addResultSet(ers);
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

        return resItem;
    }
}
