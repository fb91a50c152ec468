/*
 * Defines the three SQL statistic columns for TxMap, with the same shape as the domain statistic
 * enum: index, display name, group key, aggregation type and value type. Static lists derived from
 * values() give the columns, their ColumnInfo forms, their names, a comma-joined name string and a
 * count, all in declaration order. The main method sends each column's definition to
 * PerfCreateUtil._gen.
 */
package com.quavilix.seculogic.metric;

import com.quavilix.common.util.ElasticSearchColumnDefine;
import com.quavilix.common.util.PerfCreateUtil;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public enum TxMapStatColumnEnum {
	SQL_EXECUTIONS(0, "Sql Executions", "SQL_EXECUTIONS", ColumnAggrType.SUM, "Float"),
	SQL_SELECT_ROWS(1, "Sql Select Rows", "SQL_SELECT_ROWS", ColumnAggrType.SUM, "Float"),
	/**
	 * All three use SUM, so toRealColumName returns each name unchanged and isRealTime is true for
	 * each.
	 */
	SQL_UPDATE_ROWS(2, "Sql Update Rows", "SQL_UPDATE_ROWS", ColumnAggrType.SUM, "Float");

	/**
	 * create column
	 */
	public static void main(String[] args) {
		// There is one call per constant, with keys and group names matching the constants.
		PerfCreateUtil._gen("SQL_EXECUTIONS", "SQL_EXECUTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("SQL_SELECT_ROWS", "SQL_SELECT_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("SQL_UPDATE_ROWS", "SQL_UPDATE_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
	}

	// ======================== Instance ============================//
	private final int columnIndex;
	private final String columnName;
	private final String color;
	private final ColumnAggrType colAggrType;
	private final int[] refIndex;
	private final String type;

	private TxMapStatColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colAggrType, int refIdx[]
			, String type) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.color = color;
		this.colAggrType = colAggrType;
		this.refIndex = refIdx;
		this.type = type;
	}

	private TxMapStatColumnEnum(int columnIndex, String columnName, String color, String type) {
		// Defaults the aggregation to AVG, and through the next constructor sets refIndex to an
		// empty array.
		this(columnIndex, columnName, color, ColumnAggrType.AVG, type);
	}

	private TxMapStatColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colType, String type) {
		// Supplies an empty refIndex for every constant here, so getRefIndexFrist below throws
		// ArrayIndexOutOfBoundsException for each of them.
		this(columnIndex, columnName, color, colType, new int[0], type);
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColor() {
		return color;
	}

	public ColumnAggrType getColAggrType() {
		return colAggrType;
	}

	/**
	 * Returns the stored array itself, which the ColumnInfo entries below also share.
	 */
	public int[] getRefIndex() {
		return refIndex;
	}

	public int getRefIndexFrist() {
		return refIndex[0];
	}

	// =======================================================//
	public static List<TxMapStatColumnEnum> STAT_COLUMN_INFO_ARRAY =
		Arrays.asList(TxMapStatColumnEnum.values());

	/**
	 * This must stay below STAT_COLUMN_INFO_ARRAY because static fields initialize in textual
	 * order. Each ColumnInfo is given its constant's refIndex array.
	 */
	public static List<ColumnInfo> STAT_COLUMN_INFO_ARRAY2 = STAT_COLUMN_INFO_ARRAY
		.stream().map(v -> {
			ColumnInfo columnInfo = new ColumnInfo(v.getColumnIndex(), v.getColumnName(), v.getColor(),
				v.getColAggrType(), v.type);
			columnInfo.refIndex = v.getRefIndex();
			return columnInfo;
		})
		.collect(Collectors.toList());
	public static List<String> STAT_COLUMN_NAME_ARRAY = STAT_COLUMN_INFO_ARRAY.stream().map(v ->
		v.columnName).collect(Collectors.toList());
	/**
	 * Yields "Sql Executions,Sql Select Rows,Sql Update Rows".
	 */
	public static String STAT_COLUMN_NAMES = STAT_COLUMN_INFO_ARRAY.stream()
		.map(v -> v.columnName)
		.collect(Collectors.joining(","));
	/**
	 * This is 3 here.
	 */
	public static int STAT_COLUMN_COUNT = STAT_COLUMN_INFO_ARRAY.size();

	/**
	 * Strips " Avg" or " Avg2" only for the AVG and AVG2 types; because replaceAll takes a regex,
	 * these plain patterns match literally.
	 */
	public String toRealColumName() {
		if (colAggrType == ColumnAggrType.AVG) {
			return columnName.replaceAll(" Avg", "");
		} else if (colAggrType == ColumnAggrType.AVG2) {
			return columnName.replaceAll(" Avg2", "");
		}
		return columnName;
	}

	// MIN, MAX is only used stat time, no real time value exist
	boolean isRealTime() {
		return !statOnlyAggrType.contains(colAggrType);
	}

	/**
	 * Set as each constant is built, so it is ready before any isRealTime call.
	 */
	EnumSet<ColumnAggrType> statOnlyAggrType = EnumSet.of(ColumnAggrType.MIN, ColumnAggrType.MAX, ColumnAggrType.MIN2,
			ColumnAggrType.MAX2);
}
