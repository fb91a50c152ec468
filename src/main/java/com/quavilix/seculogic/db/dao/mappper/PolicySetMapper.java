/*
 * Turns each result-set row into a PolicySet by reading nine columns by position, from base,
 * group, type and name through priority, flags and description.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.policy.PolicySet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PolicySetMapper {

	// PolicySet 정보를 PolicySet 객체로 변환한다.
	public List<PolicySet> forEach(ResultSet rs) throws SQLException {

		int pos = 0;

		List<PolicySet> alList = new ArrayList<PolicySet>();

		while (rs.next()) {

			pos = 0;
			PolicySet set = new PolicySet();

			set.policyBase = rs.getString(++pos);
			set.policyGroup = rs.getString(++pos);
			set.policyType = rs.getString(++pos);
			set.policySetName = rs.getString(++pos);
			// A SQL NULL registration time makes getTime throw, so the mapping fails.
			set.registrationTime = rs.getTimestamp(++pos).getTime();
			// getInt gives 0 when the priority column is NULL.
			set.detectionPriority = rs.getInt(++pos);
			set.isDefault = StringUtil.isYN(rs.getString(++pos));
			set.isAndMatch = StringUtil.isYN(rs.getString(++pos));
			set.description = rs.getString(++pos);

			alList.add(set);
		}

		return alList;
	}

}
