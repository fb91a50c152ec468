/*
 * Builds a single-row result set that carries a grid XML of services and their domain counts.
 * getResultSet takes all services when the site name is exactly "ALL", and the services of that
 * site otherwise. Both paths group the services by name, keep the first of each group, look up its
 * domains and add one grid row. The returned row holds the grid row count, the CRUD and data
 * source types given at construction, and the XML text, matching the four declared columns.
 */
package com.quavilix.servlet.model.mapper.site;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.monitor.Service;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ServiceListGrid_Act implements IFrontEndDataSet {

    private final String siteName;
    private final String crudType ;
    private final String dsType  ;

    /**
     * Arguments come in the order CRUD type, data source type, site name, which differs from the
     * field order.
     */
    public ServiceListGrid_Act(String crudTyupe, String dsType ,  String siteName) {
        this.siteName = siteName;
        this.crudType = crudTyupe;
        this.dsType = dsType;
    }

    @Override
    public List<String> getColType() {
        return Arrays.asList("Integer", "String", "String","String");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("rowTotal","crudType","dsType","xml");
    }

    @Override
    public List<List<String>> getResultSet() {
        // Objects.equals lets a null site name reach selectById instead of throwing.
        return Objects.equals(siteName ,"ALL") ? selectAll():selectById();
    }

    //service - domain
    private List<List<String>> selectById() {

        // groupingBy never makes an empty group, so findFirst below always has a value; the groups
        // come from a HashMap, so their order is not defined.
        Map<String, List<Service>> services = ServiceDAO.filter(siteName).stream().collect(Collectors.groupingBy(Service::getServiceName));
        DallelorGridXML xml = new DallelorGridXML();

        services.values().stream()
                .map(service->service.stream().findFirst().get())
                .map(service->{
                    List<Domain> domains = DomainDAO.filter(service.siteName, service.getServiceName());
                    // domainCnt is set on the Service object itself as well as written into the
                    // row.
                    service.domainCnt = domains.size();
                    // In a sequential stream each row is added before the next service is mapped,
                    // so ids read from the row count run 1, 2, 3 in the order rows are added.
                    return new GridRowXML().setId(xml.getRowCnt() + 1).addCell(siteName).addCell(service.getServiceName()).addCell(service.getServiceName()).addCell(service.domainCnt);
                })
                .forEach(xml::addRow)
        ;

        return  Arrays.asList(
                Arrays.asList(
                        String.valueOf(xml.getRowCnt()),
                        crudType ,
                        dsType,
                        xml.toString()
                )
        );
    }

    private List<List<String>> selectAll() {
        Map<String, List<Service>> services = ServiceDAO.selectAll().stream().collect(Collectors.groupingBy(Service::getServiceName));
        DallelorGridXML xml = new DallelorGridXML();

        services.values().stream()
                .map(service->service.stream().findFirst().get())
                .map(service->{
                    // Domains are looked up by each service's own site name, while the first cell
                    // holds the constructor's site name, which on this path is "ALL".
                    List<Domain> domains = DomainDAO.filter(service.siteName, service.getServiceName());
                    service.domainCnt = domains.size();
                    return new GridRowXML().setId(xml.getRowCnt() + 1).addCell(siteName).addCell(service.getServiceName()).addCell(service.getServiceName()).addCell(service.domainCnt);
                })
                .forEach(xml::addRow)
        ;

        return  Arrays.asList(
                Arrays.asList(
                        String.valueOf(xml.getRowCnt()),
                        crudType ,
                        dsType,
                        xml.toString()
                )
        );
    }


    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
