/*
 * Turns ranked counters into rows of rank, name and count, numbering from 1 in list order.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankCounter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GridRowMapper {
    /**
     * Never reset, so a second mapRow call on the same instance continues the numbering, e.g. 4, 5
     * after three rows.
     */
    int rank = 0;

    public List<List<String>> mapRow(List<TxRankCounter> result) {
        return result.stream().map(this::create).collect(Collectors.toList());
    }

    private List<String> create(TxRankCounter txRankPerf) {
        rank++;
        return Arrays.asList(String.valueOf(rank), txRankPerf.name, String.valueOf(txRankPerf.getCount()));
    }
}
