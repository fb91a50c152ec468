/*
 * Defines fifteen integer transaction-map columns, each with an index, a display name, a color
 * string, an aggregation type and a type name. Static lists built from values() expose them as
 * ColumnInfo objects, as a name list, as one comma-joined string and as a count. main calls
 * PerfCreateUtil._gen once per column with its key, SUM and the Integer type.
 */
package com.quavilix.storage.define.column;

import com.quavilix.common.util.ElasticSearchColumnDefine;
import com.quavilix.common.util.PerfCreateUtil;
import com.quavilix.seculogic.metric.ColumnAggrType;
import com.quavilix.seculogic.metric.ColumnInfo;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public enum TxMapIntegerColumnEnum {

	/**
	 * Every constant uses the five-argument constructor, so each has SUM and an empty refIndex.
	 * Indexes follow declaration order, 0 to 14.
	 */
	ELAPSED_TIME(0, "Elapsed Time", "SUM", ColumnAggrType.SUM, "Integer"),
	IS_SUCCESS(1, "Is Success", "SUM", ColumnAggrType.SUM, "Integer"),
	IS_FAIL(2, "Is Fail", "SUM", ColumnAggrType.SUM, "Integer"),
	IS_DETECTIONS(3, "Is Detections", "SUM", ColumnAggrType.SUM, "Integer"),
	IS_PREVENTIONS(4, "Is Preventions", "SUM", ColumnAggrType.SUM, "Integer"),
	NEW_USER_SID(5, "New User Sid", "SUM", ColumnAggrType.SUM, "Integer"),
	NEW_AP_SID(6, "New Ap Sid", "SUM", ColumnAggrType.SUM, "Integer"),
	/**
	 * From here on, the color argument carries the same key that main passes as _gen's second
	 * argument; for example, APC_TIME carries AP_CLASS_TIME.
	 */
	SQL_TIME(7, "Sql Time", "SQL_TIME", ColumnAggrType.SUM, "Integer"),
	APC_TIME(8, "Apc Time", "AP_CLASS_TIME", ColumnAggrType.SUM, "Integer"),
	SQL_EXECUTIONS(9, "Sql Executions", "SQL_EXECUTIONS", ColumnAggrType.SUM, "Integer"),
	SQL_DML_ROWS(10, "Sql Dml Rows", "SQL_DML_ROWS", ColumnAggrType.SUM, "Integer"),
	SQL_SELECT_ROWS(11, "Sql Select Rows", "SQL_SELECT_ROWS", ColumnAggrType.SUM, "Integer"),
	SQL_INSERT_ROWS(12, "Sql Insert Rows", "SQL_INSERT_ROWS", ColumnAggrType.SUM, "Integer"),
	SQL_UPDATE_ROWS(13, "Sql Update Rows", "SQL_UPDATE_ROWS", ColumnAggrType.SUM, "Integer"),
	SQL_DELETE_ROWS(14, "Sql Delete Rows", "SQL_DELETE_ROWS", ColumnAggrType.SUM, "Integer"),
	;

	private final int columnIndex;
	private final String columnName;
	private final String color;
	private final ColumnAggrType colAggrType;
	private final int[] refIndex;
	private final String type;

	/**
	 * Static fields initialize after the constants, so values() is complete here. Arrays.asList
	 * gives a fixed-size list.
	 */
	public static List<TxMapIntegerColumnEnum> STAT_COLUMN_INFO_ARRAY = Arrays.asList(TxMapIntegerColumnEnum.values());
	/**
	 * Each ColumnInfo gets the constant's own refIndex array reference, not a copy.
	 */
	public static List<ColumnInfo> STAT_COLUMN_INFO_ARRAY2 = STAT_COLUMN_INFO_ARRAY.stream().map(v -> {
		ColumnInfo columnInfo = new ColumnInfo(
				v.getColumnIndex(),  v.getColumnName(), 
				v.getColor(),  v.getColAggrType(), ((TxMapIntegerColumnEnum) v).type);
		columnInfo.refIndex = v.getRefIndex();
		return columnInfo;
	}).collect(Collectors.toList());
	public static List<String> STAT_COLUMN_NAME_ARRAY = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapIntegerColumnEnum) v).columnName)
			.collect(Collectors.toList());
	/**
	 * Yields "Elapsed Time,Is Success,...,Sql Delete Rows" in declaration order.
	 */
	public static String STAT_COLUMN_NAMES = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapIntegerColumnEnum) v).columnName)
			.collect(Collectors.joining(","));
	/**
	 * 15 with the constants above.
	 */
	public static int STAT_COLUMN_COUNT = STAT_COLUMN_INFO_ARRAY.size();
	

	/**
	 * The first seven calls pass only the column key. The rest also pass the second key that
	 * matches the constant's color string.
	 */
	public static void main(String[] args) {
		PerfCreateUtil._gen("ELAPSED_TIME", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("IS_SUCCESS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("IS_FAIL", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("IS_DETECTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("IS_PREVENTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("NEW_USER_SID", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("NEW_AP_SID", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_TIME","SQL_TIME", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("APC_TIME","AP_CLASS_TIME", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_EXECUTIONS","SQL_EXECUTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_DML_ROWS","SQL_DML_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_SELECT_ROWS","SQL_SELECT_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_INSERT_ROWS","SQL_INSERT_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_UPDATE_ROWS","SQL_UPDATE_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
		PerfCreateUtil._gen("SQL_DELETE_ROWS","SQL_DELETE_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Integer);
	}

	TxMapIntegerColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colAggrType, int[] refIdx,
			String type) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.color = color;
		this.colAggrType = colAggrType;
		this.refIndex = refIdx;
		this.type = type;
	}

	/**
	 * Defaults the aggregation to AVG, and through the next constructor, refIndex to an empty
	 * array.
	 */
	TxMapIntegerColumnEnum(int columnIndex, String columnName, String color, String type) {
		this(columnIndex, columnName, color, ColumnAggrType.AVG, type);
	}

	TxMapIntegerColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colType, String type) {
		// An empty array, rather than null, keeps getRefIndex callers free of null checks.
		this(columnIndex, columnName, color, colType, new int[0], type);
	}

	public int getColumnIndex() {
		return this.columnIndex;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public String getColor() {
		return this.color;
	}

	public ColumnAggrType getColAggrType() {
		return this.colAggrType;
	}

	public int[] getRefIndex() {
		return this.refIndex;
	}

	/**
	 * Needs a non-empty refIndex. With the empty array from the shorter constructors, it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getRefIndexFrist() {
		return this.refIndex[0];
	}

	/**
	 * True unless the aggregation is MIN, MAX, MIN2 or MAX2, so it is true for every SUM constant
	 * here.
	 */
	boolean isRealTime() {
		return !statOnlyAggrType.contains(colAggrType);
	}

	/**
	 * This is a per-constant instance field, created before each constructor body runs.
	 */
	EnumSet<ColumnAggrType> statOnlyAggrType = EnumSet.of(ColumnAggrType.MIN, ColumnAggrType.MAX, ColumnAggrType.MIN2,
			ColumnAggrType.MAX2);

	/**
	 * replaceAll takes a regex. An AVG column named "Sql Time Avg" becomes "Sql Time". With AVG,
	 * "X Avg2" would become "X2", because " Avg" matches first. Non-average columns keep their
	 * name.
	 */
	public String toRealColumName() {
		if (this.colAggrType == ColumnAggrType.AVG) {
			return this.columnName.replaceAll(" Avg", "");
		} else if (this.colAggrType == ColumnAggrType.AVG2) {
			return this.columnName.replaceAll(" Avg2", "");
		} else {
			return this.columnName;
		}
	}
}
