/*
 * Builds a "StatusBar" response. prepare stores the request parameters. execute then picks a data
 * set by serviceItem, copies its column types, column names and rows into one result set capped by
 * rowLimit, and passes any color set to makeColorInfo.
 */
package com.quavilix.servlet.mapper.monitor;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.FrontEndDummy;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.RealTimeStatusBar_Act;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class StatusBarProcessor extends AbstractProcessor
{
	static Logger logger = Logger.getLogger(StatusBarProcessor.class);
	
	@ElParameter
	public boolean isRealtime;
	
	@ElParameter
	public boolean now = false;
	
	@ElParameter
	public String serviceItem;

	@Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> conetxtParam) throws Exception
	{
		super.prepare(reqItem, loginuser, conetxtParam);
		reqParam = reqItem.getReqParam();
	}
	
	@Override
	public QuavilixResponseItem execute() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		// Echoing the request id lets the caller match this response to its request.
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("StatusBar");
		ers.setRowLimit(rowLimit);
		resItem.addResultSet(ers);
		IFrontEndDataSet dataSet = getService();
		ers.setColumnTypeList(dataSet.getColType());
		ers.setColumnList(dataSet.getColName());
		// A row that addRow rejects is logged and skipped, so the rows after it still reach the
		// response.
		dataSet.getResultSet().forEach(rs->{
			try
			{
				ers.addRow(rs);
			}
			catch (Exception e)
			{
				logger.error(e, e);
			}
		});
		// makeColorInfo runs only when the data set returns a non-empty Optional color set.
		dataSet.getColorSet().ifPresent(colorSet-> makeColorInfo(colorSet));
		return resItem;
	}
	
	private IFrontEndDataSet getService()
	{
		// A null serviceItem makes this string switch throw NullPointerException.
		switch (serviceItem)
		{
		case "StatusBar":
			// "StatusBar" is the one mapped value; the data set is built from the inherited user.
			return new RealTimeStatusBar_Act(user);
		default:
			// Any other value yields a FrontEndDummy instead of null, so execute can still call
			// the getters on the returned data set.
			logger.warn("Not Defined ServiceItem");
			return new FrontEndDummy();
		}
	}
}
