/*
 * Flattens every TimePerf2 list in the map into one row per sample, with no bucketing or filling.
 * It uses the same row layout as the hourly and minute mapper: three empty cells, the name twice,
 * the collect time, then one value per selected column.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.metric.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxStatMetricRowMapper3 {

    private final Logger logger =  LoggerFactory.getLogger(TxStatMetricRowMapper3.class);

    private final String[] itemSelect;
    private final Map<String, ColumnInfo> itemMapper;
    private final TxFilter itemfilter;

    public TxStatMetricRowMapper3(String[] itemSelect, Map<String, ColumnInfo> itemMapper, TxFilter itemfilter){
        this.itemSelect = itemSelect;
        this.itemMapper = itemMapper;
        this.itemfilter = itemfilter;
    }


    public List<List<String>> mapRow(Map<String, List<TimePerf2>> result) {
       // Rows come out in map iteration order, then in list order; an empty map gives an empty
       // list.
       return  result.values().stream().flatMap(m->m.stream()).map(this::create).collect(Collectors.toList());
    }

    private List<String> create(TimePerf2 metric) {
        String domainName = metric.name;

        try {
            List<String> row = new ArrayList<>(Arrays.asList("","","", domainName, domainName , String.valueOf(metric.getCollectTime())));

            for(String colName :itemSelect) {
                // A column name missing from itemMapper throws here and is caught below.
                float val =  metric.values[itemMapper.get(colName).columnIndex];
                row.add(String.valueOf(val));
            }

            return row;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }
}
