/*
 * Answers a dashboard request with a list of domains for the requested site and group, as one
 * result set named IntegrationDomain. prepare binds the request and keeps its parameter map unless
 * only metadata is asked for. execute declares five string columns and returns the metadata
 * response at that point when showMeta is set; otherwise it adds one row for each domain that
 * DomainDAO.filter returns.
 */
package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DomainListNow extends AbstractProcessor {
    Logger logger = Logger.getLogger( DomainListNow.class );

    @ElParameter
    public String siteCode = "";
    @ElParameter
    public String siteName = "";
    @ElParameter
    public String group = "";
    @ElParameter
    public String name = "";
    /**
     * Raw request parameters, set by prepare and read only by toString. It stays null when
     * showMeta is set.
     */
    HashMap<String, Object> reqParam;
    @ElParameter
    public boolean isRealTime = false;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        if ( showMeta ) return;
        this.reqParam = reqItem.getReqParam();

    }

    @Override
    public String toString() {
        return "IgServiceNDomainListNow{" +
                "siteName='" + siteCode + '\'' +
                ", siteName='" + siteName + '\'' +
                ", group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", reqParam=" + reqParam +
                '}';
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        // ** data 로 넘어가는 column, column type 설정
        QuavilixResultSet ers = new QuavilixResultSet("IntegrationDomain");
        // Column names must line up, position by position, with the five values mapped per domain
        // below and with the five types on the next line. The site name fills both of the first
        // two columns.
        ers.setColumnList(Arrays.asList("siteName", "siteName", "group", "name" ,"domainColor"));
        ers.setColumnTypeList(Arrays.asList("String", "String", "String", "String", "String"));
        resItem.addResultSet(ers);

        if ( showMeta ) return makeMetaResult(resItem, this);

        // Only siteName and group narrow the lookup. siteCode and name are bound but not read
        // here. A row that addRow rejects is logged and skipped, so the response can hold fewer
        // rows than domains found.
        DomainDAO.filter(siteName, group).stream()
                .map(domain -> Arrays.asList(domain.siteName, domain.siteName, domain.serviceName ,domain.domainName, domain.color))
                .forEach(rs -> {
                    // ** 실제 data 로 넘어가는 값들
                    try {
                        ers.addRow(rs);
                    } catch (Exception e) {
                        logger.error(e, e);
                    }
                });

        return resItem;
    }

}
