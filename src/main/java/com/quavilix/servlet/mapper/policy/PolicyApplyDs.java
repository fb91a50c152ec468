/*
 * Serves policy-apply data through filterQuery. It splits the ID parameter on semicolons, loads
 * the matching entries through PolicyApplyDAO, renders each one as a numbered grid XML row, and
 * returns a single result-set row holding crudType, "apply", the XML and the row count. Every
 * other CRUD method returns empty().
 */
package com.quavilix.servlet.mapper.policy;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.policy.PolicyApplyDAO;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class PolicyApplyDs extends CRUDProcessor
{
	static Logger logger = Logger.getLogger(PolicyApplyDs.class);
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
		QuavilixResultSet ers = new QuavilixResultSet("selectItem");
		resItem.addResultSet(ers);

		// The four columns describe one row that carries the whole grid as XML, not one row per
		// policy entry.
		ers.setColumnList(Arrays.asList("crudType", "dsType", "xml", "rowTotal"));
		ers.setColumnTypeList( Arrays.asList("String", "String", "String", "Integer") );

		// The ID parameter is split on ";" into the list of keys passed to the DAO.
		List<String> filter = StringUtil.getStringsToArrayList(id, ";");
		DallelorGridXML xml = new DallelorGridXML();
		// The stream is sequential, so map and forEach run one element at a time, and each
		// getRowCnt()+1 is read after the previous addRow. If addRow raises the count by one,
		// three items are numbered 1, 2 and 3.
		PolicyApplyDAO.filter(filter)
			.stream()
			.map(item -> item.toXML(xml.getRowCnt()+1, ""))
			.forEach(xml::addRow);
		// rowTotal is getRowCnt() read after every row was added, sent as its string form.
		ers.addRow(Arrays.asList(crudType, "apply", xml.toString(), String.valueOf(xml.getRowCnt())));
		
		return resItem;
	}
}
