/*
 * Produces scatter-plot rows from a TxStatWrapper3 by reusing RealTimeScatter_Act and replacing
 * only getResultSet.
 */
package com.quavilix.servlet.model.mapper.tx;

import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.servlet.model.RealTimeScatter_Act;
import com.quavilix.servlet.model.mapper.StatScatterMapper3;
import com.quavilix.servlet.model.mapper.rows.DotRowMapper3;

import java.util.List;

import org.apache.log4j.Logger;

public class TxScatter3_Act  extends RealTimeScatter_Act {

    private final TxStatWrapper3 txStatWrapper;


    static Logger logger= Logger.getLogger(TxScatter3_Act.class);

    public TxScatter3_Act(TxStatWrapper3 txStatWrapper) {
        super(null);
        this.txStatWrapper = txStatWrapper;

    }


    @Override
    public List<List<String>> getResultSet() {
        // The transaction map goes through StatScatterMapper3, built with the inherited
        // itemfilter, and then through DotRowMapper3; the superclass constructor received null
        // here.
        return  new DotRowMapper3().mapRow(new StatScatterMapper3(itemfilter).mapRow( txStatWrapper.getTxMap() ));
    }
}
