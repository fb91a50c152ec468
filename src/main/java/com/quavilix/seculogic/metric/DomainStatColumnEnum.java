/*
 * Defines the fixed set of per-domain statistic columns, each constant carrying a positional
 * index, a display name, a group key, an aggregation type and a value type name. Static lists
 * built from values() expose the columns in declaration order as enum lists, ColumnInfo lists,
 * name lists, a comma-joined name string and a count. There are two views: stat names as declared,
 * and realtime names with the average suffix stripped. The realtime view keeps only constants
 * whose aggregation type is not in the MIN/MAX set. The main method is a separate entry point that
 * passes each column's definition to PerfCreateUtil._gen.
 */
package com.quavilix.seculogic.metric;

import com.quavilix.common.util.ElasticSearchColumnDefine;
import com.quavilix.common.util.PerfCreateUtil;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Indexes run 0 to 31 in declaration order, so each columnIndex equals the constant's ordinal, and
 * every static list below follows that same order.
 */
public enum DomainStatColumnEnum {
	COLLECT_COUNT(0, "Collect Count", "DEFAULT", ColumnAggrType.SUM, "Float"),
	CALL_COUNT(1, "Call Count", "DEFAULT", ColumnAggrType.SUM, "Float"),
	SUCCESS(2, "Success", "SUCCESS", ColumnAggrType.SUM, "Float"),
	TPS(3, "Tps", "DEFAULT", ColumnAggrType.SUM, "Float"),
	FAIL(4, "Fail", "FAIL", ColumnAggrType.SUM, "Float"),
	DETECTIONS(5, "Detections", "DETECTIONS", ColumnAggrType.SUM, "Float"),
	PREVENTIONS(6, "Preventions", "PREVENTIONS", ColumnAggrType.SUM, "Float"),
	CONCURRENT_AP_SESSION(7, "Concurrent Ap Session", "CONCURRENT_AP_SESSION", ColumnAggrType.SUM, "Float"),
	CONCURRENT_USER_SESSION(8, "Concurrent User Session", "CONCURRENT_USER_SESSION", ColumnAggrType.SUM, "Float"),
	CONCURRENT_USER_ID(9, "Concurrent User Id", "CONCURRENT_USER_ID", ColumnAggrType.SUM, "Float"),
	CONCURRENT_CLIENT_IP(10, "Concurrent Client Ip", "CONCURRENT_CLIENT_IP", ColumnAggrType.SUM, "Float"),
	VISIT_USER_HOURLY(11, "Visit User Hourly", "VISIT_USER_HOURLY", ColumnAggrType.SUM, "Float"),
	VISIT_USER_DAILY(12, "Visit User Daily", "VISIT_USER_DAILY", ColumnAggrType.SUM, "Float"),
	/**
	 * This is the only AVG column, so its realtime name drops " Avg" and becomes "Response Time";
	 * every other constant keeps its display name in both views.
	 */
	RESPONSE_TIME_AVG(13, "Response Time Avg", "DEFAULT_AVG", ColumnAggrType.AVG, "Float"),
	SQL_EXECUTIONS(14, "Sql Executions", "SQL_EXECUTIONS", ColumnAggrType.SUM, "Float"),
	SELECT_ROWS(15, "Select Rows", "SELECT_ROWS", ColumnAggrType.SUM, "Float"),
	UPDATE_ROWS(16, "Update Rows", "UPDATE_ROWS", ColumnAggrType.SUM, "Float"),
	NEW_AP_SID(17, "New Ap Sid", "NEW_AP_SID", ColumnAggrType.SUM, "Float"),
	NEW_USER_SID(18, "New User Sid", "NEW_USER_SID", ColumnAggrType.SUM, "Float"),
	UNIQUE_AP_SESSION(19, "Unique Ap Session", "UNIQUE_AP_SESSION", ColumnAggrType.SUM, "Float"),
	UNIQUE_USER_SESSION(20, "Unique User Session", "UNIQUE_USER_SESSION", ColumnAggrType.SUM, "Float"),
	UNIQUE_USER_ID(21, "Unique User Id", "DEFAULT", ColumnAggrType.SUM, "Float"),
	UNIQUE_CLIENT_IP(22, "Unique Client Ip", "UNIQUE_CLIENT_IP", ColumnAggrType.SUM, "Float"),
	UNIQUE_URI(23, "Unique Uri", "UNIQUE_URI", ColumnAggrType.SUM, "Float"),
	UNIQUE_METHOD(24, "Unique Method", "UNIQUE_METHOD", ColumnAggrType.SUM, "Float"),
	UNIQUE_AGENT(25, "Unique Agent", "UNIQUE_AGENT", ColumnAggrType.SUM, "Float"),
	UNIQUE_USER_AGENT(26, "Unique User Agent", "UNIQUE_USER_AGENT", ColumnAggrType.SUM, "Float"),
	UNIQUE_BROWSER_NAME(27, "Unique Browser Name", "UNIQUE_BROWSER_NAME", ColumnAggrType.SUM, "Float"),
	UNIQUE_OS_NAME(28, "Unique Os Name", "UNIQUE_OS_NAME", ColumnAggrType.SUM, "Float"),
	UNIQUE_COUNTRY(29, "Unique Country", "UNIQUE_COUNTRY", ColumnAggrType.SUM, "Float"),

