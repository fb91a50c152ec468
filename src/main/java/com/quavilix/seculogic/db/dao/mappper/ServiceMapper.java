/*
 * Turns each result-set row into a Service, built from its first two columns (site name, then
 * service name). Any further columns are ignored.
 */
package com.quavilix.seculogic.db.dao.mappper;

import com.quavilix.seculogic.monitor.Service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ServiceMapper {
	
	static Logger logger = Logger.getLogger(ServiceMapper.class);

	public List<Service> forEach(ResultSet rs) throws SQLException {
		
		int pos = 0;
		
		List<Service> serviceList = new ArrayList<Service>();
		
		while(rs.next()) {
			
			// The reset makes the site name always come from column 1 of each row.
			pos = 0;
			
			String siteName = rs.getString(++pos);
			String serviceName = rs.getString(++pos);
			Service service = new Service(siteName, serviceName);
			
			serviceList.add(service);
		}
		
		return serviceList;
	}
}
