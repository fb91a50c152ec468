/*
 * Flattens stored TxMapY3 scatter results, given as lists under string keys, into one list without
 * filtering.
 */
package com.quavilix.servlet.model.mapper;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY3;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StatScatterMapper3
{
    private final TxFilter filter;
    //constructor
    public  StatScatterMapper3(TxFilter filter)
    {
        this.filter = filter;
    }
    //mapping
    public List<TxMapY3> mapRow(Map<String,List<TxMapY3>> rs)
    {
        // The lists are joined in the map's iteration order, and each list's elements keep their
        // own order.
        return rs.values().stream()
                .flatMap(dataSet->dataSet.stream())
                .collect(Collectors.toList());
    }

}
