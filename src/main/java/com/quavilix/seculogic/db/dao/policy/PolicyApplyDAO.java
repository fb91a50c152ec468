/*
 * Reads and writes rows of the POLICY_APPLY table through connections from
 * DerbyUtil.getConnection, one connection per call that try-with-resources closes again. Rows are
 * keyed by eight columns, base, group, type, set name, rule name, site, service and domain; update
 * and delete match on all eight. Reads run a query and turn the result set into PolicyApply
 * objects with PolicyApplyMapper. The filters bind a caller-supplied list of key values in order.
 * Every SQLException is logged and swallowed, so callers get an empty list or simply no change
 * when something fails.
 */
package com.quavilix.seculogic.db.dao.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.mappper.PolicyApplyMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.policy.PolicyApply;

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

public class PolicyApplyDAO {
	static Logger logger = Logger.getLogger(PolicyApplyDAO.class);

	/**
	 * 全件取得
	 *
	 * @return PolicyApplyリスト
	 */
	public static List<PolicyApply> selectAll()
	{
		// Starts empty and is replaced only once the mapper returns, so any SQLException leaves
		// the caller with an empty list rather than a partial one.
		List<PolicyApply> alList = new ArrayList<PolicyApply>();
		try
		{
			// Resources close in reverse order (result set, statement, connection), even when
			// mapping throws.
			try (
			Connection conn = DerbyUtil.getConnection();
			Statement pstmt = conn.createStatement();
			ResultSet rs = pstmt.executeQuery(SELECT_SQL);)
			{
				alList = new PolicyApplyMapper().forEach(rs);
			}
		}
		catch(SQLException e)
		{
			// Failures are logged at warn level and not rethrown, so callers cannot tell an empty
			// table from a failed query.
			logger.warn(e, e);
		}
		return alList;
	}

	/**
	 * Rows come back sorted by the eight key columns, the same eight that UPDATE_SQL and DELTE_SQL
	 * match on.
	 */
	private static String SELECT_SQL = "SELECT POLICY_BASE\n" +
			"      ,POLICY_GROUP\n" +
			"      ,POLICY_TYPE\n" +
			"      ,POLICY_SET_NAME\n" +
			"      ,POLICY_RULE_NAME\n" +
			"      ,SITE_NAME\n" +
			"      ,SERVICE_NAME\n" +
			"      ,DOMAIN_NAME\n" +
			"      ,REGISTRATION_TIME\n" +
			"      ,IS_DETECTION\n" +
			"      ,IS_PREVENTION\n" +
			"      ,DESCRIPTION\n" +
			"FROM POLICY_APPLY ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,SITE_NAME,SERVICE_NAME,DOMAIN_NAME";


	/**
	 * 登録
	 *
	 * @param policyApplyItem 登録対象のPolicyApply
	 */
	private static String INSERT_SQL = "INSERT INTO POLICY_APPLY ( \n" +
			"      POLICY_BASE\n" +
			"      ,POLICY_GROUP\n" +
			"      ,POLICY_TYPE\n" +
			"      ,POLICY_SET_NAME\n" +
			"      ,POLICY_RULE_NAME\n" +
			"      ,SITE_NAME\n" +
			"      ,SERVICE_NAME\n" +
			"      ,DOMAIN_NAME\n" +
			"      ,REGISTRATION_TIME\n" +
			"      ,IS_DETECTION\n" +
			"      ,IS_PREVENTION\n" +
			"      ,DESCRIPTION)\n" +
			"VALUES(?,?,?,?,?,?,?,?,?,?" +
			" ,?,?)";
	/**
	 * Binds the twelve columns in INSERT_SQL order. Because pos is pre-incremented, the first
	 * index is 1 and the last is 12. Any SQLException from the database is logged at error level
	 * and not rethrown, so the caller gets no signal that the row was not stored.
	 */
	public static void insert(PolicyApply policyApplyItem)
	{
		int pos = 0;
		try{
			try (
					Connection conn = DerbyUtil.getConnection();
					PreparedStatement pstmt = conn.prepareStatement(INSERT_SQL))
			{
				pstmt.setString(++pos, policyApplyItem.policyBase);
				pstmt.setString(++pos, policyApplyItem.policyGroup);
				pstmt.setString(++pos, policyApplyItem.policyType);
				pstmt.setString(++pos, policyApplyItem.policySetName);
				pstmt.setString(++pos, policyApplyItem.policyRuleName);
				pstmt.setString(++pos, policyApplyItem.siteName);
				pstmt.setString(++pos, policyApplyItem.serviceName);
				pstmt.setString(++pos, policyApplyItem.domainName);
				// registrationTime goes to Timestamp's long constructor, so it is taken as
				// milliseconds since the epoch; for example, 0 stores the epoch instant itself.
				pstmt.setTimestamp(++pos, new Timestamp(policyApplyItem.registrationTime));
				// Flags are stored as the text StringUtil.booleanToYN produces, the same form
				// PolicyMasterDAO reads back with StringUtil.isYN.
				pstmt.setString(++pos, StringUtil.booleanToYN(policyApplyItem.isDetection));
				pstmt.setString(++pos, StringUtil.booleanToYN(policyApplyItem.isPrevention));
				pstmt.setString(++pos, policyApplyItem.description);
				pstmt.execute();
			}
		}catch(SQLException e)
		{
			logger.error(e, e);
		}
	}

