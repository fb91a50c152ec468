/*
 * Reads and writes rows of the POLICY_RULE table in a Derby database over JDBC, turning rows into
 * PolicyRule objects through PolicyRuleMapper and binding PolicyRule fields back into statement
 * parameters. Each static method gets its own connection from DerbyUtil and closes it, its
 * statement and any result set through try-with-resources, so calls share only the logger and the
 * SQL strings. Reads return rules ordered by the five key columns POLICY_BASE through
 * POLICY_RULE_NAME. On SQLException the reads log a warning and return an empty list, and the
 * writes log an error and return normally, so callers cannot tell a failed write from a successful
 * one.
 */
package com.quavilix.seculogic.db.dao.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.mappper.PolicyRuleMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.policy.PolicyRule;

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

public class PolicyRuleDAO {
	static Logger logger = Logger.getLogger(PolicyRuleDAO.class);

	/**
	 * Loads every rule in the table; an empty table or any SQL failure yields an empty list,
	 * because alList is only replaced after the mapper finishes.
	 */
	public static List<PolicyRule> selectAll() {
		List<PolicyRule> alList = new ArrayList<PolicyRule>();
		try (Connection conn = DerbyUtil.getConnection();
				Statement pstmt = conn.createStatement();
				ResultSet rs = pstmt.executeQuery(SELECT_SQL);) {
			alList = new PolicyRuleMapper().forEach(rs);
		} catch (SQLException e) {
			logger.warn(e,e);
		}
		return alList;
	}

	/**
	 * The five key columns identify a rule, and the delete, update and filter statements match
	 * rows on them.
	 */
	private static String SELECT_SQL = "SELECT POLICY_BASE\n"
			+ "      ,POLICY_GROUP\n"
			+ "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n"
			+ "      ,POLICY_RULE_NAME\n"
			+ "      ,REGISTRATION_TIME\n"
			+ "      ,EVENT_LEVEL\n"
			+ "      ,IDENTIFICATION_TYPE\n"
			+ "      ,IS_DETECTION\n"
			+ "      ,IS_PREVENTION\n"
			+ "      ,IS_NOTIFICATION\n"
			+ "      ,PREVENTION_TIME\n"
			+ "      ,REJECT_TYPE\n"
			+ "      ,REJECT_MESSAGE\n"
			+ "      ,REJECT_REDIRECT_URL\n"
			+ "      ,DESCRIPTION\n"
			+ "FROM POLICY_RULE ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME";
	
	private static String DELETE_SQL = "DELETE FROM  POLICY_RULE \n"
			+ "WHERE POLICY_BASE=? and POLICY_GROUP =? and POLICY_TYPE =? and POLICY_SET_NAME =? and POLICY_RULE_NAME=?";

	/**
	 * Holds 21 placeholders: positions 1 to 16 set the new column values and 17 to 21 pick the row
	 * by its key.
	 */
	private static String UPDATE_SQL = "UPDATE POLICY_RULE SET POLICY_BASE=? \n"
			+ "      ,POLICY_GROUP=?\n"
			+ "      ,POLICY_TYPE=?\n"
			+ "      ,POLICY_SET_NAME=?\n"
			+ "      ,POLICY_RULE_NAME=?\n"
			+ "      ,REGISTRATION_TIME=?\n"
			+ "      ,EVENT_LEVEL=?\n"
			+ "      ,IDENTIFICATION_TYPE=?\n"
			+ "      ,IS_DETECTION=?\n"
			+ "      ,IS_PREVENTION=?\n"
			+ "      ,IS_NOTIFICATION=?\n"
			+ "      ,PREVENTION_TIME=?\n"
			+ "      ,REJECT_TYPE=?\n"
			+ "      ,REJECT_MESSAGE=?\n"
			+ "      ,REJECT_REDIRECT_URL=?\n"
			+ "      ,DESCRIPTION=?\n"
			+ "WHERE POLICY_BASE=? and POLICY_GROUP =? and POLICY_TYPE =? and POLICY_SET_NAME =? and POLICY_RULE_NAME=?";

