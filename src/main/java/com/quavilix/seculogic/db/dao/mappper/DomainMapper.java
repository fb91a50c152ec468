/*
 * Turns each result-set row into a Domain by reading columns in a fixed position order: site,
 * service, domain name, then color.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.seculogic.db.dao.entity.Domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DomainMapper {

	// Domain 정보를 Domain 객체로 변환한다.
	public List<Domain> forEach(ResultSet rs) throws SQLException {

		int pos = 0;

		List<Domain> domainList = new ArrayList<Domain>();

		while (rs.next()) {

			// Resetting pos makes ++pos read column 1 first, because JDBC columns start at 1.
			// Fields not read here keep their defaults.
			pos = 0;
			Domain domain = new Domain();

			domain.siteName = rs.getString(++pos);
			domain.serviceName = rs.getString(++pos);
			domain.domainName = rs.getString(++pos);
			domain.color = rs.getString(++pos);

			domainList.add(domain);
		}

		return domainList;
	}
}
