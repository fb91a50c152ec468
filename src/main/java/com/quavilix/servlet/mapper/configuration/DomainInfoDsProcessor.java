/*
 * Provides a read-only grid of domain service rows. filterQuery is the only operation that returns
 * data; every other CRUD method answers with empty(). filterQuery passes crudType, processKind,
 * siteName and serviceName to DomainListGrid_Act, then copies its column types, names and rows
 * into a result set named select_ServiceList.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.DomainListGrid_Act;

import org.apache.log4j.Logger;

public class DomainInfoDsProcessor extends CRUDProcessor {

  static Logger logger = Logger.getLogger(DomainInfoDsProcessor.class);
  @ElParameter
  public String processKind;
  @ElParameter
  public String domainName;
  @ElParameter
  public String serviceName;
  @ElParameter
  public String siteName;
  @ElParameter
  public String updateTarget;

  @Override
  public QuavilixResponseItem insert() throws Exception {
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
    return empty();
  }

  @Override
  public QuavilixResponseItem query() throws Exception {
    return empty();
  }

  @Override
  public QuavilixResponseItem filterQuery() throws Exception {
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    QuavilixResultSet ers = new QuavilixResultSet("select_ServiceList");
    resItem.addResultSet(ers);
    IFrontEndDataSet dataSet =
        new DomainListGrid_Act(crudType, "domain", processKind, siteName, serviceName);
    // Column types and names both come from the data set, so the rows added below line up with
    // them.
    ers.setColumnTypeList(dataSet.getColType());
    ers.setColumnList(dataSet.getColName());

    // A row that the result set rejects is logged and skipped. The remaining rows are still added
    // and the response returns normally.
    dataSet.getResultSet().forEach(rs -> {
      try {
        ers.addRow(rs);
      } catch (Exception e) {
        logger.error(e, e);
      }

    });

    return resItem;
  }

  @Override
  public QuavilixResponseItem update() throws Exception {
    return empty();
  }

}
