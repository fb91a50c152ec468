/*
 * Base for table checkers: a subclass implements process to create or check its tables, given the
 * names already present. checkTable runs it and logs any exception instead of passing it on.
 */
package com.quavilix.seculogic.db.derby.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class DerbyTables {
	Logger logger = Logger.getLogger(DerbyTables.class);

	protected abstract void process(Connection conn, Set<String> tables);	
	
	public void checkTable(Connection conn, Set<String> tables) {
		try {
			// Catching here lets the caller's loop go on to the next checker after a failure.
			process(conn, tables);
		}
		catch (Exception e) {
			logger.error(e, e);
		}
	}
	
	protected void createTable(Connection conn, String sql, String tableName) {
		try (Statement stmt = conn.createStatement();) {
			stmt.executeUpdate(sql);
			logger.info("Create Table :" + tableName);
		} catch (SQLException e) {
			logger.warn(e, e);
			logger.warn(e.getMessage() + ">" + sql);
		}
	}

	// 단순 DDL 실행, 실패 시 -1 반환
	public int DDL(Connection conn, String sql, String tableName) {
		int result = 0;
		try (Statement stmt = conn.createStatement();) {
			// For DDL, JDBC executeUpdate returns 0, so a caller sees 0 on success and -1 on
			// failure.
			result = stmt.executeUpdate(sql);
			logger.info("DDL :" + tableName);
		} catch (SQLException e) {
			logger.warn(e, e);
			logger.warn(e.getMessage() + ">" + sql);
			result = -1;
		}
		return result;
	}
}
