/*
 * Holds the name of one ranked value with the document count reported for it.
 */
package com.quavilix.seculogic.define.stat.perf.tx.rank;

public class TxRankCounter3
{
    public String name;
    public long count = 0;

    public TxRankCounter3(String name,long docCount) {
        this.name = name;
        this.count = docCount;
    }
}
