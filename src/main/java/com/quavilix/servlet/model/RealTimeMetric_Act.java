/*
 * Describes and fills a metric grid with six fixed descriptor columns, followed by one Float
 * column for each selected metric name. Rows come from the real-time metric manager under the
 * "domain_real_metric" key, using the stored filter. MetricRowMapper then shapes them using the
 * selected names, the column map and the group-aggregation flag. Column names and types must stay
 * aligned with each other and with the rows the mapper emits.
 */
package com.quavilix.servlet.model;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.manager.RealTimeMetricManager;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.rows.MetricRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class RealTimeMetric_Act implements IFrontEndDataSet {
    static Logger logger = Logger.getLogger(RealTimeMetric_Act.class);
    /**
     * The order of this array fixes the order of the trailing metric columns in both names and
     * types.
     */
    private final String[] itemSelect;
    private final MetricFilter itemfilter;
    private final Map<String, ColumnInfo> itemMapper;

    private boolean isGroupAggregation;

    public RealTimeMetric_Act(MetricFilter timeMetricFilter, String[] select, Map<String, ColumnInfo> columnMap,boolean isGroupAggregation) {
        this.itemSelect = select;
        this.itemfilter = timeMetricFilter;
        this.itemMapper = columnMap;
        this.isGroupAggregation = isGroupAggregation;
    }

    @Override
    public List<String> getColType() {
        List<String> colTypes = new ArrayList<>(Arrays.asList("String", "String", "String", "String", "String", "Date"));
        // For a selection {"cpu","mem"}, this yields the six base types plus two "Float" entries,
        // eight in all.
        IntStream.range(0, itemSelect.length).forEach(index -> colTypes.add("Float"));

        return colTypes;
    }

    @Override
    public List<String> getColName() {
        // These must match getColType one for one, and siteName fills the first two names.
        List<String> colNames = new ArrayList<>(Arrays.asList("siteName", "siteName", "group", "name", "tooltip", "collectTime"));
        IntStream.range(0, itemSelect.length).forEach(index -> colNames.add(itemSelect[index]));

        return colNames;
    }

    @Override
    public List<List<String>> getResultSet() {
        return new MetricRowMapper(itemSelect, itemMapper).mapRow(isGroupAggregation,RealTimeMetricManager.getInstance().get("domain_real_metric", itemfilter));
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
