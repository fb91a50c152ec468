/*
 * Defines the fixed column layout for string-valued transaction map records. Each constant carries
 * a position, a display name, a color string, an aggregation type, reference indexes and a storage
 * type name that is either Text or Keyword. Once the constants exist, the static fields turn them
 * into parallel views that callers can read without walking the enum: the constants themselves,
 * ColumnInfo objects, the display names, a comma-joined name string and a count. The main method
 * passes each constant's name, aggregation and type to PerfCreateUtil._gen.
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

public enum TxMapStringColumnEnum {

	/**
	 * Every constant goes through the five-argument constructor, so each one gets an empty
	 * refIndex, and the third argument lands in the color field, so color holds "SUM" here. The
	 * indexes run 0 to 20 in declaration order, matching ordinal().
	 */
	VERSION(0, "Version", "SUM", ColumnAggrType.SUM, 									"Text"),
	   
	AGENT_ID(1, "Agent Id", "SUM", ColumnAggrType.SUM, 						"Text"),
	AGENT_HOST_NAME(2, "Agent Host Name", "SUM", ColumnAggrType.SUM, 			"Text"),
	AGENT_HOST_IP(3, "Agent Host Ip", "SUM", ColumnAggrType.SUM, 				"Text"),
	DOMAIN_NAME(4, "Domain Name", "SUM", ColumnAggrType.SUM, 					"Text"),
	REMOTE_IP(5, "Remote Ip", "SUM", ColumnAggrType.SUM, 						"Text"),
	BROWSER(6, "Browser", "SUM", ColumnAggrType.SUM, 							"Keyword"),
	URL(7, "Url", "SUM", ColumnAggrType.SUM, 									"Text"),
	URI(8, "Uri", "SUM", ColumnAggrType.SUM, 									"Text"),
	QUERY_STRING(9, "Query String", "SUM", ColumnAggrType.SUM, 				"Text"),
	METHOD(10, "Method", "SUM", ColumnAggrType.SUM, 							"Keyword"),
	USER_AGENT(11, "User Agent", "SUM", ColumnAggrType.SUM, 					"Text"),
	USER_SID(12, "User Sid", "SUM", ColumnAggrType.SUM, 						"Text"),
	AP_SID(13, "Ap Sid", "SUM", ColumnAggrType.SUM, 							"Text"),
	USER_ID(14, "User Id", "SUM", ColumnAggrType.SUM, 							"Text"),
	POLICY_BASE(15, "Policy Base", "SUM", ColumnAggrType.SUM, 					"Keyword"),
	POLICY_GROUP(16, "Policy Group", "SUM", ColumnAggrType.SUM, 				"Keyword"),
	POLICY_TYPE(17, "Policy Type", "SUM", ColumnAggrType.SUM, 					"Keyword"),
	POLICY_SET(18, "Policy Set", "SUM", ColumnAggrType.SUM, 					"Keyword"),
	POLICY_RULE(19, "Policy Rule", "SUM", ColumnAggrType.SUM, 					"Keyword"),
    DETECTION_MESSAGE(20, "Detection Message", "SUM", ColumnAggrType.SUM, 		"Text");



	private final int columnIndex;
	private final String columnName;
	private final String color;
	private final ColumnAggrType colAggrType;
	private final int[] refIndex;
	private final String type;

	/**
	 * Enum constants are initialized before any static field, so values() is complete here. The
	 * fields below each derive from this list and must stay after it in textual order.
	 */
	public static List<TxMapStringColumnEnum> STAT_COLUMN_INFO_ARRAY = Arrays.asList(TxMapStringColumnEnum.values());
	/**
	 * Builds one ColumnInfo per constant and then assigns its refIndex, because the ColumnInfo
	 * constructor used here takes no reference indexes; the assignment shares the array rather
	 * than copying it.
	 */
	public static List<ColumnInfo> STAT_COLUMN_INFO_ARRAY2 = STAT_COLUMN_INFO_ARRAY.stream().map(v -> {
		ColumnInfo columnInfo = new ColumnInfo(v.getColumnIndex(), v.getColumnName(), v.getColor(),
				v.getColAggrType(), ((TxMapStringColumnEnum) v).type);
		columnInfo.refIndex = v.getRefIndex();
		return columnInfo;
	}).collect(Collectors.toList());
	public static List<String> STAT_COLUMN_NAME_ARRAY = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapStringColumnEnum) v).columnName).collect(Collectors.toList());
	/**
	 * Joins display names with commas, giving "Version,Agent Id,Agent Host Name,..." through to
	 * "Detection Message".
	 */
	public static String STAT_COLUMN_NAMES = STAT_COLUMN_INFO_ARRAY.stream().map(v -> ((TxMapStringColumnEnum) v).columnName).collect(Collectors.joining(","));	
	/**
	 * Equals the 21 constants declared above.
	 */
	public static int STAT_COLUMN_COUNT = STAT_COLUMN_INFO_ARRAY.size();

	/**
	 * Calls PerfCreateUtil._gen once per constant in declaration order, with the constant's name,
	 * SUM and the Elasticsearch type matching its type string. The list is kept by hand, so a new
	 * constant needs its own line here.
	 */
	public static void main(String[] args) {
	PerfCreateUtil._gen("VERSION",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("AGENT_ID",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("AGENT_HOST_NAME",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("AGENT_HOST_IP",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("DOMAIN_NAME",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("REMOTE_IP",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("BROWSER",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("URL",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("URI",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("QUERY_STRING",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("METHOD",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("USER_AGENT",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("USER_SID",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("AP_SID",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("USER_ID",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	PerfCreateUtil._gen("POLICY_BASE",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("POLICY_GROUP",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("POLICY_TYPE",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("POLICY_SET",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("POLICY_RULE",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Keyword); 
	PerfCreateUtil._gen("DETECTION_MESSAGE",PerfCreateUtil.SUM,ElasticSearchColumnDefine.Type.Text); 
	}
	
	
	/**
	 * The other two constructors delegate here, supplying defaults for the arguments they omit.
	 */
	TxMapStringColumnEnum(int columnIndex, String columnName,
			  String color, ColumnAggrType colAggrType, int[] refIdx, String type) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.color = color;
		this.colAggrType = colAggrType;
		this.refIndex = refIdx;
		this.type = type;
	}
	
	/**
	 * Defaults the aggregation to AVG and, through the next constructor, refIndex to an empty
	 * array.
	 */
	TxMapStringColumnEnum(int columnIndex, String columnName,
			  String color, String type) {
		this(columnIndex, columnName, color, ColumnAggrType.AVG, type);
	}

	/**
	 * Supplies an empty refIndex, which every constant declared above receives.
	 */
	TxMapStringColumnEnum(int columnIndex, String columnName,
						  String color, ColumnAggrType colType, String type) {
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

	public int[] getRefIndex() {
		return refIndex;
	}



	/**
	 * Requires a non-empty refIndex; on an empty array, index 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getRefIndexFrist() {
		return refIndex[0];
	}

	
	/**
	 * Strips the aggregation suffix from the display name, so an AVG column named "Cpu Avg" yields
	 * "Cpu". Both replacements are regular expressions and remove every occurrence. Since all
	 * constants here are SUM, the name comes back unchanged.
	 */
	public String toRealColumName() {
		if (colAggrType == ColumnAggrType.AVG)
			return columnName.replaceAll(" Avg", "");
		else if (colAggrType == ColumnAggrType.AVG2)
			return columnName.replaceAll(" Avg2", "");
		return columnName;
		
	}

	/**
	 * Returns false only for MIN, MAX, MIN2 and MAX2 aggregations, so every constant here, being
	 * SUM, counts as real time.
	 */
	boolean isRealTime() {
		return !statOnlyAggrType.contains(colAggrType);
	}

	/**
	 * Instance field, so each constant holds its own set. It is initialized before the constructor
	 * body runs, even though it appears after the method that reads it.
	 */
	EnumSet<ColumnAggrType> statOnlyAggrType =
			EnumSet.of(ColumnAggrType.MIN, ColumnAggrType.MAX, ColumnAggrType.MIN2, ColumnAggrType.MAX2);

}
