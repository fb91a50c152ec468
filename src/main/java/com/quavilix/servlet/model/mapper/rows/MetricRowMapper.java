/*
 * Converts metric samples into string rows whose value cells follow the selected column names.
 * Each name is looked up in itemMapper to find its index into TimePerf.values. mapRow either emits
 * one row per sample or, with group aggregation, collapses every sample from all MetricData
 * entries into a single summed row.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.metric.MetricData;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class MetricRowMapper {
    static Logger logger = Logger.getLogger(MetricRowMapper.class);

    private final String[] itemSelect;
    private final Map<String, ColumnInfo> itemMapper;

    public MetricRowMapper(String[] itemSelect, Map<String, ColumnInfo> itemMapper) {
        this.itemSelect = itemSelect;
        this.itemMapper = itemMapper;
    }

    public List<List<String>> mapRow(boolean isGroupAggregation, Map<String, MetricData> result) {
        if (isGroupAggregation) {
            List<TimePerf> list = result.values().stream().flatMap(dataSet -> dataSet.metricQueue.stream())
                    .collect(Collectors.toList());
            return createGroup(list);
        }
        return result.values().stream()
                .flatMap(dataSet -> dataSet.metricQueue.stream())
                .map(this::create)
                .collect(Collectors.toList());
    }

    private List<List<String>> createGroup(List<TimePerf> list) {
        TimePerf tpp = null;
        List<String> row;
        float val = 0;
        for (TimePerf tp : list) {
            // The first sample supplies the group and collect time of the summed row.
            if (tpp == null) {
                tpp = tp;
            }
            for (String colName : itemSelect) {
                // Adds every selected column of every sample into one total; two samples with a=1,
                // b=2 and a=3, b=4 give 10.0.
                val += tp.values[itemMapper.get(colName).columnIndex];
            }
        }
        // With no samples the result is an empty list rather than a row.
        if (tpp == null) {
            return new ArrayList<>();
        }
        // The name cell holds the literal text name and the tooltip is blank; the row has seven
        // cells whatever the number of selected columns.
        row = new ArrayList<>(Arrays.asList("", "", tpp.group, "name", "", String.valueOf(tpp.collectTime), String
                .valueOf(val)));
        List<List<String>> myList = new ArrayList<>();
        myList.add(row);
        return myList;
    }

    private List<String> create(TimePerf metric) {
        List<String> row = new ArrayList<>(Arrays.asList("", "", metric.group, metric.name, Strings.nullToEmpty
                (metric.tooltip), String.valueOf(metric.collectTime)));
        for (String colName : itemSelect) {
            // A column name missing from itemMapper makes get return null, and this line then
            // throws NullPointerException.
            float val = metric.values[itemMapper.get(colName).columnIndex];
            row.add(String.valueOf(val));
        }
        return row;
    }


}
