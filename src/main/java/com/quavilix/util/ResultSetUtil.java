/*
 * Runs SQL on a connection from DerbyUtil.getConnection and renders result sets as text. The first
 * line lists the column names, a dashed line follows, and then each row appears with a running
 * number. Connections, statements and result sets are closed by try-with-resources. An
 * SQLException is printed, and the method then returns an empty string.
 */
package com.quavilix.util;

import com.quavilix.seculogic.db.derby.DerbyUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ResultSetUtil
{

	/**
	 * Meant for queries only; returns "" when executeQuery or prettyFormat throws an SQLException.
	 */
	public static String DerbyScriptRun(String sql){
		String result = "";
		
		try (Connection conn = DerbyUtil.getConnection();
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql);
				) {

			result = prettyFormat(rs);
			
			return result;

		} catch (SQLException e)  {
			e.printStackTrace();
		}		
		return result;
	}
	
	public static String DerbyScriptRun(String sql, boolean isOutput){
		String result = "";
		
		try (Connection conn = DerbyUtil.getConnection();
				Statement stmt = conn.createStatement();
				) {

			// When execute reports a result set, the same SQL runs a second time with executeQuery
			// to get it. Statements with no result set return "".
			boolean isResult = stmt.execute(sql);
			
			if(isResult) {
				try(ResultSet rs = stmt.executeQuery(sql))
				{
					result = prettyFormat(rs);
					if(isOutput) System.out.println(result);
				}
			}
			
		} catch (SQLException e)  {
			e.printStackTrace();
		}		
		return result;
	}	
	
	
	/**
	 * Reads the cursor to the end, so the ResultSet cannot be read again. Example: columns ID and
	 * NAME with one row (1, a) give "ID,  NAME", the dashed line, then "1\t1,  a". SQL NULL prints
	 * as "null".
	 */
	public static String prettyFormat(ResultSet res) throws SQLException{
		
		StringBuilder sb = new StringBuilder();

        ResultSetMetaData rsmd = res.getMetaData();
        int numOfColumns = rsmd.getColumnCount();

        for(int i=1; i<=numOfColumns; i++) {
        	if(i>1) sb.append(",  ");
            String columnName = rsmd.getColumnName(i);
        	sb.append(columnName);
        }
        sb.append("\n-------------------------------\n");
        
        int incNo = 1;
        while(res.next()){
            sb.append(incNo).append("\t");
            for(int i=1; i<=numOfColumns; i++){
            	if(i>1) sb.append(",  ");
            	sb.append(String.valueOf(res.getObject(i)));
            }
            sb.append("\n");
            incNo++;
        }

        return sb.toString();

    }

    public static void prettyFormatOutput(ResultSet res) throws SQLException{
        System.out.println(prettyFormat(res));
    }	
	
}
