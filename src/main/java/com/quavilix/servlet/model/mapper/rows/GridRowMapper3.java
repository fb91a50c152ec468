/*
 * Turns TxRankCounter3 entries into rows of rank, name and count, reading the count field directly
 * and numbering from 1 in list order.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankCounter3;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GridRowMapper3 {
    /**
     * Shared across calls: if the instance is reused, the ranks keep rising.
     */
    int rank = 0;

    public List<List<String>> mapRow(List<TxRankCounter3> result) {
        return result.stream().map(this::create).collect(Collectors.toList());
    }

    private List<String> create(TxRankCounter3 txRankPerf) {
        rank++;
        return Arrays.asList(String.valueOf(rank), txRankPerf.name, String.valueOf(txRankPerf.count));
    }
}
