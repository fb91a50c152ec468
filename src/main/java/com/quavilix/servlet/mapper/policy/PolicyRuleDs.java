/*
 * Serves policy rules through filterQuery. It splits the ID parameter on semicolons, loads the
 * matching rules through PolicyRuleDAO, renders each as a numbered grid XML row, and returns one
 * row of crudType, "rule", the XML and the row count in the "selectAllRuleItem" result set. The
 * other CRUD methods return empty().
 */
package com.quavilix.servlet.mapper.policy;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.policy.PolicyRuleDAO;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class PolicyRuleDs extends CRUDProcessor
{
	static Logger logger = Logger.getLogger(PolicyRuleDs.class);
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
		return empty();
	}

	@Override
	public QuavilixResponseItem filterQuery() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		// The result set is named "selectAllRuleItem" even though the rows come from a filtered
		// query.
		QuavilixResultSet ers = new QuavilixResultSet("selectAllRuleItem");
		resItem.addResultSet(ers);

		ers.setColumnList(Arrays.asList("crudType", "dsType", "xml", "rowTotal"));
		ers.setColumnTypeList( Arrays.asList("String", "String", "String", "Integer") );

		// ID is split on ";" into the key list given to PolicyRuleDAO.filter.
		List<String> filter = StringUtil.getStringsToArrayList(id, ";");
		DallelorGridXML xml = new DallelorGridXML();
		// Each rule's row number is read from getRowCnt() just before that rule is rendered, so
		// the numbers follow the order the DAO returns the rules in.
		PolicyRuleDAO.filter(filter)
			.stream()
			.map(item -> item.toXML(xml.getRowCnt()+1, ""))
			.forEach(xml::addRow);
		// rowTotal is the final row count, sent as a string next to the XML.
		ers.addRow(Arrays.asList(crudType, "rule", xml.toString(), String.valueOf(xml.getRowCnt())));
		
		return resItem;
	}

}