	/**
	 * 更新
	 *
	 * @param policyApplySrc 操作元のPolicyApplyItem
	 * @param policyApplyTar 操作先のPolicyApplyItem
	 */
	private static String UPDATE_SQL = "UPDATE POLICY_APPLY SET \n"+
			"      POLICY_BASE=?\n" +
			"      ,POLICY_GROUP=?\n" +
			"      ,POLICY_TYPE=?\n" +
			"      ,POLICY_SET_NAME=?\n" +
			"      ,POLICY_RULE_NAME=?\n" +
			"      ,SITE_NAME=?\n" +
			"      ,SERVICE_NAME=?\n" +
			"      ,DOMAIN_NAME=?\n" +
			"      ,REGISTRATION_TIME=?\n" +
			"      ,IS_DETECTION=?\n" +
			"      ,IS_PREVENTION=?\n" +
			"      ,DESCRIPTION=?\n" +
			" WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=? and POLICY_RULE_NAME=? and SITE_NAME = ? and SERVICE_NAME=? and DOMAIN_NAME=?";
	/**
	 * Finds the row by src's eight key columns and overwrites every column from tar, keys
	 * included, so a tar with different keys moves the row to a new key. If no row matches src,
	 * nothing changes and no error is raised. Parameters 1 to 12 come from tar and 13 to 20 from
	 * src, and this order must track UPDATE_SQL.
	 */
	public static void edit(PolicyApply policyApplySrc, PolicyApply policyApplyTar)
	{
		int pos = 0;
		try{
			try (
					Connection conn = DerbyUtil.getConnection();
					PreparedStatement pstmt = conn.prepareStatement(UPDATE_SQL))
			{
				//SET
				pstmt.setString(++pos, policyApplyTar.policyBase);
				pstmt.setString(++pos, policyApplyTar.policyGroup);
				pstmt.setString(++pos, policyApplyTar.policyType);
				pstmt.setString(++pos, policyApplyTar.policySetName);
				pstmt.setString(++pos, policyApplyTar.policyRuleName);
				pstmt.setString(++pos, policyApplyTar.siteName);
				pstmt.setString(++pos, policyApplyTar.serviceName);
				pstmt.setString(++pos, policyApplyTar.domainName);
				pstmt.setTimestamp(++pos, new Timestamp(policyApplyTar.registrationTime));
				pstmt.setString(++pos, StringUtil.booleanToYN(policyApplyTar.isDetection));
				pstmt.setString(++pos, StringUtil.booleanToYN(policyApplyTar.isPrevention));
				pstmt.setString(++pos, policyApplyTar.description);

				//WHERE
				pstmt.setString(++pos, policyApplySrc.policyBase);
				pstmt.setString(++pos, policyApplySrc.policyGroup);
				pstmt.setString(++pos, policyApplySrc.policyType);
				pstmt.setString(++pos, policyApplySrc.policySetName);
				pstmt.setString(++pos, policyApplySrc.policyRuleName);
				pstmt.setString(++pos, policyApplySrc.siteName);
				pstmt.setString(++pos, policyApplySrc.serviceName);
				pstmt.setString(++pos, policyApplySrc.domainName);

				pstmt.execute();
			}
		}catch(SQLException e)
		{
			logger.error(e, e);
		}
	}
	/**
	 * 削除
	 *
	 * @param policyApplyItem 操作元のPolicyApplyItem
	 */
	private static String DELTE_SQL = "DELETE FROM POLICY_APPLY \n" +
			" WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=? and POLICY_RULE_NAME=? and SITE_NAME = ? and SERVICE_NAME=? and DOMAIN_NAME=?";
	/**
	 * Removes the row whose eight key columns equal the item's; the other four fields are ignored.
	 * If nothing matches, nothing is deleted and nothing is reported.
	 */
	public static void delete(PolicyApply policyApplyItem)
	{
		int pos = 0;
		try{
			try (
					Connection conn = DerbyUtil.getConnection();
					PreparedStatement pstmt = conn.prepareStatement(DELTE_SQL))
			{
				pstmt.setString(++pos, policyApplyItem.policyBase);
				pstmt.setString(++pos, policyApplyItem.policyGroup);
				pstmt.setString(++pos, policyApplyItem.policyType);
				pstmt.setString(++pos, policyApplyItem.policySetName);
				pstmt.setString(++pos, policyApplyItem.policyRuleName);
				pstmt.setString(++pos, policyApplyItem.siteName);
				pstmt.setString(++pos, policyApplyItem.serviceName);
				pstmt.setString(++pos, policyApplyItem.domainName);
				pstmt.execute();
			}
		}catch(SQLException e)
		{
			logger.error(e, e);
		}
	}


