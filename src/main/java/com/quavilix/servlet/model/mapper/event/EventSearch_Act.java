/*
 * Serves the event history list to the front end as one row: the grid XML, the crud type, the data
 * set type "eventList" and the row count. Events between from and to are added in the order the
 * query returns them, with no sorting.
 */
package com.quavilix.servlet.model.mapper.event;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.db.dao.EventHistoryEsDAO;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class EventSearch_Act implements IFrontEndDataSet
{
    private final String crudType;
    private final long from;
    private final long to;

    public EventSearch_Act(String crudType, long from, long to)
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

        List<Event> rsList = EventHistoryEsDAO.query(from,to);
        // Each event is mapped just before forEach adds it, so its row id is the number of rows
        // already added plus one.
        rsList.stream() .map(ev->ev.toHistoryXML(xml.getRowCnt()+1))
                        .forEach(xml::addRow);
        // Values follow the column order of getColName.
        return Arrays.asList(Arrays.asList(xml.toString(), crudType, "eventList" , String.valueOf(xml.getRowCnt())));
    }

    @Override
    public Optional<List<List<String>>> getColorSet()
    {
        return Optional.empty();
    }
}
