/*
 * Loads every POLICY_MASTER row into PolicyMaster objects, sorted by base, group and type, and
 * opens and closes one connection per call. Each row's sixteen columns are read by position.
 * Columns holding flag text are turned into booleans with StringUtil.isYN. Errors are logged at
 * warn level and whatever was collected so far is returned.
 */
package com.quavilix.seculogic.db.dao.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.policy.PolicyMaster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PolicyMasterDAO {
	static Logger logger = Logger.getLogger(PolicyMasterDAO.class);

	/**
	 * 全件取得
	 *
	 * @return PolicyMasterリスト
	 */
	public static ArrayList<PolicyMaster> getList() {
		// Items are added as each row is read, so an SQLException partway through the scan returns
		// the rows read before it. One raised while connecting or querying returns an empty list.
		ArrayList<PolicyMaster> alList = new ArrayList<PolicyMaster>();
		try (
				Connection conn = DerbyUtil.getConnection();
				Statement pstmt = conn.createStatement();
				ResultSet rs = pstmt.executeQuery(SELECT_SQL))
		{
			while(rs.next())
			{
				// pos restarts at 0 for each row, so ++pos walks columns 1 to 16. Any change to
				// the column list in SELECT_SQL must keep this sequence in step.
				int pos = 0;
				PolicyMaster item = new PolicyMaster();
				item.policyBase = rs.getString(++pos);
				item.policyGroup = rs.getString(++pos);
				item.policyType = rs.getString(++pos);
				item.detectionPosition = rs.getString(++pos);
				item.policySetMultipleRows = rs.getString(++pos);
				// Columns 6 through 15 hold flag text and are mapped to booleans by
				// StringUtil.isYN. Columns 1 to 5 and 16 are kept as strings.
				item.isTimeBased = StringUtil.isYN(rs.getString(++pos));
				item.isCount = StringUtil.isYN(rs.getString(++pos));
				item.isPattern1Regexp = StringUtil.isYN(rs.getString(++pos));
				item.isPattern2Regexp = StringUtil.isYN(rs.getString(++pos));
				item.isPattern1 = StringUtil.isYN(rs.getString(++pos));
				item.isPattern2 = StringUtil.isYN(rs.getString(++pos));
				item.isIdentificationTypeUserSid = StringUtil.isYN(rs.getString(++pos));
				item.isIdentificationTypeApSid = StringUtil.isYN(rs.getString(++pos));
				item.isIdentificationTypeClientIp = StringUtil.isYN(rs.getString(++pos));
				item.isIdentificationTypeUserId = StringUtil.isYN(rs.getString(++pos));
				item.description = rs.getString(++pos);
				alList.add(item);
			}
		}catch(SQLException e)
		{
			logger.warn(e, e);
		}
		return alList;
	}

	private static String SELECT_SQL = "SELECT \n" +
			"      POLICY_BASE\n" +
			"      ,POLICY_GROUP\n" +
			"      ,POLICY_TYPE\n" +
			"      ,DETECTION_POSITION\n" +
			"      ,POLICY_SET_MULTIPLE_ROWS\n" +
			"      ,IS_TIME_BASED\n" +
			"      ,IS_COUNT\n" +
			"      ,IS_PATTERN1_REGEXP\n" +
			"      ,IS_PATTERN2_REGEXP\n" +
			"      ,IS_PATTERN1\n" +
			"      ,IS_PATTERN2\n" +
			"      ,IS_ID_TYPE_USER_SESSION_ID\n" +
			"      ,IS_ID_TYPE_AP_SESSION_ID\n" +
			"      ,IS_ID_TYPE_CLIENT_IP\n" +
			"      ,IS_ID_TYPE_USER_ID\n" +
			"      ,DESCRIPTION\n" +
			"FROM POLICY_MASTER  ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE";


}
