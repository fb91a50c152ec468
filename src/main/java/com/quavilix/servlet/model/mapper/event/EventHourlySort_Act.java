/*
 * Serves the hourly event grid to the front end as one row of four values: the grid XML, the crud
 * type given to the constructor, the data set type "eventHour" and the row count. It reads the
 * hourly events between from and to, sorts them by id and adds one grid row for each.
 */
package com.quavilix.servlet.model.mapper.event;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.db.dao.EventHistoryEsDAO;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class EventHourlySort_Act implements IFrontEndDataSet
{
    private final long from;
    private final long to;
    private final String crudType;

    public EventHourlySort_Act(String crudType , long from ,long to)
    {
        this.crudType = crudType;
        this.from = from;
        this.to = to;
    }

    @Override
    public List<String> getColType()
    {
        return Arrays.asList("String", "String", "String", "Integer");
    }

    @Override
    public List<String> getColName()
    {
        return Arrays.asList("xml", "crudType", "dsType", "rowTotal");
    }

    @Override
    public List<List<String>> getResultSet()
    {
        DallelorGridXML xml = new DallelorGridXML();

        List<EventHourly> rsList = EventHistoryEsDAO.selectAll(from,to);
        // sorted first collects every element, and then each element passes map and forEach before
        // the next one, so the row id getRowCnt()+1 counts the rows already added.
        rsList.stream() .sorted()
                         .map(ev->ev.toXML(xml.getRowCnt() + 1))
                         .forEach(xml::addRow);

        // Values follow the column order of getColName and getColType.
        return Arrays.asList(Arrays.asList(xml.toString(), crudType, "eventHour" , String.valueOf(xml.getRowCnt())));
    }

    @Override
    public Optional<List<List<String>>> getColorSet()
    {
        return Optional.empty();
    }

}
