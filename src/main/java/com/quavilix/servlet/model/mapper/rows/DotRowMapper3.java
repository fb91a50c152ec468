/*
 * Flattens each TxMapY3 point into a string row in list order, with the same eight columns as
 * DotRowMapper.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.seculogic.define.stat.perf.tx.map.TxMapY3;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DotRowMapper3 {

    public List<List<String>> mapRow(List<TxMapY3> result) {
        return result.stream().map(this::create).collect(Collectors.toList());
    }

    /**
     * No names are read from TxMapY3 here, so the eighth cell is always empty and the row width
     * stays at eight.
     */
    private List<String> create(TxMapY3 txMapY) {
        return Arrays.asList(
                String.valueOf(txMapY.txXpos),
                String.valueOf(txMapY.txYPos),
                String.valueOf(txMapY.cntSuccess),
                String.valueOf(txMapY.cntFail),
                String.valueOf(txMapY.cntDetection),
                String.valueOf(txMapY.cntPrevention),
                String.valueOf(txMapY.getMaxLegendPosition()),
                "");
    }
}
