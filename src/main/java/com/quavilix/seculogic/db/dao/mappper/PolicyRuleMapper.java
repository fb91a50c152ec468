/*
 * Turns each result-set row into a PolicyRule by reading sixteen columns by position. The select
 * list must match the assignment order below exactly. Flag columns go through StringUtil.isYN, and
 * the prevention time is read as a string and converted.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.policy.PolicyRule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PolicyRuleMapper {

	// PolicyRule 정보를 PolicyRule 객체로 변환한다.
	public List<PolicyRule> forEach(ResultSet rs) throws SQLException {

		int pos = 0;

		List<PolicyRule> alList = new ArrayList<PolicyRule>();

		while (rs.next()) {

			pos = 0;
			PolicyRule policyRuleItem = new PolicyRule();

			policyRuleItem.policyBase = rs.getString(++pos);
			policyRuleItem.policyGroup = rs.getString(++pos);
			policyRuleItem.policyType = rs.getString(++pos);
			policyRuleItem.policySetName = rs.getString(++pos);
			policyRuleItem.policyRuleName = rs.getString(++pos);
			// Registration time must not be SQL NULL, because a null Timestamp makes getTime throw
			// and aborts the whole mapping.
			policyRuleItem.registrationTime = rs.getTimestamp(++pos).getTime();
			policyRuleItem.eventLevel = rs.getString(++pos);
			// Identification type goes through a setter, unlike the direct field writes around it.
			policyRuleItem.setIdentificationType(rs.getString(++pos));
			policyRuleItem.isDetection = StringUtil.isYN(rs.getString(++pos));
			policyRuleItem.isPrevention = StringUtil.isYN(rs.getString(++pos));
			policyRuleItem.isNotification = StringUtil.isYN(rs.getString(++pos));
			// The prevention time is read as text and converted with StringUtil.intValue rather
			// than read with getInt.
			policyRuleItem.preventionTime = StringUtil.intValue(rs.getString(++pos));
			policyRuleItem.rejectType = rs.getString(++pos);
			policyRuleItem.rejectMessage = rs.getString(++pos);
			policyRuleItem.rejectRedirectUrl = rs.getString(++pos);
			policyRuleItem.description = rs.getString(++pos);

			alList.add(policyRuleItem);
		}

		return alList;
	}
}
