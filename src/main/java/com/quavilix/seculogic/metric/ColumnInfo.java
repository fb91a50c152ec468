/*
 * Describes one metric column by index, name, alias or color, aggregation kind and a primitive
 * string. Constructors chain to the five-argument form, which leaves refIndex null and
 * minMaxRefColumn at -1.
 */
package com.quavilix.seculogic.metric;

public class ColumnInfo {
    public int columnIndex;
    public String columnName;
    public String colorOrAlias;
    public ColumnAggrType columnStatType;
    public int[] refIndex;
    public String primitive;
    /**
     * -1 means no referenced column; only the six-argument constructor sets another value.
     */
    public int minMaxRefColumn = -1;

    public String getColumnName() {
        return columnName;
    }

    /**
     * Defaults the aggregation kind to AVG.
     */
    public ColumnInfo(int columnIndex, String columnName, String colorOrAlias, String primitive) {
        this(columnIndex, columnName, colorOrAlias, ColumnAggrType.AVG, primitive);
    }

    public ColumnInfo(int columnIndex, String columnName, String colorOrAlias, ColumnAggrType columnStatType, String primitive) {
        this.colorOrAlias = colorOrAlias;
        this.columnName = columnName;
        this.columnIndex = columnIndex;
        this.columnStatType = columnStatType;
        this.primitive = primitive;
    }

    public ColumnInfo(int columnIndex, String columnName, String colorOrAlias, ColumnAggrType columnStatType, int minMaxRefColumn, String primitive) {
        this(columnIndex, columnName, colorOrAlias, columnStatType, primitive);
        this.minMaxRefColumn = minMaxRefColumn;
    }

    /**
     * Copies the column to a new index, removing every "Avg" from the name and trimming outer
     * spaces, so "Cpu Avg" becomes "Cpu". MIN and MAX columns return null, so callers must skip
     * nulls. The copy keeps neither refIndex nor minMaxRefColumn.
     */
    public ColumnInfo copyToRealColumnInfo(int columnIndex) {
        if (columnStatType != ColumnAggrType.MIN && columnStatType != ColumnAggrType.MAX) {
            ColumnInfo ci = new ColumnInfo(columnIndex, columnName.replaceAll("Avg", "").trim(), colorOrAlias, columnStatType, primitive);
            return ci;
        } else {
            return null;
        }
    }

    public ColumnInfo() {
    }

    /**
     * Leaves out primitive, refIndex and minMaxRefColumn.
     */
    @Override
    public String toString() {
        return "ColumnInfo{" +
                "columnIndex=" + columnIndex +
                ", columnName='" + columnName + '\'' +
                ", colorOrAlias='" + colorOrAlias + '\'' +
                ", columnStatType=" + columnStatType +
                '}';
    }
}
