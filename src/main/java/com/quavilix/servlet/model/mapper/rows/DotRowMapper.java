/*
 * Flattens each TxMapY2 point into an eight-column string row, keeping list order.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DotRowMapper {

    public List<List<String>> mapRow(List<TxMapY2> result) {
        return result.stream().map(this::create).collect(Collectors.toList());
    }

    /**
     * Columns are x, y, the success, fail, detection and prevention counts, the max legend
     * position, then the names joined by commas; names a and b give a,b, and an empty list gives
     * an empty string.
     */
    private List<String> create(TxMapY2 txMapY) {
        return Arrays.asList(
                String.valueOf(txMapY.txXpos),
                String.valueOf(txMapY.txYPos),
                String.valueOf(txMapY.cntSuccess),
                String.valueOf(txMapY.cntFail),
                String.valueOf(txMapY.cntDetection),
                String.valueOf(txMapY.cntPrevention),
                String.valueOf(txMapY.getMaxLegendPosition()),
                txMapY.names.stream().collect(Collectors.joining(",")));
    }
}
