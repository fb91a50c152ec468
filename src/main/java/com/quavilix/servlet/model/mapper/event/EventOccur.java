/*
 * Counts critical and warning occurrences for one id and gives them as a bar chart row of critical
 * count, warning count and id. Instances sort by id.
 */
package com.quavilix.servlet.model.mapper.event;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class EventOccur implements  Comparable<EventOccur>
{
    String id;
    long triggerTime;
    String level;

    public int critial;
    public int down ;
    public int warning ;

    public EventOccur(String id)
    {
        this.id = id;
        this.critial = 0;
        this.down = 0;
        this.warning = 0;
    }
    /**
     * Stores the level string and leaves the counters at their default 0; setLevel is what counts
     * levels.
     */
    public EventOccur(String id,long time,String level)
    {
        this.id = id;
        this.triggerTime = time;
        this.level = level;
    }

    public String getId()
    {
        return id;
    }

    public String getLevel()
    {
        return level;
    }

    /**
     * Adds one to the counter for the given level and leaves the level field unchanged. Other
     * levels change nothing, and a null level throws NullPointerException.
     */
    public void setLevel(String level)
    {
        switch(level)
        {
            case "critical":
                critial++;
                break;
            case "warning":
                warning++;
                break;
        }
    }

    public List<String> toList()
    {
        // The order critical, warning, id matches the columns of EventOccurBar_Act.
        return Stream.of(String.valueOf(critial),
                String.valueOf(warning),
                id)
                .collect(Collectors.toList());
    }

    /**
     * True when no positive trigger time was set, as after the one-argument constructor.
     */
    public boolean isEmpty()
    {
        return triggerTime <= 0;
    }

    @Override
    public int compareTo(@NotNull EventOccur o)
    {
        return id.compareTo(o.getId());
    }
}
