/*
 * Holds one event id with per-hour pattern counts and turns it into a grid row: the id cell, one
 * cell per hour, then their total.
 */
package com.quavilix.servlet.model.mapper.event;

import com.dallelor.format.xml.GridRowXML;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EventHourly implements Comparable<EventHourly>
{
    String id;
    long triggerTime;
    public long patternCnt;
    /**
     * Hour entries keyed by string; toXML needs this map set, and neither constructor creates it.
     */
    public Map<String ,EventHourly> hourList ;

    public EventHourly(String id)
    {
        this.id = id;
        this.patternCnt = 0;
    }
    public EventHourly(String id,long time)
    {
        this.id = id;
        triggerTime = time;
        this.patternCnt = 0;
    }

    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public long getTriggerTime()
    {
        return triggerTime;
    }
    public void setTriggerTime(long triggerTime)
    {
        this.triggerTime = triggerTime;
    }
    public GridRowXML toXML(int rid)
    {
        GridRowXML row = new GridRowXML().setId(rid).addCell(id);

        // Hours come out in id order because compareTo compares ids, so hours holding 2 and 5 give
        // cells 2 and 5 and then the total 7.
        hourList.values() .stream().sorted()
                .forEach(h-> row.addCell(h.patternCnt,true));
        row.addCell(hourList.values() .stream().mapToLong(h->h.patternCnt).sum());
        return row;
    }


    @Override
    public int compareTo(@NotNull EventHourly tar)
    {
        // String.compareTo compares character by character, so id "10" sorts before "9".
        return this.getId().compareTo(tar.getId());
    }
}
