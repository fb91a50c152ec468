/*
 * Builds the dot matrix for a transaction scatter chart. The bound request fields become a
 * TxFilter sized to the chart area, StatScatter_Act reads the data for that filter, and its rows
 * and optional colour set are copied into the response. prepare must run first, because it fills a
 * default site code and turns the textual response type into the numeric code that execute reads.
 */
package com.quavilix.servlet.mapper.statistics;

import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.StatScatter_Act;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ScatterChartProcessor extends AbstractProcessor {
	static Logger logger = Logger.getLogger(ScatterChartProcessor.class);
	@ElParameter public int productCode;
	@ElParameter public int baseProductCode;
	@ElParameter public boolean isRealtime;
	@ElParameter public String group;
	@ElParameter public String name;
	@ElParameter public long lastCollectTime=0;
	@ElParameter public int timeType=3;
	@ElParameter public String siteCode;
	@ElParameter public String ip_pattern;
	@ElParameter public String url_pattern;
	@ElParameter public String session_pattern;
	@ElParameter public double res_height;
	@ElParameter public double res_width;
	@ElParameter public long tx_limit;
	@ElParameter public int parallelCnt=2;
	@ElParameter public int y_merge;
	@ElParameter(name="response_type") public String response_type_str="all";
	/**
	 * Derived in prepare from response_type_str: 0 for all, 1 for success, 2 for fail.
	 */
	int response_type=0;
	@ElParameter public int yrange_from=-1;
	@ElParameter public int yrange_to=-1;
	@ElParameter public int yFix	=	10000;
	@ElParameter public long fromTime=0;
	@ElParameter  public long toTime=0;

	@Override
	public void prepare(QuavilixRequestItem requestItem, User loginuser,HashMap<String,String> ctxParam) throws Exception {
		super.prepare(requestItem, loginuser, ctxParam);

		// A missing site code becomes "Undefined", so the filter is built with a non-null site.
		if (siteCode == null) {
			siteCode = "Undefined";
		}
		// Matching ignores case, so "Success" and "SUCCESS" both give 1; any unknown value falls
		// back to 0, the same as "all".
		switch (response_type_str.toLowerCase()) {
		case "all":
			response_type = 0;
			break;
		case "success":
			response_type = 1;
			break;
		case "fail":
			response_type = 2;
			break;
		default:
			response_type = 0;
			break;
		}

	}

	@Override
	public QuavilixResponseItem execute() throws Exception {
		 QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		
		// ===========================================================
		// Dot Matrix
		// ===========================================================
		QuavilixResultSet ers = new QuavilixResultSet("ScatterChartDot");
		resItem.addResultSet(ers);
		// The time unit is fixed at 3, and the chart area is the resolution less 4 on each axis;
		// for example a 404 by 204 chart gives 400 by 200.
		TxFilter filter = new TxFilter(siteCode, group, name, 3, 1, fromTime, toTime, yrange_from, yrange_to).
				setTxLimit(tx_limit).
				setyFix(yFix).
				setChartRes(res_width-4, res_height-4, true);
		// The response type and the url and ip patterns become search conditions, as in
		// TxAnalizer4SeculogicProcessor; a pattern with '*' is a wildcard.
		if (response_type > 0) filter.addSearchCondition("term_success", String.valueOf(response_type == 1));
		if (!StringUtil.isEmpty(url_pattern)) filter.addSearchCondition(url_pattern.indexOf("*") > -1 ? "whildcard_uri" : "match_uri", url_pattern);
		if (!StringUtil.isEmpty(ip_pattern)) filter.addSearchCondition(ip_pattern.indexOf("*") > -1 ? "whildcard_client_ip" : "match_client_ip", ip_pattern);

		// Every condition must be on the filter before this line; unlike the other processors
		// here, failures while building the data set are not caught, so they leave execute.
		IFrontEndDataSet dataSet = new StatScatter_Act(filter);
		
		ers.setColumnTypeList(dataSet.getColType());
		ers.setColumnList(dataSet.getColName());
		
		// A row that fails to add is logged and the rest are still copied.
		dataSet.getResultSet().forEach(rs->{
			try{
				ers.addRow(rs);	
			}catch(Throwable e){
				logger.error(e,e);
			}
		});
		

		// Colour info is added only when the data set supplies a colour set.
		dataSet.getColorSet().ifPresent(color->{
			resItem.addResultSet(super.makeColorInfo(color));
		});
		return resItem;
	}
	
	

}
