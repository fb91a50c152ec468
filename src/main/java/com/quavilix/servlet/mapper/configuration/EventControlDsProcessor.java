/*
 * Only selectAll produces data. It renders each event into XML rows, then returns a single result
 * row holding the whole XML text, the request's crudType, the fixed dsType "eventConntrol" and the
 * row total as a string.
 */
package com.quavilix.servlet.mapper.configuration;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Lists the events held by EventManagerThread as one dallelor grid XML document. Every other
 * operation returns empty().
 */
public class EventControlDsProcessor extends CRUDProcessor {

  static Logger logger = Logger.getLogger(EventControlDsProcessor.class);

  @ElParameter
  public String serviceName;
  @ElParameter
  public String siteName;
  @ElParameter
  public String domainName;


  @Override
  public QuavilixResponseItem insert() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem update() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem delete() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem selectById() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem selectAll() throws Exception {
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    QuavilixResultSet ers = new QuavilixResultSet("filterQueryAgents");
    resItem.addResultSet(ers);

    DallelorGridXML xml = new DallelorGridXML();
    // A sequential stream passes each event through both map and forEach before the next event
    // starts, so getRowCnt() is read after the previous addRow. Each event's index is therefore
    // the count at that moment plus one.
    EventManagerThread.findAll().stream()
        .map(event -> event.toCurrentXML(xml.getRowCnt() + 1)).forEach(xml::addRow);

    ers.setColumnTypeList(Arrays.asList("String", "String", "String", "Integer"));
    ers.setColumnList(Arrays.asList("xml", "crudType", "dsType", "rowTotal"));
    // All events share this one row instead of one row per event. rowTotal is read from
    // getRowCnt() only after every event has been added.
    ers.addRow(Arrays.asList(xml.toString(), crudType, "eventConntrol",
        String.valueOf(xml.getRowCnt())));

    return resItem;
  }

  @Override
  public QuavilixResponseItem query() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem filterQuery() throws Exception {
    return empty();
  }

}
