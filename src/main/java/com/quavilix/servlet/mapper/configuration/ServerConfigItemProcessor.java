/*
 * Returns the server configuration items chosen by reqKey and configItems as one result set,
 * taking the column names, types and rows from ServerConfigItemFactory.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.config.ServerConfigItemFactory;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ServerConfigItemProcessor extends AbstractProcessor {
    static Logger logger = Logger.getLogger(ServerConfigItemProcessor.class);

    /**
     * Selects which configuration data the factory returns; it is passed to the factory unchanged,
     * together with configItems.
     */
    @ElParameter
    public String reqKey = null;

    @ElParameter
    public String configItems = null;

    HashMap<String, Object> reqParam;

    public ServerConfigItemProcessor() {

    }

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
            throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);

    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        QuavilixResultSet ers = new QuavilixResultSet("ServerConfigItems");
        resItem.addResultSet(ers);

        // When the factory returns an empty Optional, the result set is sent with no columns and
        // no rows. Each row is added on its own, and a row that fails is logged and skipped, so
        // the response may hold fewer rows than the factory returned.
        ServerConfigItemFactory.getConfigItems(reqKey, configItems).ifPresent(d -> {
            ers.setColumnList(d.getColName());
            ers.setColumnTypeList(d.getColType());
            d.getResultSet().forEach((r) -> {
                try {
                    ers.addRow(r);
                } catch (Exception e) {
                    logger.error(e, e);
                }
            });
        });
        return resItem;
    }
}
