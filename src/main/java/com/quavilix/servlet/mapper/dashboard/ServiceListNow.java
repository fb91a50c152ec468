package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Lists the service names of the requested site that have at least one domain.
 */
public class ServiceListNow extends AbstractProcessor {
    Logger logger = Logger.getLogger( ServiceListNow.class );

    @ElParameter
    public String siteCode = "";
    @ElParameter
    public String siteName = "";
    @ElParameter
    public String group = "";
    @ElParameter
    public String name = "";
    @ElParameter
    public boolean isRealTime = false;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        if ( showMeta ) return;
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
        QuavilixResultSet ers = new QuavilixResultSet("ServiceListNow");
        ers.setColumnList(Arrays.asList("siteName", "siteName", "group"));
        ers.setColumnTypeList(Arrays.asList("String", "String", "String"));
        resItem.addResultSet(ers);

        // Meta requests get the three-column layout without rows.
        if ( showMeta ) return makeMetaResult(resItem, this);

        // Domains are looked up per service by site and service name, and services with no domains
        // are dropped. distinct applies only within one service's domains, so a name yielded by
        // several services appears once per service. Each row is the requested siteName twice, as
        // DomainListNow's first two columns, followed by the service name as the group.
        ServiceDAO.filter(siteName)
                .stream()
                .map(service -> DomainDAO.filter( service.siteName, service.serviceName) )
                .filter( domains -> domains.size() > 0 )
                .flatMap(domains -> domains.stream().map(domain -> domain.serviceName).distinct())
                .forEach(serviceName -> {
                    try {
                        ers.addRow(Arrays.asList(siteName, siteName, serviceName));
                    } catch (Exception e) {
                        logger.error(e, e);
                    }
                });
        return resItem;
    }

}
