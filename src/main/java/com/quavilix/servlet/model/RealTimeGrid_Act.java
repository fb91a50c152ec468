/*
 * Serves a three-column grid of rank, name and count. GridMapper builds rows from the metric
 * filter, and GridRowMapper turns them into lists of strings.
 */
package com.quavilix.servlet.model;

import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.GridMapper;
import com.quavilix.servlet.model.mapper.rows.GridRowMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class RealTimeGrid_Act implements IFrontEndDataSet {
    private final MetricFilter itemFilter;

    public RealTimeGrid_Act(MetricFilter filter) {
        this.itemFilter = filter;
    }

    @Override
    public List<String> getColType() {
        // These types must stay aligned by position with the three names in getColName.
        return Arrays.asList("Integer", "String", "Integer");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("Rank", "Name", "Count");
    }

    @Override
    public List<List<String>> getResultSet() {
        // Nothing is cached, so every call builds both mappers again and recomputes the rows.
        return new GridRowMapper()
                .mapRow(new GridMapper(itemFilter).mapRow());
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