	/**
	 * The sixteen placeholders follow the same column order as the SELECT list, and insert binds
	 * them in that order.
	 */
	private static String INSERT_SQL = "INSERT INTO POLICY_RULE (\n"
			+ "       POLICY_BASE\n"
			+ "      ,POLICY_GROUP\n"
			+ "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n"
			+ "      ,POLICY_RULE_NAME\n"
			+ "      ,REGISTRATION_TIME\n"
			+ "      ,EVENT_LEVEL\n"
			+ "      ,IDENTIFICATION_TYPE\n"
			+ "      ,IS_DETECTION\n"
			+ "      ,IS_PREVENTION\n"
			+ "      ,IS_NOTIFICATION\n"
			+ "      ,PREVENTION_TIME\n"
			+ "      ,REJECT_TYPE\n"
			+ "      ,REJECT_MESSAGE\n"
			+ "      ,REJECT_REDIRECT_URL\n"
			+ "      ,DESCRIPTION)\n"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?)";

	public static void insert(PolicyRule policyRuleItem) {
		logger.info("Rule insert>>>" + policyRuleItem);
		// pos is pre-incremented, so the first bind lands on index 1 and the last on 16; a new
		// column needs a bind at the matching place in both the SQL and this list.
		int pos = 0;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(INSERT_SQL);) {
			pstmt.setString(++pos, policyRuleItem.policyBase);
			pstmt.setString(++pos, policyRuleItem.policyGroup);
			pstmt.setString(++pos, policyRuleItem.policyType);
			pstmt.setString(++pos, policyRuleItem.policySetName);
			pstmt.setString(++pos, policyRuleItem.policyRuleName);
			// new Timestamp(long) reads registrationTime as milliseconds since the epoch.
			pstmt.setTimestamp(++pos, new Timestamp(policyRuleItem.registrationTime));
			pstmt.setString(++pos, policyRuleItem.eventLevel);
			pstmt.setString(++pos, policyRuleItem.getIdentificationType());
			// The three flags are stored as the text StringUtil.booleanToYN returns, not as SQL
			// booleans.
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isDetection));
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isPrevention));
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isNotification));
			// The column is bound as text, so preventionTime goes in as its String.valueOf form
			// whatever its Java type.
			pstmt.setString(++pos, String.valueOf(policyRuleItem.preventionTime));
			pstmt.setString(++pos, policyRuleItem.rejectType);
			pstmt.setString(++pos, policyRuleItem.rejectMessage);
			pstmt.setString(++pos, policyRuleItem.rejectRedirectUrl);
			pstmt.setString(++pos, policyRuleItem.description);
			pstmt.execute();
		} catch (SQLException e) {
			// Failures such as a rejected row are only logged, never rethrown.
			logger.error(e,e);
		}
	}

	/**
	 * Rewrites all sixteen columns of one row. The WHERE part matches on the item's current base,
	 * group, type and rule name but on policySetNamePrev: with policySetName "B" and
	 * policySetNamePrev "A" the row moves from set A to set B. If one of the other four key values
	 * has changed, no row matches and nothing is updated, without any error.
	 */
	public static void edit(PolicyRule policyRuleItem) {
		int pos = 0;
		logger.info("TODO ruleItem update>>> + " + policyRuleItem);
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(UPDATE_SQL);) {
			pstmt.setString(++pos, policyRuleItem.policyBase);
			pstmt.setString(++pos, policyRuleItem.policyGroup);
			pstmt.setString(++pos, policyRuleItem.policyType);
			pstmt.setString(++pos, policyRuleItem.policySetName);
			pstmt.setString(++pos, policyRuleItem.policyRuleName);
			pstmt.setTimestamp(++pos, new Timestamp(policyRuleItem.registrationTime));
			pstmt.setString(++pos, policyRuleItem.eventLevel);
			pstmt.setString(++pos, policyRuleItem.getIdentificationType());
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isDetection));
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isPrevention));
			pstmt.setString(++pos, StringUtil.booleanToYN(policyRuleItem.isNotification));
			pstmt.setString(++pos, String.valueOf(policyRuleItem.preventionTime));
			pstmt.setString(++pos, policyRuleItem.rejectType);
			pstmt.setString(++pos, policyRuleItem.rejectMessage);
			pstmt.setString(++pos, policyRuleItem.rejectRedirectUrl);
			pstmt.setString(++pos, policyRuleItem.description);
			// Positions 17 to 21 fill the WHERE clause and must stay in its column order.
			pstmt.setString(++pos, policyRuleItem.policyBase);
			pstmt.setString(++pos, policyRuleItem.policyGroup);
			pstmt.setString(++pos, policyRuleItem.policyType);
			// the row is matched by its previous set name so the set name can be changed
			pstmt.setString(++pos, policyRuleItem.policySetNamePrev);
			pstmt.setString(++pos, policyRuleItem.policyRuleName);
			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e,e);
		}
	}

	/**
	 * Removes the row whose five key values all equal the item's; no match deletes nothing and
	 * raises no error. Indices are fixed here because there are only five binds.
	 */
	public static void delete(PolicyRule policyRuleItem) {
		logger.info("ruleItem delete>>> + " + policyRuleItem);
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(DELETE_SQL);) {
			pstmt.setString(1, policyRuleItem.policyBase);
			pstmt.setString(2, policyRuleItem.policyGroup);
			pstmt.setString(3, policyRuleItem.policyType);
			pstmt.setString(4, policyRuleItem.policySetName);
			pstmt.setString(5, policyRuleItem.policyRuleName);
			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e,e);
		}
	}

	/**
	 * Three placeholders: base, group and type.
	 */
	private static String FILTER_SQL = "SELECT POLICY_BASE\n"
			+ "      ,POLICY_GROUP\n"
			+ "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n"
			+ "      ,POLICY_RULE_NAME\n"
			+ "      ,REGISTRATION_TIME\n"
			+ "      ,EVENT_LEVEL\n"
			+ "      ,IDENTIFICATION_TYPE\n"
			+ "      ,IS_DETECTION\n"
			+ "      ,IS_PREVENTION\n"
			+ "      ,IS_NOTIFICATION\n"
			+ "      ,PREVENTION_TIME\n"
			+ "      ,REJECT_TYPE\n"
			+ "      ,REJECT_MESSAGE\n"
			+ "      ,REJECT_REDIRECT_URL\n"
			+ "      ,DESCRIPTION\n"
			+ "FROM POLICY_RULE \n"
			+ "WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=?"
			+ "\nORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME";

	/**
	 * filterId gives the bind values in order base, group, type: element i goes to placeholder
	 * i+1, so ["X","Y","Z"] binds 1 to X, 2 to Y and 3 to Z. A shorter list leaves a placeholder
	 * unbound, so the query fails and an empty list is returned; a longer list makes setString
	 * throw for the extra indexes, which is logged while the query still runs on the first three.
	 */
	public static List<PolicyRule> filter(List<String> filterId) {
		List<PolicyRule> alList = new ArrayList<PolicyRule>();
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(FILTER_SQL);) {

			IntStream.rangeClosed(1, filterId.size()).forEach(seq -> {
				// IntStream.forEach takes an IntConsumer, which cannot throw the checked
				// SQLException, so each bind catches its own.
				try {
					pstmt.setString(seq, filterId.get(seq-1));
				} catch (SQLException e) {
					logger.error(e,e);
				}
			});
			// The result set has its own try-with-resources because it is opened after the
			// statement, and it is closed before the statement and connection.
			try (ResultSet rs = pstmt.executeQuery();) {
				alList = new PolicyRuleMapper().forEach(rs);
			}

		} catch (SQLException e) {
			logger.warn(e,e);
		}
		return alList;
	}
	
	
	/**
	 * Like FILTER_SQL with a fourth placeholder for POLICY_SET_NAME.
	 */
	private static String FILTERBY_SETNAME_SQL = "SELECT POLICY_BASE\n"
			+ "      ,POLICY_GROUP\n"
			+ "      ,POLICY_TYPE\n"
			+ "      ,POLICY_SET_NAME\n"
			+ "      ,POLICY_RULE_NAME\n"
			+ "      ,REGISTRATION_TIME\n"
			+ "      ,EVENT_LEVEL\n"
			+ "      ,IDENTIFICATION_TYPE\n"
			+ "      ,IS_DETECTION\n"
			+ "      ,IS_PREVENTION\n"
			+ "      ,IS_NOTIFICATION\n"
			+ "      ,PREVENTION_TIME\n"
			+ "      ,REJECT_TYPE\n"
			+ "      ,REJECT_MESSAGE\n"
			+ "      ,REJECT_REDIRECT_URL\n"
			+ "      ,DESCRIPTION\n"
			+ "FROM POLICY_RULE \n"
			+ "WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=?"
			+ "\nORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME";

	/**
	 * Returns the rules of a single set, ordered by rule name; filterId must hold base, group,
	 * type and set name in that order, with the same binding and failure behaviour as filter.
	 */
	public static List<PolicyRule> filterBySetName(List<String> filterId) {
		List<PolicyRule> alList = new ArrayList<PolicyRule>();
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(FILTERBY_SETNAME_SQL);) {

			IntStream.rangeClosed(1, filterId.size()).forEach(seq -> {
				try {
					pstmt.setString(seq, filterId.get(seq-1));
				} catch (SQLException e) {
					logger.error(e,e);
				}
			});
			try (ResultSet rs = pstmt.executeQuery();) {
				alList = new PolicyRuleMapper().forEach(rs);
			}

		} catch (SQLException e) {
			logger.warn(e,e);
		}
		return alList;
	}
}
