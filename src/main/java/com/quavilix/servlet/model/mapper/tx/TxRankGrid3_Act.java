/*
 * Supplies ranking grid rows from a TxStatWrapper3. getResultSet has GridMapper3 build statistics
 * for the item named at construction, and GridRowMapper3 turns them into rows. The columns are
 * declared as Rank, Name and Count, typed Integer, String and Integer.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.model.mapper.GridMapper3;
import com.quavilix.servlet.model.mapper.rows.GridRowMapper3;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class TxRankGrid3_Act implements IFrontEndDataSet {

    private final TxStatWrapper3 txStatWrapper;
    private final TxFilter filter = null;// 미사용
    private final String rankItemName;
    int rank;

    static Logger logger= Logger.getLogger(TxRankGrid3_Act.class);

    public TxRankGrid3_Act(TxStatWrapper3 txStatWrapper, String rankItem) {
        this.txStatWrapper = txStatWrapper;
        this.rankItemName = rankItem;
        this.rank = 0;
    }

    @Override
    public List<String> getColType() {
        // ["Rank",1], ["Name",1],["Count", 1]
        return Stream.of("Integer", "String", "Integer").collect(Collectors.toList());
    }

    @Override
    public List<String> getColName() {
        // ["Rank",1], ["Name",1],["Count", 1]
        return Stream.of("Rank", "Name", "Count").collect(Collectors.toList());
    }

    @Override
    public List<List<String>> getResultSet() {
        // The rows are rebuilt from the wrapper on every call, and the two mappers must run in
        // this order because the row mapper takes the grid mapper's output.
        return new GridRowMapper3().mapRow(new GridMapper3(txStatWrapper, rankItemName).mapRowStat());
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
