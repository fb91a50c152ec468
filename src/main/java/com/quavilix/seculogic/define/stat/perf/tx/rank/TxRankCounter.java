/*
 * A named occurrence count that can be raised by one or by a batch.
 */
package com.quavilix.seculogic.define.stat.perf.tx.rank;

public class TxRankCounter implements Comparable<TxRankCounter>
{
    public String name;
    private long count = 0;

    public TxRankCounter(String name) {
        this.name = name;
    }

    public void addTx()
    {
        this.count++;
    }

    public long getCount() {
        return this.count;
    }

    public void addCount(long count)
    {
        this.count += count;
    }

    /**
     * Sorts larger counts first: comparing count 5 with count 3 gives 3 - 5 = -2.
     */
    @Override
    public int compareTo(TxRankCounter o1) {
        return (int)(o1.count - count);
    }
}
