/*
 * Read-only CRUD endpoint for service details: only selectById returns data, loading the service
 * identified by ID through ServiceListGrid_Act. Every other operation answers with empty().
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.mapper.site.ServiceListGrid_Act;

import org.apache.log4j.Logger;

public class ServiceInfoDsProcessor extends CRUDProcessor {
    static Logger logger = Logger.getLogger(ServiceInfoDsProcessor.class);

    /**
     * Bound from the request parameter named ID and used as the lookup key in selectById;
     * siteName, serviceName and updateTarget are not read by the methods here.
     */
    @ElParameter(name = "ID")
    public String id;

    @ElParameter(name = "siteName")
    public String siteName;

    @ElParameter(name = "serviceName")
    public String serviceName;

    @ElParameter
    public String updateTarget;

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
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        QuavilixResultSet ers = new QuavilixResultSet("select_ServiceList");
        resItem.addResultSet(ers);

        // The data set is built from the current crudType, the fixed type 'service' and the id.
        // Its column types and names shape the result set before any rows are copied.
        IFrontEndDataSet dataSet = new ServiceListGrid_Act(crudType, "service", id);
        ers.setColumnTypeList(dataSet.getColType());
        ers.setColumnList(dataSet.getColName());
        // Rows are copied one at a time; a row that fails to add is logged and skipped rather than
        // failing the request.
        dataSet.getResultSet().forEach((rs) -> {
            try {
                ers.addRow(rs);
            } catch (Exception e) {
                logger.error(e, e);
            }
        });
        return resItem;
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
        return empty();
    }

}
