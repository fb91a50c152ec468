/*
 * Copies a JDBC ResultSet into memory as column names, column type names and rows, each row a map
 * from the 1-based column index to the cell's string value. build keeps every row, while
 * customBuild also drops rows where a column's value equals, ignoring case, the filter value given
 * for that column's name. Both reset the lists and read the metadata before stepping through the
 * rows, so the result set must sit before its first row, and each call replaces any earlier
 * content. prettyFormat renders the data as fixed-width text and is also what toString returns.
 */
package com.quavilix.servlet.frontend.mapper;

import com.quavilix.common.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class QuavilixSimpleResultSet {
    private static final Logger logger = Logger.getLogger(QuavilixSimpleResultSet.class);
    String name;
    int columnCount;
    List<String> columnList;
    List<String> columnTypeList;

    /**
     * Cell maps are keyed from 1 like JDBC columns, while columnList and columnTypeList are
     * indexed from 0, so the cell with key i belongs to list index i-1.
     */
    List<Map<Integer, String>> rows;

    /**
     * Set to true only by build; customBuild leaves it as it was.
     */
    boolean isSuccess;
    String exceptionMsg;

    public QuavilixSimpleResultSet(String name) {
        this.name = name;
    }

    /**
     * Unlike build, leaves isSuccess untouched, and a row that makeRecordFromResultset rejects is
     * skipped instead of being added.
     */
    public void customBuild(ResultSet rs, Map<String, String> filter) throws SQLException {
        rows = new ArrayList<>();
        columnList = new ArrayList<>();
        columnTypeList = new ArrayList<>();

        ResultSetMetaData rsmd = rs.getMetaData();
        columnCount = rsmd.getColumnCount();

        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i);
            String columnTypeName = rsmd.getColumnTypeName(i);
            columnList.add(columnName);
            columnTypeList.add(columnTypeName);
        }
        while(rs.next()) {
            Map<Integer, String> record = makeRecordFromResultset(rs, filter);
            if (record != null) {
                rows.add(record);
            }
        }
    }

    public void build(ResultSet rs) throws SQLException {
        rows = new ArrayList<>();
        columnList = new ArrayList<>();
        columnTypeList = new ArrayList<>();
        isSuccess = true;

        ResultSetMetaData rsmd = rs.getMetaData();
        columnCount = rsmd.getColumnCount();

        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i);
            String columnTypeName = rsmd.getColumnTypeName(i);
            columnList.add(columnName);
            columnTypeList.add(columnTypeName);
        }

        while(rs.next()) {
            // With a null filter makeRecordFromResultset never returns null, so every row is
            // added.
            rows.add(makeRecordFromResultset(rs, null));
        }
    }

    /**
     * 현재 row 를 column index, value 의 Map 으로 만든다.
     *
     * @param rs           resultset
     * @param rowFilter    column 이름별 값. 일치하는 column 이 있는 row 는 제외한다.
     * @return  Map of index, value. 필터에 걸리면 null
     * @throws SQLException
     */
    private Map<Integer, String> makeRecordFromResultset(ResultSet rs, Map<String, String> rowFilter) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        // The sorted map keeps keys in column order, so iterating entrySet yields cells left to
        // right. prettyFormat and toDallelorGridXML rely on this order.
        Map<Integer, String> record = new ConcurrentSkipListMap<>();

        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnValue = rs.getString(i);

            if (rowFilter != null)  {
                String columnName = rsmd.getColumnName(i);
                String filterValue = rowFilter.get(columnName);
                // A row is rejected as soon as any one column matches; for example, filter
                // {STATUS=closed} drops a row whose STATUS is "CLOSED", and a null cell never
                // matches.
                if (filterValue != null && columnValue != null && filterValue.equalsIgnoreCase(columnValue)) {
                    return null;
                }
            }

            try {
                // Cells that StringUtil.isEmpty reports as empty are stored as an empty string.
                record.put(i, StringUtil.isEmpty(columnValue) ? "" : columnValue);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
        return record;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<String> getColumnList() {
        return columnList;
    }

    /**
     * colIdx is 0-based, unlike the keys of the row maps.
     */
    public String getColumnName(int colIdx) {
        return columnList.get(colIdx);
    }

    /**
     * Keeps columnCount in step with the list, because prettyFormat sizes its separator line from
     * columnCount.
     */
    public void setColumnList(List<String> list) {
        this.columnList = list;
        this.columnCount = list.size();
    }

    public List<String> getColumnTypeList() {
        return columnTypeList;
    }

    public void setColumnTypeList(List<String> columnTypeList) {
        this.columnTypeList = columnTypeList;
    }

    public List<Map<Integer, String>> getRows() {
        return rows;
    }

    public void setRows(List<Map<Integer, String>> inRows) {
        this.rows = inRows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnType(int colIdx) {
        // An index past the end gives "Unknown" instead of throwing; with two types, colIdx 2
        // returns "Unknown".
        if (columnTypeList.size() < colIdx + 1) {
            return "Unknown";
        }
        return columnTypeList.get(colIdx);
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String msg) {
        this.exceptionMsg = msg;
    }

    public String prettyFormat() {
        // columnCount is also 0 on an object that was never built, so that case prints this text
        // too.
        if (columnCount == 0) {
            return "not found data";
        }
        StringBuffer sb = new StringBuffer();
        for(String name : columnList) {
            // Each name is right-aligned in 20 characters and longer names are not cut, so columns
            // line up only while every value fits in 20 characters.
            sb.append(String.format("%20s", name)).append("|");
        }

        StringBuffer nextline = new StringBuffer();
        for(int iter=0;iter<columnCount;iter++) {
            // One run of 20 dashes per column: 3 columns give 60 dashes, 3 fewer than a
            // 63-character header of short names, because the separator has no | marks.
            nextline.append("--------------------");
        }
        sb.append("\n").append(nextline).append("\n");

        // Each row prints on its own line, followed by the same separator line.
        for(Map<Integer, String> values: rows) {
            for(Map.Entry<Integer, String> value: values.entrySet()) {
                sb.append(String.format("%20s", value.getValue())).append("|");
            }
            sb.append("\n").append(nextline).append("\n");
        }

        return sb.toString();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public String toString() {
        return prettyFormat();
    }

    public void addRow(Map<Integer, String> colMap) {
        // rows starts null, so build, customBuild or setRows must run before this.
        this.rows.add(colMap);
    }

}
