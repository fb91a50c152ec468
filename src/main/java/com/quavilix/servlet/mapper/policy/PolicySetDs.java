/*
 * Returns policy set data as grid XML in one row tagged "set". query loads sets through
 * PolicySetDAO for the semicolon-split ID and keeps those whose master id equals the whole ID
 * string. filterQuery loads set items through PolicySetItemDAO with the same filter and no further
 * check. Both use the "selectAllSetItem" result set and add a rowTotal; the other CRUD methods
 * return empty().
 */
package com.quavilix.servlet.mapper.policy;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.policy.PolicySetDAO;
import com.quavilix.seculogic.db.dao.policy.PolicySetItemDAO;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class PolicySetDs extends CRUDProcessor
{
	static Logger logger = Logger.getLogger(PolicySetDs.class);

	@ElParameter(name="ID")
	public String id; 

	@Override
	public QuavilixResponseItem insert() throws Exception
	{
		return empty();
	}
	
	@Override
	public QuavilixResponseItem update() throws Exception
	{
		return empty();
	}
	
	@Override
	public QuavilixResponseItem delete() throws Exception
	{
		return empty();
	}
	
	@Override
	public QuavilixResponseItem selectById() throws Exception
	{
		return empty();
	}
	
	@Override
	public QuavilixResponseItem selectAll() throws Exception
	{
		return empty();
	}

	@Override
	public QuavilixResponseItem query() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("selectAllSetItem");
		resItem.addResultSet(ers);

		ers.setColumnList(Arrays.asList("crudType", "dsType", "xml", "rowTotal"));
		ers.setColumnTypeList( Arrays.asList("String", "String", "String", "Integer") );

		DallelorGridXML xml = new DallelorGridXML();
		// The filter list is built from ID split on ";", while the check below compares against
		// the unsplit id.
		List<String> filter = StringUtil.getStringsToArrayList(id, ";");
		PolicySetDAO.filter(filter)
			.stream()
			.filter(item-> Objects.equals(item.getMasterId(), id))
			.map(item -> item.toXML(xml.getRowCnt()+1, ""))
			.forEach(xml::addRow);
		// rowTotal counts only the sets that passed the master id check.
		ers.addRow(Arrays.asList(crudType, "set", xml.toString(), String.valueOf(xml.getRowCnt())));
	
		return resItem;
	}


	@Override
	public QuavilixResponseItem filterQuery() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("selectAllSetItem");
		resItem.addResultSet(ers);

		ers.setColumnList(Arrays.asList("crudType", "dsType", "xml", "rowTotal"));
		ers.setColumnTypeList( Arrays.asList("String", "String", "String", "Integer") );

		DallelorGridXML xml = new DallelorGridXML();
		List<String> filter = StringUtil.getStringsToArrayList(id, ";");
		// Unlike query, every item the DAO returns is rendered, with no master id check.
		PolicySetItemDAO.filter(filter)
		.stream()
		.map(setRow -> setRow.toXML(xml.getRowCnt()+1, ""))
		.forEach(xml::addRow);
		// The dsType is "set" here as well, so the caller tells the two responses apart by the
		// request rather than by dsType.
		ers.addRow(Arrays.asList(crudType, "set", xml.toString(), String.valueOf(xml.getRowCnt())));
	
		return resItem;
	}
	
}
