/*
 * Reads and writes rows of the POLICY_SET table over JDBC, turning result rows into PolicySet
 * objects through PolicySetMapper. Every method is static, gets its own connection from DerbyUtil
 * and closes the connection, statement and result set through try-with-resources, so no connection
 * or transaction state is shared between calls. An SQLException is logged and not rethrown, so the
 * read methods then return an empty list and the write methods return normally. A row is
 * identified by the four columns POLICY_BASE, POLICY_GROUP, POLICY_TYPE and POLICY_SET_NAME.
 */
package com.quavilix.seculogic.db.dao.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.mappper.PolicySetMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.policy.PolicySet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class PolicySetDAO {

	static Logger logger = Logger.getLogger(PolicySetDAO.class);

	@SuppressWarnings("resource")
	public static List<PolicySet> selectAll() {
		List<PolicySet> alList = new ArrayList<>();

		try {
			try (Connection conn = DerbyUtil.getConnection();) {

				try (Statement pstmt = conn.createStatement();) {
					try (ResultSet rs = pstmt.executeQuery(SELECT_SQL);) {

						// The mapper's list replaces alList only after it returns, so a failure
						// while reading rows leaves the empty list to be returned.
						alList = new PolicySetMapper().forEach(rs);

					}
				}
			}
		} catch (SQLException sqlException) {
			logger.warn(sqlException, sqlException);
		}
		return alList;
	}

	/**
	 * filterId supplies FILTER_SQL's three placeholders in order: policy base, group and type,
	 * e.g. ["A","B","C"] binds 1→"A", 2→"B", 3→"C" and returns every set name under that triple.
	 */
	@SuppressWarnings("resource")
	public static List<PolicySet> filter(List<String> filterId) {
		List<PolicySet> alList = new ArrayList<>();

		try {
			try (Connection conn = DerbyUtil.getConnection();) {

				try (PreparedStatement pstmt = conn.prepareStatement(FILTER_SQL);) {
					// JDBC parameter indices start at 1 while the list starts at 0, hence the
					// range 1..size and get(e - 1).
					IntStream.rangeClosed(1, filterId.size()).forEach(
							e -> {
								try {
									pstmt.setString(e, filterId.get(e - 1));
								} catch (SQLException setError) {
									logger.error(setError, setError);
								}
							});
					try (ResultSet rs = pstmt.executeQuery();) {

						alList = new PolicySetMapper().forEach(rs);

					}
				}
			}
		} catch (SQLException sqlException) {
			logger.warn(sqlException, sqlException);
		}
		return alList;
	}

	@SuppressWarnings("resource")
	public static void insert(PolicySet set) {
		try {

			try (Connection conn = DerbyUtil.getConnection();) {
				{
					try (PreparedStatement pstmt = conn.prepareStatement(INSERT_SQL);) {
						// Pre-increment makes the first bind use index 1; the bind order must
						// match the column order in INSERT_SQL.
						int pos = 0;
						pstmt.setString(++pos, set.policyBase);
						pstmt.setString(++pos, set.policyGroup);
						pstmt.setString(++pos, set.policyType);
						pstmt.setString(++pos, set.policySetName);
						// registrationTime is passed as milliseconds since the epoch to build the
						// Timestamp.
						pstmt.setTimestamp(++pos, new Timestamp(set.registrationTime));
						pstmt.setInt(++pos, set.detectionPriority);
						// Boolean fields are stored as text through StringUtil.booleanToYN, and
						// update uses the same conversion.
						pstmt.setString(++pos, StringUtil.booleanToYN(set.isDefault));
						pstmt.setString(++pos, StringUtil.booleanToYN(set.isAndMatch));
						pstmt.setString(++pos, set.description);
						pstmt.execute();						
					} // try PreparedStatement
				}
			}

		} catch (SQLException sqlException) {
		 	// Logs the PolicySet that failed so the error has context.
		 	logger.info(set);
			logger.error(sqlException, sqlException);
		}

	}

	@SuppressWarnings("resource")
	public static void delete(PolicySet set) {
		try {
			try (Connection conn = DerbyUtil.getConnection();) {
				{
					try (PreparedStatement pstmt = conn.prepareStatement(DELETE_SQL);) {

						// The indices follow the WHERE clause order in DELETE_SQL, and a key that
						// matches no row deletes nothing without an error.
						pstmt.setString(1, set.policyBase);
						pstmt.setString(2, set.policyGroup);
						pstmt.setString(3, set.policyType);
						pstmt.setString(4, set.policySetName);
						pstmt.execute();

					}

				}
			}
		}
		catch (SQLException sqlException) {
			logger.error(sqlException, sqlException);
		}
	}

	@SuppressWarnings("resource")
	public static void update(PolicySet set) {
		logger.info("Edit Implement need >> " + set);

		int pos = 0;
		try {
			try (Connection conn = DerbyUtil.getConnection();) {
				{
					try (PreparedStatement pstmt = conn.prepareStatement(UPDATE_SQL);) {

						// The first three binds fill the SET columns and the last four fill the
						// key in the WHERE clause, so the registration time and IS_DEFAULT are
						// never changed here.
						pstmt.setInt(++pos, set.detectionPriority);
						pstmt.setString(++pos, StringUtil.booleanToYN(set.isAndMatch));
						pstmt.setString(++pos, set.description);
						pstmt.setString(++pos, set.policyBase);
						pstmt.setString(++pos, set.policyGroup);
						pstmt.setString(++pos, set.policyType);
						pstmt.setString(++pos, set.policySetName);
						pstmt.execute();

					} // try PreparedStatement

				}
			}
		} catch (SQLException sqlException) {
			logger.error(sqlException, sqlException);
		}
	}

	/**
	 * All four key columns must match, so at most one policy set is removed per distinct key.
	 */
	private static String DELETE_SQL = "DELETE FROM POLICY_SET WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=?";

	private static String SELECT_SQL = "SELECT POLICY_BASE\n" + "      ,POLICY_GROUP\n" + "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n" + "      ,REGISTRATION_TIME\n" + "      ,DETECTION_PRIORITY\n"
			+ "      ,IS_DEFAULT\n" + "      ,IS_AND_MATCH\n" + "      ,DESCRIPTION\n" + "FROM POLICY_SET" + " ORDER BY "
			+ "POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME";

	private static String FILTER_SQL = "SELECT POLICY_BASE\n" + "      ,POLICY_GROUP\n" + "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n" + "      ,REGISTRATION_TIME\n" + "      ,DETECTION_PRIORITY\n"
			+ "      ,IS_DEFAULT\n" + "      ,IS_AND_MATCH\n" + "      ,DESCRIPTION\n" + "FROM POLICY_SET \n"
			+ "WHERE POLICY_BASE =? and POLICY_GROUP =? and POLICY_TYPE =? " + "\n ORDER BY "
			+ "POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME";

	private static String UPDATE_SQL = "UPDATE POLICY_SET SET DETECTION_PRIORITY=? \n" + "      ,IS_AND_MATCH =?\n"
			+ "      ,DESCRIPTION =?\n" + "WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=?";

	/**
	 * The nine placeholders line up one to one with the nine listed columns.
	 */
	private static String INSERT_SQL = "INSERT INTO POLICY_SET ( \n" + "      POLICY_BASE\n" + "      ,POLICY_GROUP\n"
			+ "      ,POLICY_TYPE\n" + "      ,POLICY_SET_NAME\n" + "      ,REGISTRATION_TIME\n"
			+ "      ,DETECTION_PRIORITY\n" + "      ,IS_DEFAULT\n" + "      ,IS_AND_MATCH\n" + "      ,DESCRIPTION)\n"
			+ "  VALUES( ?,?,?,? ,?,?,?,?, ?)";
}
