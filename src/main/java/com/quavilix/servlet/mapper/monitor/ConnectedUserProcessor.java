/*
 * Handles a connected-user request: prepare runs the parent preparation and stores the request
 * item's parameters, and execute returns a fresh response item with no request id and no result
 * sets. getService returns null and is not called by execute.
 */
package com.quavilix.servlet.mapper.monitor;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ConnectedUserProcessor extends AbstractProcessor
{
	static Logger logger = Logger.getLogger(ConnectedUserProcessor.class);
	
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
		// reqParam is read from reqItem after super.prepare, so this assignment is what reqParam
		// holds when prepare returns.
		reqParam = reqItem.getReqParam();
	}
	
	@Override
	public QuavilixResponseItem execute() throws Exception
	{
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		return resItem;
	}
	
	private IFrontEndDataSet getService()
	{
		return null;
	}
}
