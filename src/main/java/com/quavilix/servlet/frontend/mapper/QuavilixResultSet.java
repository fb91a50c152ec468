/*
 * A table of named, typed columns whose cells are all held as strings, filled from a JDBC
 * ResultSet, from grid XML parsed by ExcelXmlParser, or row by row through addRow. Each
 * constructor first fixes the column names and types and sets columnCount, and only then adds
 * rows, because addRow rejects any row whose size differs from columnCount. Every accepted row is
 * kept twice, as a positional list and as a column-name map. bytes chooses each cell's binary
 * encoding from its column's type name.
 */
package com.quavilix.servlet.frontend.mapper;

import com.dallelor.xml2excel.ExcelCell;
import com.dallelor.xml2excel.ExcelColumn;
import com.dallelor.xml2excel.ExcelRow;
import com.dallelor.xml2excel.ExcelXmlParser;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuavilixResultSet {

    private final Logger logger = LoggerFactory.getLogger( QuavilixResultSet.class);
    String name;
    int columnCount;
    /**
     * A limit of 0 or less, including the default -1, keeps every row; a positive limit makes
     * addRow drop further rows without error.
     */
    int rowLimit = -1;
    List<String> columnList;
    /**
     * Holds the type names that bytes switches on (String, Integer, Date, Float, Boolean), or null
     * where a source type has no mapping.
     */
    List<String> columnTypeList;
    ArrayList<List<String>> rows;
    List<HashMap<String,String>> objRows;
    Date creationDate;

    @Override
    public String toString() {
        return "QuavilixResultSet{" +
                "name='" + name + '\'' +
                ", columnCount=" + columnCount +
                ", rowLimit=" + rowLimit +
                ", columnList=" + columnList +
                ", columnTypeList=" + columnTypeList +
                ", rows=" + rows +
                ", objRows=" + objRows +
                ", creationDate=" + creationDate +
                '}';
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    /**
     * Maps JDBC column type names to those type names; BIGINT also becomes Integer, so its cells
     * are written as ints.
     */
    private static final HashMap<String,String> dbTypeMapping = new HashMap<String, String>();

    static {
        dbTypeMapping.put("VARCHAR","String");
        dbTypeMapping.put("CHAR","String");
        dbTypeMapping.put("INTEGER","Integer");
        dbTypeMapping.put("BIGINT","Integer");
        dbTypeMapping.put("TIMESTAMP","Date");
        dbTypeMapping.put("DATE","Date");
        dbTypeMapping.put("TIME","Date");
        dbTypeMapping.put("BOOLEAN","Boolean");
    }

    /**
     * Maps grid column sort attributes to type names; "int" becomes Float, so grid numbers are
     * written as floats, and "na" is treated as text.
     */
    private static final HashMap<String,String> cellSortTypeMapping;

    static {
        cellSortTypeMapping = new HashMap<String, String>();
        cellSortTypeMapping.put("str","String");
        cellSortTypeMapping.put("int","Float");
        cellSortTypeMapping.put("date","Date");
        cellSortTypeMapping.put("na","String");
    }

    public QuavilixResultSet(String name) {
        this.name = name;
        this.rows = new ArrayList<List<String>>();
        this.columnList = new ArrayList<String>();
        this.columnTypeList = new ArrayList<String>();
        this.objRows = new ArrayList<HashMap<String, String>>();
        this.creationDate = new Date();
    }

    public String getCreationDate() {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared; hh
        // is the 12-hour clock hour, so 14:05:09 prints as 02:05:09.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        return simpleDateFormat.format( creationDate);
    }

    public QuavilixResultSet(String name, ResultSet rs) throws Exception
    {
        this(name);
        ResultSetMetaData rsmd = rs.getMetaData();
        // JDBC columns are numbered from 1; names and type names are trimmed before the type
        // lookup.
        for(int colIndex = 1;colIndex <= rsmd.getColumnCount();colIndex++){
            String columnName = rsmd.getColumnName(colIndex).trim();
            String columnTypeName = rsmd.getColumnTypeName(colIndex).trim();

            this.columnList.add(columnName);

            this.columnTypeList.add(dbTypeMapping.get(columnTypeName));
        }
        this.columnCount = this.columnList.size();
        // rowLimit is still -1 while the constructor runs, so every row of the ResultSet is kept.
        while(rs.next()){
            ArrayList<String> record =  (ArrayList<String>) makeRecordFromResultset(rs);
            this.addRow(record);
        }
    }

    public QuavilixResultSet(String name, String gridXml) throws Exception {
        this(name);
        ExcelXmlParser parser = new ExcelXmlParser();
        parser.setXML(gridXml);
        // Only the last header row supplies the column names and sort types.
        ExcelColumn[][] heads=parser.getColumnsInfo("head");
        ExcelColumn[] head=heads[heads.length-1];
        for (int i=0; i<head.length; i++)
        {
            this.columnList.add(head[i].getName());
            this.columnTypeList.add(cellSortTypeMapping.get(head[i].getSort()));
        }
        this.columnCount = this.columnList.size();

        ExcelRow[] gridRows = parser.getGridContent();
        for(int i=0; i<gridRows.length; i++)
        {
            ArrayList<String> record = (ArrayList<String>)makeRecordFromGridRow(gridRows[i]);
            this.addRow(record);
        }
    }

    private List<? extends Object> makeRecordFromGridRow(ExcelRow row) {
        ExcelCell[] cells = row.getCells();
        ArrayList<String> record = new ArrayList<String>();
        for(int j = 0; j < cells.length; j++)
        {
            record.add(cells[j].getValue());
        }
        return record;
    }

    /**
     * Converts the current row to strings by matching substrings of the type name, checked in this
     * order: CHAR, NUMBER, TIME, DATE, BOOL, anything else. TIME is tested before DATE, so
     * TIMESTAMP and DATETIME columns both land in the TIME branch.
     */
    private List<? extends Object> makeRecordFromResultset(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        ArrayList<String> record = new ArrayList<String>();
        for(int colIndex = 1;colIndex <= rsmd.getColumnCount();colIndex++){
            String columnName = rsmd.getColumnName(colIndex);
            String columnTypeName = rsmd.getColumnTypeName(colIndex);
            if(columnTypeName.indexOf("CHAR")>=0) {
                // A null text cell becomes an empty string.
                record.add( Strings.nullToEmpty(rs.getString(colIndex)));
            }
            else if(columnTypeName.indexOf("NUMBER")>=0){
                record.add(rs.getString(colIndex));
            }
            else if(columnTypeName.indexOf("TIME")>=0){
                // Times are written as epoch milliseconds, so 1970-01-01T00:00:01Z gives "1000",
                // and a null time becomes "-1".
                if(rs.getTimestamp(colIndex)!=null) {
                    record.add("" + rs.getTimestamp(colIndex).getTime());
                }
                else {
                    record.add("-1");
                }
            }
            else if(columnTypeName.indexOf("DATE")>=0){
                if(rs.getTimestamp(colIndex)!=null) {
                    record.add("" + rs.getTimestamp(colIndex).getTime());
                }
                else {
                    record.add("-1");
                }
            }
            else if(columnTypeName.indexOf("BOOL")>=0){
                // getBoolean returns false for SQL NULL, so a null cell becomes "false".
                record.add( ""+ rs.getBoolean(colIndex));
            }
            else {
                record.add(rs.getString(colIndex));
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

    public List<String> getColumnList()
    {

        return columnList;
    }

    public String getColumnName(int colIdx)
    {
        return columnList.get(colIdx);
    }

    /**
     * Linear search returning the first column with exactly that name, or -1 when none matches.
     */
    public int getColumnIndex(String colName)
    {
        int i=0;
        for(i=0; i<this.columnList.size(); i++)
        {
            if(colName.equals(this.columnList.get(i)))
            {
                return i;
            }

        }
        return -1;
    }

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

    public List<List<String>> getRows() {
        return rows;
    }

    public List<HashMap<String,String>> getObjRows(){ return objRows;}

    public void addRow(List<String> list) throws Exception {
        // The limit is checked before the size, so once rowLimit is reached even a wrongly sized
        // row is ignored rather than rejected; with rowLimit 2, the third call returns without
        // adding.
        if(rows.size() >= rowLimit && rowLimit>0) {
            return;
        }
        if(list.size()!=this.getColumnCount()){
            throw new Exception("Column Count mismatch! \n it must be " + this.getColumnCount() + " but " + list.size());
        }
        // With a duplicate column name the map keeps the later cell while the list keeps both; the
        // caller's list is stored itself, not copied.
        HashMap<String, String> oRow = new HashMap<String, String>();
        int size = columnList.size();
        for(int idx = 0; idx < size; idx++) {
            oRow.put(columnList.get(idx), list.get(idx));
        }
        objRows.add(oRow);
        rows.add(list);
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnType(int colIdx) {
        // Returns the literal "Unkown" when colIdx is at or beyond the end of the type list.
        if(columnTypeList.size()<colIdx+1){
            return "Unkown";
        }
        return columnTypeList.get(colIdx);
    }


    /**
     * Layout: name, column count, row count, all column names, all column types, then each row's
     * cells in column order. The row count comes from objRows, which addRow fills in step with
     * rows.
     */
    public byte[] bytes() throws Exception {
        CommonByteArrayOutput bo = new CommonByteArrayOutput();

        bo.writeText(name);
        bo.writeInt(columnCount);
        bo.writeInt(objRows.size());

        for(String colName :columnList) {
            bo.writeText(colName);
        }

        for(String colType :columnTypeList) {
            bo.writeText(colType);
        }

        for(List<String> row : rows) {
            // The number of cells written per row follows the length of the type list, not
            // columnCount.
            for(int idx = 0; idx < columnTypeList.size();idx++){
                String typeInfo = columnTypeList.get(idx);
                try {
                    if (typeInfo.equalsIgnoreCase("String")) {
                        bo.writeText(row.get(idx));
                    } else if (typeInfo.equalsIgnoreCase("Date")) {// May be timestamp-value
                        // String.valueOf turns a null cell into the text "null", while the String
                        // branch passes the cell unchanged.
                        bo.writeText(String.valueOf(row.get(idx)));
                    } else if (typeInfo.equalsIgnoreCase("Float")) {
                        // Numeric cells are parsed from their text, so "2.5" is written as the
                        // float 2.5, and text that does not parse throws NumberFormatException.
                        bo.writeFloat(Float.parseFloat(row.get(idx)));
                    } else if (typeInfo.equalsIgnoreCase("Integer")) {
                        // A SQL NULL cell is written as 0.
                        bo.writeInt(row.get(idx) == null ? 0 : Integer.parseInt(row.get(idx)));
                    } else if (typeInfo.equalsIgnoreCase("Boolean")) {
                        // Boolean.valueOf is true only for "true" in any letter case, so null or
                        // any other text writes false.
                        bo.writeBoolean(Boolean.valueOf(row.get(idx)));
                    } else {
                        throw new Exception("Column Type Not Found Error!  " + typeInfo);
                    }
                }catch(Exception e){
                    // The failing column's name goes to standard error before the exception is
                    // rethrown unchanged.
                    System.err.println(columnList.get(idx));
                    throw e;
                }
            }
        }

        return bo.toByteArray();
    }


}
