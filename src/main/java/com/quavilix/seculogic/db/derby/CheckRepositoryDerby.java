/*
 * Opens one Derby connection, collects the names of the tables already present, and passes that
 * set to each registered DerbyTables checker, which creates or checks its tables on the same
 * connection. The checker loop is timed and logged. Any failure while connecting or checking ends
 * the process with exit status 1.
 */
package com.quavilix.seculogic.db.derby;

import com.quavilix.common.util.ElapsedTimeUtil;
import com.quavilix.seculogic.db.derby.dao.DerbyTables;
import com.quavilix.seculogic.db.derby.dao.impl.SecuLogicTables;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CheckRepositoryDerby {
	static Logger logger = Logger.getLogger(CheckRepositoryDerby.class);
	
	// table 들을 생성하고 점검하기 위한 작업을 관리한다.
	static final List<DerbyTables> chkList = new ArrayList<DerbyTables>();
	static {
		// Checkers run in list order; this block registers them once, when the class loads.
		chkList.add(new SecuLogicTables());
	}
	
	public static void checkRepository() {
		try (Connection conn = DerbyUtil.getConnection();) {
			Set<String> tablesSet = checkTables(conn);
			int tableCnt = tablesSet.size();

			logger.debug("Derby Database Check Table Start....");
			ElapsedTimeUtil measure = new ElapsedTimeUtil();
			measure.start();
			for (DerbyTables tar : chkList) {
				tar.checkTable(conn, tablesSet);
			}
			measure.end();

			// tableCnt is taken before the checks run, so zero means the database started empty
			// and the time is logged as creation time.
			logger.debug("Derby Database Check Table End "
					+ (tableCnt > 0
					? ": Total Table Count (" + tableCnt + ") , Check Time : " + measure.getElapsTime()
					: ", Create Time : " + measure.getElapsTime()));
		} catch (Exception e) {
			logger.fatal("Can't not connect Database");
			logger.error(e, e);
			System.exit(1);
		}
	}
	
	public static Set<String>  checkTables(Connection conn) throws SQLException {
		DatabaseMetaData dbmd = conn.getMetaData();
		Set<String> tables = new HashSet<String>();
		// A null catalog, schema and name pattern match all of them; the TABLE type leaves out
		// views and system tables.
		ResultSet rs = dbmd.getTables(
				null, null, null, new String[]{"TABLE"});
		while (rs.next()) {
			tables.add(rs.getString("TABLE_NAME"));
		}
		rs.close();
		return tables;
	}

}
