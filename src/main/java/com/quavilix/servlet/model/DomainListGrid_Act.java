/*
 * Builds one grid row for the front end that packs the matching domains into a single grid XML
 * document. getResultSet picks every domain when the site name is "ALL", and otherwise filters by
 * site and service. Each domain first takes its agent count and last hit time from the site
 * manager's domain monitor. It is then rendered as a row, and the result carries the row count,
 * the passed CRUD and dataset types, and the XML text.
 */
package com.quavilix.servlet.model;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class DomainListGrid_Act implements IFrontEndDataSet {
    private final String siteName;
    private final String crudType;
    private final String dsType;
    private final String serviceName;
    private final String processKind;

    /**
     * Arguments come in the order crud type, dataset type, process kind, site name, service name,
     * so callers must keep that order.
     */
    public DomainListGrid_Act(String crudTyupe, String dsType, String processKind, String siteName,String serviceName) {
        this.siteName = siteName;
        this.serviceName = serviceName;
        this.crudType = crudTyupe;
        this.dsType = dsType;
        this.processKind = processKind;
    }

    @Override
    public List<String> getColType() {
        // Types pair by position with getColName, and only the row count is Integer.
        return Arrays.asList("Integer", "String", "String", "String");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("rowTotal", "crudType", "dsType", "xml");
    }

    @Override
    public List<List<String>> getResultSet() {
        // Objects.equals lets a null site name fall through to the filtered query instead of
        // throwing.
        return Objects.equals(siteName,"ALL")?selectAll():selectById();
    }
    private List<List<String>> selectById() {
        DallelorGridXML xml = new DallelorGridXML();

        DomainDAO.filter(siteName,serviceName).stream().map(domains -> {
            System.out.println(domains.domainName);
            // A domain with no entry under its own name in the monitor map keeps its existing
            // agent count and last hit time.
            Optional.ofNullable(SiteManager.getDomainMonitor(domains.siteName, domains.serviceName, domains.domainName).get(domains.domainName)).ifPresent(domainMonitor -> {
                domains.agentCnt = domainMonitor.getAgentCount();
                ((Domain) domains).lastHitTime = domainMonitor.getLastHitTime();
            });
            // Each row number is the XML row count plus one, so rows number 1, 2, 3 in stream
            // order. This works because the sequential stream adds each row before it maps the
            // next element.
            return Objects.equals(processKind, "domainManager") ? domains.toDomain(xml.getRowCnt() + 1) : domains.toXML(xml.getRowCnt() + 1);
        }).forEach(xml::addRow);

        // The result always has one row, whatever the domain count: the count, the crud type, the
        // dataset type and the whole XML.
        return Arrays.asList(Arrays.asList(String.valueOf(xml.getRowCnt()), this.crudType, this.dsType, xml.toString()));
    }
    private List<List<String>> selectAll() {
        DallelorGridXML xml = new DallelorGridXML();

        // Unlike the filtered path, this path adds at most 1000 domains. Because limit
        // short-circuits, domains past the first 1000 are never enriched or rendered.
        DomainDAO.getDomainLists().stream().map(domains -> {
            Optional.ofNullable(SiteManager.getDomainMonitor(domains.siteName, domains.serviceName, domains.domainName).get(domains.domainName)).ifPresent(domainMonitor -> {
                domains.agentCnt = domainMonitor.getAgentCount();
                ((Domain) domains).lastHitTime = domainMonitor.getLastHitTime();
            });
            return Objects.equals(processKind, "domainManager") ? domains.toDomain(xml.getRowCnt() + 1) : domains.toXML(xml.getRowCnt() + 1);
        }).limit(1000).forEach(xml::addRow);

        return Arrays.asList(Arrays.asList(String.valueOf(xml.getRowCnt()), this.crudType, this.dsType, xml.toString()));
    }


    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }

}
