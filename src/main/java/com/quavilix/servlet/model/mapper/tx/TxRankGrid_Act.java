/*
 * Supplies ranking grid rows from a TxStatWrapper. GridMapper builds statistics for the item named
 * at construction, and GridRowMapper turns them into rows for the Rank, Name and Count columns,
 * typed Integer, String and Integer.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.GridMapper;
import com.quavilix.servlet.model.mapper.rows.GridRowMapper;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class TxRankGrid_Act  implements IFrontEndDataSet {

    private final TxStatWrapper  txStatWrapper;
    private final TxFilter filter = null;// 미사용
    private final String cacheKey;
    private final String rankItemName;
    private final String parentKey;
    int rank;

    static Logger logger= Logger.getLogger(TxRankGrid_Act.class);

    /**
     * Arguments come in the order wrapper, parent key, cache key, rank item name.
     */
    public TxRankGrid_Act(TxStatWrapper txStatWrapper, String parentKey, String cachekey, String rankItem) {
        this.txStatWrapper = txStatWrapper;
        this.cacheKey = cachekey;
        this.rankItemName = rankItem;
        this.parentKey = parentKey;
        this.rank = 0;
    }
    @Override
    public List<String> getColType() {
        // ["Rank",1], ["Name",1],["Count", 1]
        return Stream.of("Integer","String","Integer").collect(Collectors.toList());
    }

    @Override
    public List<String> getColName() {
        // ["Rank",1], ["Name",1],["Count", 1]
        return Stream.of("Rank","Name","Count").collect(Collectors.toList());
    }

    @Override
    public List<List<String>> getResultSet() {
        // A new pair of mappers is made on every call, so each call recomputes from the wrapper's
        // current state and never reuses earlier rows.
        return  new GridRowMapper().mapRow( new GridMapper(txStatWrapper, rankItemName).mapRowStat());
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
