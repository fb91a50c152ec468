/*
 * Keeps its parent's scatter columns and colors but takes rows from EsSearchManager.getTxScatter,
 * mapped by StatScatterMapper before DotRowMapper.
 */
package com.quavilix.servlet.model;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.manager.layer.EsSearchManager;
import com.quavilix.servlet.model.mapper.StatScatterMapper;
import com.quavilix.servlet.model.mapper.rows.DotRowMapper;

import java.util.List;

public class StatScatter_Act extends RealTimeScatter_Act {

    public StatScatter_Act(TxFilter filter) {
        super(filter);
    }

    @Override
    public List<List<String>> getResultSet() {
        // The same filter both drives the search and goes to the mapper.
        return new DotRowMapper()
                .mapRow(new StatScatterMapper(super.itemfilter).mapRow(EsSearchManager.getTxScatter(super.itemfilter)));
    }
}
