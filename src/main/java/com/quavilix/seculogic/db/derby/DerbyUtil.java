package com.quavilix.seculogic.db.derby;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * The embedded Derby database under the server home. Connections come from a pool, auto-commit
 * on, and work in the SECULOGIC schema (the user name).
 */
public class DerbyUtil {
	static Logger logger = Logger.getLogger(DerbyUtil.class);

	private static BasicDataSource dataSource = null;

	public static synchronized void create(String home) {
		String dbDir = home + File.separator + "derby" + File.separator + "seculogic";
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
		dataSource.setUrl("jdbc:derby:" + dbDir + ";create=true");
		dataSource.setUsername("SECULOGIC");
		dataSource.setPassword("SECULOGIC");
		dataSource.setDefaultAutoCommit(true);
		logger.info("Derby database : " + dbDir);
	}

	public static Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	public static synchronized void destory() {
		try {
			if (dataSource != null) {
				dataSource.close();
				dataSource = null;
			}
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// Derby always reports a shutdown with an SQLException (XJ015).
			logger.info("Derby shutdown : " + e.getMessage());
		}
	}
}