	AI_SCORE(30, "Ai Score", "AI_SCORE", ColumnAggrType.SUM, "Float"),
	AI_PREDICT(31, "Ai Predict", "AI_PREDICT", ColumnAggrType.SUM, "Float"),

	;

	/**
	 * create column
	 */
	public static void main(String[] args) {
		// There is one call per enum constant, in the same order, each passing a column key, a
		// group key, an aggregation constant and the Float type; the response-time entry uses the
		// key RESPONSE_TIME and the group DEFAULT.
		PerfCreateUtil._gen("COLLECT_COUNT", "DEFAULT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("CALL_COUNT", "DEFAULT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("SUCCESS", "SUCCESS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("TPS", "DEFAULT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("FAIL", "FAIL", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("DETECTIONS", "DETECTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("PREVENTIONS", "PREVENTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("CONCURRENT_AP_SESSION", "CONCURRENT_AP_SESSION", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("CONCURRENT_USER_SESSION", "CONCURRENT_USER_SESSION", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("CONCURRENT_USER_ID", "CONCURRENT_USER_ID", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("CONCURRENT_CLIENT_IP", "CONCURRENT_CLIENT_IP", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("VISIT_USER_HOURLY", "VISIT_USER_HOURLY", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("VISIT_USER_DAILY", "VISIT_USER_DAILY", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("RESPONSE_TIME", "DEFAULT", PerfCreateUtil.AVG, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("SQL_EXECUTIONS", "SQL_EXECUTIONS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("SELECT_ROWS", "SELECT_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UPDATE_ROWS", "UPDATE_ROWS", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("NEW_AP_SID", "NEW_AP_SID", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("NEW_USER_SID", "NEW_USER_SID", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_AP_SESSION", "UNIQUE_AP_SESSION", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_USER_SESSION", "UNIQUE_USER_SESSION", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_USER_ID", "DEFAULT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_CLIENT_IP", "UNIQUE_CLIENT_IP", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_URI", "UNIQUE_URI", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_METHOD", "UNIQUE_METHOD", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_AGENT", "UNIQUE_AGENT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_USER_AGENT", "UNIQUE_USER_AGENT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_BROWSER_NAME", "UNIQUE_BROWSER_NAME", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_OS_NAME", "UNIQUE_OS_NAME", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("UNIQUE_COUNTRY", "UNIQUE_COUNTRY", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("AI_SCORE", "AI_SCORE", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
		PerfCreateUtil._gen("AI_PREDICT", "AI_PREDICT", PerfCreateUtil.SUM, ElasticSearchColumnDefine.Type.Float);
	}

	// ======================== Instance ============================//
	private final int columnIndex;
	private final String columnName;
	/**
	 * This is a grouping key that usually equals the constant name; COLLECT_COUNT, CALL_COUNT, TPS
	 * and UNIQUE_USER_ID share DEFAULT.
	 */
	private final String color;
	private final ColumnAggrType colAggrType;
	/**
	 * These are the indexes of referenced columns, and the array is empty for every constant here
	 * because the five-argument constructor supplies new int[0].
	 */
	private final int[] refIndex;
	private final String type;

	/**
	 * This is the full constructor, and both shorter constructors chain into it.
	 */
	private DomainStatColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colAggrType, int refIdx[]
			, String type) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.color = color;
		this.colAggrType = colAggrType;
		this.refIndex = refIdx;
		this.type = type;
	}

	/**
	 * Defaults the aggregation to AVG, and through the next constructor sets refIndex to an empty
	 * array.
	 */
	private DomainStatColumnEnum(int columnIndex, String columnName, String color, String type) {
		this(columnIndex, columnName, color, ColumnAggrType.AVG, type);
	}

	/**
	 * Every constant above uses this constructor, and it supplies an empty array so refIndex is
	 * never null and isRefIndexNull needs no null check.
	 */
	private DomainStatColumnEnum(int columnIndex, String columnName, String color, ColumnAggrType colType, String type) {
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
	 * Returns the stored array itself, so the ColumnInfo entries below and any caller share one
	 * array that each of them can alter.
	 */
	public int[] getRefIndex() {
		return refIndex;
	}

	/**
	 * Returns true when there are no referenced columns, which holds for every constant here;
	 * check it before calling getRefIndexFrist.
	 */
	public boolean isRefIndexNull() {
		return refIndex.length <= 0;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when refIndex is empty.
	 */
	public int getRefIndexFrist() {
		return refIndex[0];
	}

	// =======================================================//
	public static List<DomainStatColumnEnum> STAT_COLUMN_INFO_ARRAY = Arrays.asList(DomainStatColumnEnum.values());
	/**
	 * Static fields initialize top to bottom after the constants, so STAT_COLUMN_INFO_ARRAY must
	 * stay above every list derived from it, or those initializers would read null. Each
	 * ColumnInfo copies the constant's fields and then receives the constant's refIndex array.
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
	 * Produces "Collect Count,Call Count,Success,..." with commas only between names.
	 */
	public static String STAT_COLUMN_NAMES = STAT_COLUMN_INFO_ARRAY.stream()
		.map(v -> v.columnName)
		.collect(Collectors.joining(","));
	/**
	 * This is 32 for the constants declared here.
	 */
	public static int STAT_COLUMN_COUNT = STAT_COLUMN_INFO_ARRAY.size();

	// ================== Realtime ================//
	public static List<DomainStatColumnEnum> REAL_COLUMN_INFO_ARRAY = STAT_COLUMN_INFO_ARRAY.stream()
		.filter(v -> v.isRealTime())
		.collect(Collectors.toList());
	/**
	 * Built like the stat ColumnInfo list, but each name comes from toRealColumName, so index 13
	 * appears as "Response Time". No constant uses a MIN or MAX type, so the filter keeps all 32
	 * and the indexes stay contiguous.
	 */
	public static List<ColumnInfo> REAL_COLUMN_INFO_ARRAY2 = REAL_COLUMN_INFO_ARRAY
		.stream().map(v -> {
			ColumnInfo columnInfo = new ColumnInfo(v.getColumnIndex(), v.toRealColumName(), v.getColor(),
				v.getColAggrType(), v.type);
			columnInfo.refIndex = v.getRefIndex();
			return columnInfo;
		})
		.collect(Collectors.toList());
	public static List<String> REAL_COLUMN_NAME_ARRAY = REAL_COLUMN_INFO_ARRAY.stream().map(v ->
		v.toRealColumName()).collect(Collectors.toList());
	public static String REAL_COLUMN_NAMES = REAL_COLUMN_INFO_ARRAY.stream()
		.map(DomainStatColumnEnum::toRealColumName)
		.collect(Collectors.joining(","));
	/**
	 * Equals STAT_COLUMN_COUNT while no MIN or MAX columns exist.
	 */
	public static int REAL_COLUMN_COUNT = REAL_COLUMN_INFO_ARRAY.size();

	/**
	 * replaceAll treats its pattern as a regex, but " Avg" and " Avg2" contain no special
	 * characters and so match literally, removing every occurrence. For example, AVG with
	 * "Response Time Avg" gives "Response Time", and SUM names come back unchanged.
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
		// An enum constant's instance fields are set while that constant is constructed, before
		// the static lists run, so statOnlyAggrType is ready when REAL_COLUMN_INFO_ARRAY calls
		// this.
		return !statOnlyAggrType.contains(colAggrType);
	}

	/**
	 * Each constant holds its own copy of this set of aggregation types, which are the ones
	 * excluded from the realtime view.
	 */
	EnumSet<ColumnAggrType> statOnlyAggrType = EnumSet.of(ColumnAggrType.MIN, ColumnAggrType.MAX, ColumnAggrType.MIN2,
			ColumnAggrType.MAX2);
}
