/*
 * Serves the policy master list from PolicyManager in two shapes. update fills a DataUpdated
 * result set with one row per entry, taken from a RealTimePolicyMasterGrid_Act built over the
 * list. selectAll packs the whole list into grid XML inside a single row tagged "master". The
 * other CRUD methods return empty().
 */
package com.quavilix.servlet.mapper.policy;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.seculogic.manager.PolicyManager;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.RealTimePolicyMasterGrid_Act;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class PolicyMasterDs extends CRUDProcessor
{
	static Logger logger = Logger.getLogger(PolicyMasterDs.class);

	@Override
	public QuavilixResponseItem insert() throws Exception
	{
		return empty();
	}
	
	@Override
	public QuavilixResponseItem update() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		// The result set comes from the inherited factory with the DataUpdated type, unlike
		// selectAll, which names its result set directly.
		QuavilixResultSet ers = factory(AbstractProcessor.ResultSetType.DataUpdated);
		resItem.addResultSet(ers);
		
		// getPolicyMasterList is called on every update, and its result supplies the column names,
		// types and rows below.
		RealTimePolicyMasterGrid_Act dataSet = new RealTimePolicyMasterGrid_Act(PolicyManager.getPolicyMasterList());
		ers.setColumnList(dataSet.getColName());
		ers.setColumnTypeList(dataSet.getColType());
		// A row that addRow rejects is logged and skipped instead of failing the whole update.
		dataSet.getResultSet().forEach(data->{
			try
			{
				ers.addRow(data);
			}
			catch (Exception e)
			{
				logger.error(e, e);
			}
		});
		
		return resItem;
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
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("selectAllMasterItem");
		resItem.addResultSet(ers);

		ers.setColumnList(Arrays.asList("crudType", "dsType", "xml"));
		ers.setColumnTypeList( Arrays.asList("String", "String", "String") );

		DallelorGridXML xml = new DallelorGridXML();
		// The row numbers come from getRowCnt()+1, read as each item reaches map in the sequential
		// stream. This gives consecutive numbers if addRow raises the count by one.
		PolicyManager.getPolicyMasterList()
			.stream()
			.map(item -> item.toXML(xml.getRowCnt()+1, ""))
			.forEach(xml::addRow);
		// The row has three values to match the three columns; this selectAll sends no rowTotal,
		// unlike the filter queries.
		ers.addRow(Arrays.asList(crudType, "master", xml.toString()));
		return resItem;
	}

	@Override
	public QuavilixResponseItem query() throws Exception
	{
		return empty();
	}

	@Override
	public QuavilixResponseItem filterQuery() throws Exception
	{
		return empty();
	}
}
