/*
 * Read-only CRUD endpoint for the site list: selectAll renders every site from SiteDAO into one
 * grid XML document and returns it in a single row. filterQuery returns a response with only the
 * request id, and the other operations return empty().
 */
package com.quavilix.servlet.mapper.configuration;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.dao.SiteDAO;
import com.quavilix.seculogic.monitor.Site;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public class SiteInfoDsProcessor extends CRUDProcessor {
    static Logger logger = Logger.getLogger(SiteInfoDsProcessor.class);

    @ElParameter(name = "ID")
    public String id;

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
        return empty();

    }

    @Override
    public QuavilixResponseItem selectAll() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        DallelorGridXML xml = new DallelorGridXML();
        Map<String, Site> mSiteService = SiteDAO.getSiteList();

        resItem.setReqId(reqItem.getReqId());
        // Each site is rendered with a row number taken from getRowCnt() plus one, read just
        // before that site's row is added. The order follows the map's values.
        mSiteService.values().stream().map((site) -> {
            return site.toXML(xml.getRowCnt() + 1);
        }).forEach((xmlItem) -> {
            xml.addRow(xmlItem);
        });

        // The single row carries the crud type, the type tag site, the whole XML and the final row
        // count as text, matching the four column names below.
        QuavilixResultSet ers = new QuavilixResultSet("selectAll_SiteList");
        ers.setColumnTypeList(Arrays.asList("String", "String", "String", "Integer"));
        ers.setColumnList(Arrays.asList("crudType", "dsType", "xml", "rowTotal"));
        ers.addRow(Arrays.asList(crudType, "site", xml.toString(), String.valueOf(xml.getRowCnt())));
        resItem.addResultSet(ers);

        return resItem;
    }

    @Override
    public QuavilixResponseItem query() throws Exception {

        return empty();
    }

    /**
     * Returns a response carrying only the request id, with no result set attached.
     */
    @Override
    public QuavilixResponseItem filterQuery() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        return resItem;
    }

}
