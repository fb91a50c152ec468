/*
 * Aggregation kinds a column can carry; ColumnInfo defaults to AVG.
 */
package com.quavilix.seculogic.metric;

public enum ColumnAggrType {
    NONE,
    AVG,
    AVG2,
    SUM,
    UTIL,
    FREE,
    MIN,
    MAX,
    MIN2,
    MAX2,
    TOTAL;
}
