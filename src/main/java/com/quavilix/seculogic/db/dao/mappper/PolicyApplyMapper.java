/*
 * Turns each result-set row into a PolicyApply by reading twelve columns by position. The query's
 * select list must follow exactly the order of the assignments below, or values land in the wrong
 * fields without any error.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.policy.PolicyApply;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PolicyApplyMapper {

	// PolicyApply 정보를 PolicyApply 객체로 변환한다.
	public List<PolicyApply> forEach(ResultSet rs) throws SQLException {

		int pos = 0;

		List<PolicyApply> alList = new ArrayList<PolicyApply>();

		while (rs.next()) {

			// Resets the position so that the first ++pos reads column 1 of the new row.
			pos = 0;
			PolicyApply policyApplyItem = new PolicyApply();

			policyApplyItem.policyBase = rs.getString(++pos);
			policyApplyItem.policyGroup = rs.getString(++pos);
			policyApplyItem.policyType = rs.getString(++pos);
			policyApplyItem.policySetName = rs.getString(++pos);
			policyApplyItem.policyRuleName = rs.getString(++pos);
			policyApplyItem.siteName = rs.getString(++pos);
			policyApplyItem.serviceName = rs.getString(++pos);
			policyApplyItem.domainName = rs.getString(++pos);
			// A SQL NULL registration time makes getTimestamp return null, so getTime throws a
			// NullPointerException and no list is returned.
			policyApplyItem.registrationTime = rs.getTimestamp(++pos).getTime();
			// The detection and prevention flags arrive as strings and are passed through
			// StringUtil.isYN.
			policyApplyItem.isDetection = StringUtil.isYN(rs.getString(++pos));
			policyApplyItem.isPrevention = StringUtil.isYN(rs.getString(++pos));
			policyApplyItem.description = rs.getString(++pos);

			alList.add(policyApplyItem);
		}

		return alList;
	}

}