	/**
	 * POLICY_BASE , POLICY_GROUP , POLICY_TYPEで絞込
	 *
	 * @param filterId 絞込み条件のリスト
	 * @return PolicyApplyリスト
	 */
	private static String FILTER_SQL = "SELECT "
			+ "\t\tPOLICY_BASE\n" +
			"      ,POLICY_GROUP\n" +
			"      ,POLICY_TYPE\n" +
			"      ,POLICY_SET_NAME\n" +
			"      ,POLICY_RULE_NAME\n" +
			"      ,SITE_NAME\n" +
			"      ,SERVICE_NAME\n" +
			"      ,DOMAIN_NAME\n" +
			"      ,REGISTRATION_TIME\n" +
			"      ,IS_DETECTION\n" +
			"      ,IS_PREVENTION\n" +
			"      ,DESCRIPTION\n" +
			"FROM POLICY_APPLY \n" +
			" WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,SITE_NAME,SERVICE_NAME,DOMAIN_NAME";
	/**
	 * filterId must hold base, group and type in that order, and element i is bound to parameter
	 * i+1. With fewer than three values a parameter stays unbound, executeQuery fails, the failure
	 * is logged and the result is an empty list. With more than three, setString on index 4 throws
	 * inside the loop and is only logged.
	 */
	public static List<PolicyApply> filter(List<String> filterId)
	{
		List<PolicyApply> alList = new ArrayList<PolicyApply>();
		try
		{
			try (
					Connection conn = DerbyUtil.getConnection();
					PreparedStatement pstmt = conn.prepareStatement(FILTER_SQL))
			{
				// The lambda cannot throw the checked SQLException, so each bind failure is caught
				// and logged here and the loop goes on to the next index.
				IntStream.rangeClosed(1, filterId.size()).forEach(seq -> {
					try {
						pstmt.setString(seq, filterId.get(seq -1));
					} catch (SQLException e) {
						logger.error(e, e);
					}
				});

				// The result set gets its own try block so it closes before the statement and
				// connection.
				try (ResultSet rs = pstmt.executeQuery();){
					alList = new PolicyApplyMapper().forEach(rs);
				}
			}
		}
		catch(SQLException e)
		{
			logger.warn(e, e);
		}

		return alList;
	}

	/**
	 * POLICY_BASE , POLICY_GROUP , POLICY_TYPE , POLICY_SET_NAME , POLICY_RULE_NAMEで絞込
	 *
	 * @param filterId 絞込み条件のリスト
	 * @return PolicyApplyリスト
	 */
	private static String FILTER_BY_RULE_SQL = "SELECT POLICY_BASE\n" +
			"      ,POLICY_GROUP\n" +
			"      ,POLICY_TYPE\n" +
			"      ,POLICY_SET_NAME\n" +
			"      ,POLICY_RULE_NAME\n" +
			"      ,SITE_NAME\n" +
			"      ,SERVICE_NAME\n" +
			"      ,DOMAIN_NAME\n" +
			"      ,REGISTRATION_TIME\n" +
			"      ,IS_DETECTION\n" +
			"      ,IS_PREVENTION\n" +
			"      ,DESCRIPTION\n" +
			"FROM POLICY_APPLY \n" +
			" WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=? and POLICY_RULE_NAME=?  ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,SITE_NAME,SERVICE_NAME,DOMAIN_NAME";
	/**
	 * Binds the same way as filter, but filterId needs five values: base, group, type, set name
	 * and rule name, in that order.
	 */
	public static List<PolicyApply> filterByRule(List<String> filterId)
	{
		List<PolicyApply> alList = new ArrayList<PolicyApply>();
		try
		{
			try (
					Connection conn = DerbyUtil.getConnection();
					PreparedStatement pstmt = conn.prepareStatement(FILTER_BY_RULE_SQL))
			{
				IntStream.rangeClosed(1, filterId.size()).forEach(seq -> {
					try {
						pstmt.setString(seq, filterId.get(seq -1));
					} catch (SQLException e) {
						logger.error(e, e);
					}
				});

				try (ResultSet rs = pstmt.executeQuery();){
					alList = new PolicyApplyMapper().forEach(rs);
				}
			}
		}
		catch(SQLException e)
		{
			// As in selectAll, alList is replaced only after mapping succeeds, so an error yields
			// an empty list.
			logger.warn(e, e);
		}

		return alList;
	}




}
