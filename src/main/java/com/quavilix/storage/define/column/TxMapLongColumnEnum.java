/*
 * Defines two long-valued transaction-map columns, the time bucket and the transaction start time
 * bucket, each with an index, a display name, a color string, an aggregation type and a type name.
 * Static lists built from values() expose them as ColumnInfo objects, as names, as one
 * comma-joined string and as a count. main generates one SUM, Long definition per column.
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

public enum TxMapLongColumnEnum {

	/**
	 * Both constants use the five-argument constructor, so each has SUM and an empty refIndex.
	 */
	TIME_BUCKET(0, "Time Bucket", "SUM", ColumnAggrType.SUM, "Long"),
	TX_START_TIME_BUCKET(1, "Tx Start Time Bucket", "SUM", ColumnAggrType.SUM, "Long"),
	;

	private final int columnIndex;
	private final String columnName;
	private final String color;
	private final ColumnAggrType colAggrType;
	private final int[] refIndex;
	private final String type;

	public static List<TxMapLongColumnEnum> STAT_COLUMN_INFO_ARRAY = Arrays.asList(TxMapLongColumnEnum.values());
	/**
	 * Each ColumnInfo shares the constant's refIndex array rather than copying it.
	 */
	public static List<ColumnInfo> STAT_COLUMN_INFO_ARRAY2 = STAT_COLUMN_INFO_ARRAY.stream().map(v -> {
		ColumnInfo columnInfo = new ColumnInfo(
				v.getColumnIndex(),  v.getColumnName(), 
				v.getColor(),  v.getColAggrType(), ((TxMapLongColumnEnum) v).type);
		columnInfo.refIndex = v.getRefIndex();
		return columnInfo;
	}).collect(Collectors.toList());
	public static List<String> STAT_COLUMN_NAME_ARRAY = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapLongColumnEnum) v).columnName)
			.collect(Collectors.toList());
	/**
	 * Yields "Time Bucket,Tx Start Time Bucket".
	 */
	public static String STAT_COLUMN_NAMES = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapLongColumnEnum) v).columnName)
			.collect(Collectors.joining(","));
	/**
	 * 2 with the constants above.
	 */
	public static int STAT_COLUMN_COUNT = STAT_COLUMN_INFO_ARRAY.size();
	

	public static void main(String[] args) {
		// The first key is passed in lower case, while the second is passed in upper case.
		PerfCreateUtil._gen("time_bucket", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Long);
		PerfCreateUtil._gen("TX_START_TIME_BUCKET", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Long);
	}

	TxMapLongColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colAggrType, int[] refIdx,
			String type) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.color = color;
		this.colAggrType = colAggrType;
		this.refIndex = refIdx;
		this.type = type;
	}

	/**
	 * Defaults the aggregation to AVG and refIndex to an empty array.
	 */
	TxMapLongColumnEnum(int columnIndex, String columnName, String color, String type) {
		this(columnIndex, columnName, color, ColumnAggrType.AVG, type);
	}

	TxMapLongColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colType, String type) {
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
	 * Throws ArrayIndexOutOfBoundsException when refIndex is empty, as it is for both constants.
	 */
	public int getRefIndexFrist() {
		return this.refIndex[0];
	}

	/**
	 * True for both constants, since SUM is not in statOnlyAggrType.
	 */
	boolean isRealTime() {
		return !statOnlyAggrType.contains(colAggrType);
	}

	EnumSet<ColumnAggrType> statOnlyAggrType = EnumSet.of(ColumnAggrType.MIN, ColumnAggrType.MAX, ColumnAggrType.MIN2,
			ColumnAggrType.MAX2);

	/**
	 * Only AVG and AVG2 columns lose their suffix; for example, "Time Bucket" stays unchanged
	 * under SUM.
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
