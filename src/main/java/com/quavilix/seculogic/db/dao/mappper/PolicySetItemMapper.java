/*
 * Turns each result-set row into a PolicySetItem. The first three columns (base, group, type)
 * build a PolicyItemBase that is handed to the PolicySetItem constructor. The next twelve columns
 * are then written straight into the item's fields. Column order in the query must match this
 * sequence.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.policy.PolicyItemBase;
import com.quavilix.seculogic.define.policy.PolicySetItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PolicySetItemMapper {

	public List<PolicySetItem> forEach(ResultSet rs) throws SQLException {

		int pos = 0;

		List<PolicySetItem> alList = new ArrayList<PolicySetItem>();

		while (rs.next()) {

			pos = 0;
			PolicySetItem setItem;

			// Only the first three columns go into this base object, so those three must come
			// first in the select list.
			PolicyItemBase pb = new PolicyItemBase();

			pb.policyBase = rs.getString(++pos);
			pb.policyGroup = rs.getString(++pos);
			pb.policyType = rs.getString(++pos);

			setItem = new PolicySetItem(pb);

			setItem.policySetName = rs.getString(++pos);
			// getInt returns 0 for SQL NULL, so a null seq, count or statTime becomes 0.
			setItem.seq = rs.getInt(++pos);
			// A null registration time makes getTime throw and stops the mapping.
			setItem.registrationTime = rs.getTimestamp(++pos).getTime();
			setItem.isActive = StringUtil.isYN(rs.getString(++pos));
			setItem.matchType = rs.getString(++pos);
			setItem.count = rs.getInt(++pos);
			setItem.statTime = rs.getInt(++pos);
			setItem.isPattern1Regexp = StringUtil.isYN(rs.getString(++pos));
			setItem.isPattern2Regexp = StringUtil.isYN(rs.getString(++pos));
			setItem.pattern1 = rs.getString(++pos);
			setItem.pattern2 = rs.getString(++pos);
			setItem.description = rs.getString(++pos);

			alList.add(setItem);
		}

		return alList;
	}
}
