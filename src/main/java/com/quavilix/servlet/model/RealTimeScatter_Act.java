/*
 * Supplies scatter-chart data selected by a transaction filter. ScatterMapper produces the dots,
 * and DotRowMapper flattens them into eight-column rows: collect time, elapsed-time position, four
 * outcome counts, a reason code and instance names. A fixed color table for named series is also
 * supplied. StatScatter_Act reuses these columns and colors but changes how the rows are obtained.
 */
package com.quavilix.servlet.model;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.ScatterMapper;
import com.quavilix.servlet.model.mapper.rows.DotRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class RealTimeScatter_Act implements IFrontEndDataSet {
    /**
     * This is public so that the subclass can pass the same filter to its own search and mapper.
     */
    public final TxFilter itemfilter;

    public RealTimeScatter_Act(TxFilter filter) {
        this.itemfilter = filter;
    }

    @Override
    public List<String> getColType() {
        // The types align by position with the eight names in getColName.
        return Arrays.asList("Date", "Integer", "Integer", "Integer", "Integer", "Integer", "Integer", "String");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("collectTime", "elapsedTimePos", "cntSuccess", "cntFail", "cntDetection", "cntPrevention", "mostDelayReasonCode", "instanceNames");
    }

    @Override
    public List<List<String>> getResultSet() {
        return new DotRowMapper()
                .mapRow(new ScatterMapper(itemfilter).mapRow());
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        // Each entry holds a series name, a color string and a third value, which is "1.0" in
        // every entry. A new list is built on each call.
        List<List<String>> colorSetting = new ArrayList<>();
        colorSetting.add(Arrays.asList("SQL_TIME", "#00ff00", "1.0"));
        colorSetting.add(Arrays.asList("LOGIC_TIME", "#808080", "1.0"));
        colorSetting.add(Arrays.asList("SQL_EXECUTIONS", "#dc5a28", "1.0"));
        colorSetting.add(Arrays.asList("SQL_DML_ROWS", "#AA4BE6", "1.0"));
        colorSetting.add(Arrays.asList("SQL_SELECT_ROWS", "#FFC800", "1.0"));
        colorSetting.add(Arrays.asList("SQL_INSERT_ROWS", "#1ED7E6", "1.0"));
        colorSetting.add(Arrays.asList("SQL_UPDATE_ROWS", "#8DC759", "1.0"));
        colorSetting.add(Arrays.asList("SQL_DELETE_ROWS", "#B285A3", "1.0"));
        return Optional.of(colorSetting);
    }
}
