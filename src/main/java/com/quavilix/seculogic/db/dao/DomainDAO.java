/*
 * Provides static JDBC access to the DOMAIN table in Derby, where each row holds a site name,
 * service name, domain name and color. Every method opens its own connection from DerbyUtil and
 * prepares one statement from the SQL constants. Both are closed before the method returns, so
 * calls share only the constants and the logger. Reads map result sets to Domain objects through
 * DomainMapper, and multi-row writes bind parameters per item and send them as one JDBC batch.
 * Failures are always logged: insertDomain reports them as false, updateInfo and the two string
 * update overloads rethrow the SQLException, and the other methods return normally.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.db.dao.mappper.DomainMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.servlet.model.DomainAllocItem_Act;
import com.quavilix.servlet.model.DomainItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DomainDAO {
	static Logger logger = Logger.getLogger(DomainDAO.class);
	/**
	 * Reads every row with no filter and is used by getDomainLists; filter uses the
	 * SITE_NAME/SERVICE_NAME variant below.
	 */
	private static String SELECT_SQL0 = "SELECT\n" + "  SITE_NAME\n" + "  ,SERVICE_NAME\n" + "  ,DOMAIN_NAME\n"
			+ "  ,COLOR\n" + "FROM DOMAIN";
	private static String SELECT_SQL1 = "SELECT\n" + "  SITE_NAME\n" + "  ,SERVICE_NAME\n" + "  ,DOMAIN_NAME\n"
			+ "  ,COLOR\n" + "FROM DOMAIN\n" + " WHERE SITE_NAME=? and SERVICE_NAME=?";
	private static String INSERT_SQL0 = "INSERT INTO DOMAIN\n" + "  (SITE_NAME\n" + "  ,SERVICE_NAME\n"
			+ "  ,DOMAIN_NAME\n" + "  ,COLOR) \n" + "VALUES(?,?,?,?)";

	/**
	 * The WHERE clause names all three keys, so each batched item matches only rows with that
	 * exact site, service and domain.
	 */
	private static String UPDATE_SQL0 = "UPDATE DOMAIN SET     SITE_NAME=?\n" + "  ,SERVICE_NAME=?\n" + "  ,COLOR=?\n"
			+ "WHERE SITE_NAME=? and SERVICE_NAME=? and DOMAIN_NAME=?";

	/**
	 * Keyed on DOMAIN_NAME alone, so the color changes for that domain name under every site and
	 * service.
	 */
	private static String UPDATE_INFO_SQL0 = "UPDATE DOMAIN SET    COLOR=?\n" + "WHERE DOMAIN_NAME=?";

	private static String UPDATE_SQL2 = "UPDATE DOMAIN SET     SITE_NAME=?\n" + "  ,SERVICE_NAME=?\n"
			+ "WHERE SITE_NAME=? and SERVICE_NAME=?";

	/**
	 * Moves every row of one site, whatever its service, to the new site and service.
	 */
	private static String UPDATE_SQL3 = "UPDATE DOMAIN SET     SITE_NAME=?\n" + "  ,SERVICE_NAME=?\n"
			+ "WHERE SITE_NAME=?";

	private static String UPDATE_SITE_SQL1 = "UPDATE DOMAIN \n" + "   SET SITE_NAME = ? \n"
			+ "       ,SERVICE_NAME = ? \n" + " WHERE SITE_NAME = ? \n";

	private static final String UPDATE_SERVICE_SQL = "UPDATE DOMAIN            \n"
			+ "   SET SITE_NAME    = ?  \n" + "      ,SERVICE_NAME = ?  \n" + "WHERE SITE_NAME = ? and "
			+ " SERVICE_NAME=? \n";

	/**
	 * Used by alloc(DomainAllocItem_Act): parameters 1-2 are the destination site and service, and
	 * 3-5 select the current row.
	 */
	private static final String UPDATE_SITE_SERVICE_SQL = "UPDATE DOMAIN            \n"
			+ "   SET SITE_NAME    = ?  \n" + "      ,SERVICE_NAME = ?  \n"
			+ "WHERE SITE_NAME = ? and  SERVICE_NAME=? and  DOMAIN_NAME=? \n";

	/**
	 * Used by the string alloc overload; it matches on domain name only, so a row moves wherever
	 * it currently sits.
	 */
	private static final String UPDATE_SITE_SERVICE_SQL1 = "UPDATE DOMAIN            \n"
			+ "   SET SITE_NAME    = ?  \n" + "      ,SERVICE_NAME = ?  \n" + "WHERE DOMAIN_NAME=? \n";

	private static String UPDATE_SERVICE_SQL1 = "UPDATE DOMAIN           \n" +
			"    SET SERVICE_NAME = ? \n" +
			"  WHERE SITE_NAME = ?    \n" +
			"    AND SERVICE_NAME = ? \n ";

	private static String UPDATE_DOMAIN_COLOR_SQL0 = "UPDATE DOMAIN           \n" +
			"    SET COLOR = ?        \n" +
			"  WHERE SITE_NAME    = ? \n" +
			"    AND SERVICE_NAME = ? \n" +
			"    AND DOMAIN_NAME  = ? \n ";

	private static String DELETE_SQL = "DELETE FROM DOMAIN WHERE DOMAIN_NAME=?";

	private static String DELETE_SQL1 = "DELETE FROM DOMAIN WHERE SITE_NAME=?";
	private static String DELETE_SQL2 = "DELETE FROM DOMAIN WHERE SITE_NAME=? AND SERVICE_NAME=?";
	/**
	 * Used by delete(List); a row is removed only when all three names match.
	 */
	private static String DELETE_SQL3 = "DELETE FROM DOMAIN WHERE SITE_NAME=? AND SERVICE_NAME=? AND DOMAIN_NAME=?";

	/**
	 * Returns all rows via DomainMapper; on SQLException the warning is logged and the empty list
	 * created up front is returned instead.
	 */
	public static List<Domain> getDomainLists() {
		List<Domain> alList = new ArrayList<Domain>();
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(SELECT_SQL0);) {
			try (ResultSet rs = pstmt.executeQuery();) {
				alList = new DomainMapper().forEach(rs);
			}
		} catch (SQLException e) {
			logger.warn(e, e);
		}
		return alList;
	}

	/**
	 * Returns true when executeUpdate completes and false on any SQLException in the try block.
	 * Close errors in finally are ignored, so they never change the result.
	 */
	public static boolean insertDomain(Domain domain) {
		boolean result = true;
		int pos;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = DerbyUtil.getConnection();
			pstmt = conn.prepareStatement(INSERT_SQL0);
			// pos steps through placeholders 1 to 4 in INSERT_SQL0 column order: site, service,
			// domain, color.
			pos = 0;

			pos++; // siteName
			pstmt.setString(pos, domain.siteName);
			pos++; // serviceName
			pstmt.setString(pos, domain.serviceName);
			pos++; // domainName
			pstmt.setString(pos, domain.domainName);
			pos++; // color
			pstmt.setString(pos, domain.color);
			pstmt.executeUpdate();
			logger.info("insertDomain success" + " siteName=" + domain.siteName + ", " + "serviceName=" + domain.serviceName
					+ ", " + "domainName=" + domain.domainName);
		} catch (SQLException e) {
			logger.warn("insertDomain fail" + " siteName=" + domain.siteName + ", " + "serviceName=" + domain.serviceName
					+ ", " + "domainName=" + domain.domainName);
			logger.warn(e, e);
			result = false;
		} finally {
			// The statement is closed before its connection, and a failure here is swallowed so
			// the result computed above is still returned.
			try {
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/**
	 * Returns the rows for one site and service pair via SELECT_SQL1; a SQLException is logged at
	 * error level and yields an empty list.
	 */
	public static List<Domain> filter(String siteName, String serviceName) {
		List<Domain> domain = new ArrayList();

		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(SELECT_SQL1);) {
			pstat.setString(1, siteName);
			pstat.setString(2, serviceName);

			try (ResultSet rs = pstat.executeQuery();) {
				domain = new DomainMapper().forEach(rs);
			}

		} catch (SQLException e) {
			logger.error(e, e);
		}

		return domain;
	}

	/**
	 * Moves the listed domains from the item's current site and service to its new ones in one
	 * batch. Auto-commit is off during the batch, and under JDBC switching it back on commits the
	 * pending work. A domain no longer under the old site and service matches nothing and stays as
	 * it is.
	 */
	public static void alloc(DomainAllocItem_Act item) {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_SITE_SERVICE_SQL);) {
			conn.setAutoCommit(false);
			for (String domainName : item.getDomainNames()) {
				pstat.setString(1, item.getNewSiteName());
				pstat.setString(2, item.getNewServiceName());
				pstat.setString(3, item.getSiteName());
				pstat.setString(4, item.getServiceName());
				pstat.setString(5, domainName);
				pstat.addBatch();
			}

			pstat.executeBatch();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			logger.error(e, e);
		}
	}

	/**
	 * Reassigns each comma-separated domain to the given site and service. String.split keeps
	 * whitespace, so "a, b" updates "a" and " b". A trailing comma adds nothing, and an empty
	 * string gives one empty name.
	 */
	public static void alloc(String siteName, String serviceName, String domainNames) {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_SITE_SERVICE_SQL1);) {
			conn.setAutoCommit(false);
			for (String domainName : domainNames.split(",")) {
				pstat.setString(1, siteName);
				pstat.setString(2, serviceName);
				pstat.setString(3, domainName);
				pstat.addBatch();
			}

			pstat.executeBatch();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			logger.error(e, e);
		}
	}

	/**
	 * Moves every row of fromSiteName to the new site and service via UPDATE_SQL3; a SQLException
	 * is logged and rethrown.
	 */
	public static void update(String fromSiteName, String toSiteName, String toServiceName) throws Exception {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_SQL3);) {
			pstat.setString(1, toSiteName);
			pstat.setString(2, toServiceName);
			pstat.setString(3, fromSiteName);
			pstat.executeUpdate();
		} catch (SQLException e) {
			logger.error(e, e);
			throw e;
		}
	}

	/**
	 * Works like the three-argument form, but only rows that also match fromServiceName move, via
	 * UPDATE_SQL2.
	 */
	public static void update(String fromSiteName, String fromServiceName, String toSiteName, String toServiceName)
			throws Exception {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_SQL2);) {
			pstat.setString(1, toSiteName);
			pstat.setString(2, toServiceName);
			pstat.setString(3, fromSiteName);
			pstat.setString(4, fromServiceName);
			pstat.executeUpdate();
		} catch (SQLException e) {
			logger.error(e, e);
			throw e;
		}
	}

	/**
	 * Binds each item's own site and service into both SET and WHERE, so in effect only COLOR
	 * changes for the row with that exact site, service and domain. Errors are logged, not thrown.
	 */
	public static void update(List<DomainItem> rows) {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_SQL0);) {

			for (DomainItem domain : rows) {
				pstat.setString(1, domain.getSiteName());
				pstat.setString(2, domain.getServiceName());
				pstat.setString(3, domain.getColor());
				pstat.setString(4, domain.getSiteName());
				pstat.setString(5, domain.getServiceName());
				pstat.setString(6, domain.getDomainName());
				pstat.addBatch();
			}

			pstat.executeBatch();
		} catch (SQLException e) {
			logger.error(e, e);
		}
	}

	/**
	 * Sets each item's color on every row with its domain name, ignoring the item's site and
	 * service; a SQLException is logged and rethrown.
	 */
	public static void updateInfo(List<DomainItem> rows) throws Exception {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(UPDATE_INFO_SQL0);) {
			for (DomainItem domain : rows) {
				pstat.setString(1, domain.getColor());
				pstat.setString(2, domain.getDomainName());
				pstat.addBatch();
			}
			pstat.executeBatch();
		} catch (SQLException e) {
			logger.error(e, e);
			throw e;
		}
	}

	/**
	 * Deletes each item's exact site/service/domain row in one batch; errors are logged, not
	 * thrown.
	 */
	public static void delete(List<DomainItem> rows) {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(DELETE_SQL3);) {
			for (DomainItem domain : rows) {
				pstat.setString(1, domain.getSiteName());
				pstat.setString(2, domain.getServiceName());
				pstat.setString(3, domain.getDomainName());
				pstat.addBatch();
			}
			pstat.executeBatch();
		} catch (SQLException e) {
			logger.error(e, e);
		}
	}

	/**
	 * Deletes every row whose DOMAIN_NAME equals one of the comma-separated names, across all
	 * sites and services; splitting works as in the string alloc overload.
	 */
	public static void delete(String domainNames) {
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstat = conn.prepareStatement(DELETE_SQL);) {
			for (String domainName : domainNames.split(",")) {
				pstat.setString(1, domainName);
				pstat.addBatch();
			}
			pstat.executeBatch();
		} catch (SQLException e) {
			logger.error(e, e);
		}
	}

}
