/*
 * Flattens stored scatter results, given as lists of points under string keys, into one list
 * without filtering.
 */
package com.quavilix.servlet.model.mapper;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StatScatterMapper
{
    private final TxFilter filter;
    //constructor
    public  StatScatterMapper(TxFilter filter)
    {
        this.filter = filter;
    }
    //mapping
    public List<TxMapY2> mapRow(Map<String,List<TxMapY2>> rs)
    {
        // For {"a":[p,q],"b":[r]}, the result is p, q, r when the map yields key a first, with
        // each list kept in its own order.
        return rs.values().stream()
                .flatMap(dataSet->dataSet.stream())
                .collect(Collectors.toList());
    }

}
