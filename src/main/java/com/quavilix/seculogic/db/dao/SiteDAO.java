/*
 * Keeps the SITE table in step with services and domains. getSiteList reads every site name into a
 * map keyed by name. insert adds a site row and then an "Undefined" service for it. delete first
 * calls DomainDAO.update, then removes the row, then deletes the site's services. Both write
 * methods log an SQLException and rethrow it.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.monitor.Site;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class SiteDAO {
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(org.apache.log4j.Logger.class);

	public SiteDAO() {
	};

	public static Map<String, Site> getSiteList() {
		// A skip-list map keeps sites sorted by name, and a repeated name replaces the earlier
		// entry.
		Map<String, Site> mSite = new ConcurrentSkipListMap<>();
		try (Connection conn = DerbyUtil.getConnection();
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(SELECT_SITE_SQL0)) {
			if (logger.isDebugEnabled())
				logger.debug(SELECT_SITE_SQL0);
			while (rs.next()) {
				int pos = 0;
				String siteName = rs.getString(++pos);

				Site site = new Site(siteName);
				mSite.put(site.siteName, site);
			}
		} catch (SQLException e) {
			// Errors are only logged, so the caller gets whatever rows were read before the
			// failure, possibly an empty map.
			logger.error(e, e);
		}
		return mSite;
	}

	public static void delete(String siteName) throws Exception {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(DELETE_SITE_SQL0);) {
			// DomainDAO.update runs with the site name and "Undefined" before the row is deleted,
			// and the services are removed afterwards.
			DomainDAO.update(siteName, "Undefined", "Undefined");
			pstat.setString(1, siteName);
			pstat.executeUpdate();
			ServiceDAO.delete(siteName);
		} catch (SQLException e) {
			logger.error(e, e);
			throw e;
		}
	}

	public static void insert(String siteName) throws Exception {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(INSERT_SITE_SQL0);) {
			pstat.setString(1, siteName);
			pstat.executeUpdate();
			// Each new site gets a service named "Undefined" straight away.
			ServiceDAO.insert(siteName, "Undefined");
		} catch (SQLException e) {
			logger.error(e, e);
			throw e;
		}
	}

	private static String SELECT_SITE_SQL0 = "SELECT SITE_NAME FROM SITE\n";
	private static String INSERT_SITE_SQL0 = "INSERT INTO SITE (SITE_NAME) VALUES(?)";
	private static String DELETE_SITE_SQL0 = "DELETE FROM SITE WHERE SITE_NAME = ? ";

}
