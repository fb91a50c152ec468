/*
 * Feeds the event occurrence bar chart. It queries occurrences for the time range, time id, count
 * and view. It sorts them by id and returns one row per occurrence, holding the critical count,
 * the warning count and the id. getColorSet gives a color for each of the two count series.
 */
package com.quavilix.servlet.model.mapper.event;

import com.quavilix.seculogic.db.dao.EventHistoryEsDAO;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class EventOccurBar_Act implements IFrontEndDataSet
{
    private final long fromTm;
    private final long toTm;
    private final String timeId;
    private final int timeCnt ;
    private final String timeView;

    public EventOccurBar_Act(long fromTm, long toTm, String timeId, int timeCnt, String timeV)
    {
        this.fromTm = fromTm;
        this.toTm = toTm;
        this.timeId = timeId;
        this.timeCnt = timeCnt;
        this.timeView = timeV;
    }

    @Override
    public List<String> getColType()
    {
        return Arrays.asList("Integer", "Integer", "String");
    }

    @Override
    public List<String> getColName()
    {
        return Arrays.asList("critical", "warning", "hour");
    }

    @Override
    public List<List<String>> getResultSet()
    {
        List<EventOccur> rs = EventHistoryEsDAO.filterquery(fromTm,toTm,timeId,timeCnt,timeView);
        // Sorting by EventOccur id sets the bar order, whatever order the query returned.
        return rs.stream()
                 .sorted()
                 .map(oc->oc.toList())
                 .collect(Collectors.toList());
    }
    @Override
    public Optional<List<List<String>>> getColorSet()
    {
        // Each entry holds a series name that matches a column name, its color, and a third value
        // "0".
        List<List<String>> colorSetting  = new ArrayList<>();
        colorSetting.add(Arrays.asList("critical","#ffa500", "0"));
        colorSetting.add(Arrays.asList("warning","#29b12f" ,"0"));
        return Optional.of(colorSetting);
    }
}
