/*
 * Answers several transaction-analysis views, chosen by the service parameter, from one TxFilter
 * built out of the bound request fields. The filter merges the y range with the response-time
 * bounds. It takes search conditions from filter_ parameters, the response and detection types and
 * the url pattern, and turns on the aggregations the service needs. Every service except
 * txListGrid reads a TxStatWrapper3 from a shared cache, fetching it from the search layer on a
 * miss. The chosen data set then fills the response. execute is synchronized, so calls on one
 * instance run one at a time while cacheKey is written.
 */
package com.quavilix.servlet.mapper.statistics;

import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.TxStatWrapper3;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.layer.EsSearchManager;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.CacheManager;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.mapper.tx.TxListSpan_Act;
import com.quavilix.servlet.model.mapper.tx.TxMetric3_Act;
import com.quavilix.servlet.model.mapper.tx.TxRankGrid3_Act;
import com.quavilix.servlet.model.mapper.tx.TxRawSpan_Act;
import com.quavilix.servlet.model.mapper.tx.TxScatter3_Act;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TxAnalizer4SeculogicProcessor extends AbstractProcessor {
	
	static Logger logger = Logger.getLogger(TxAnalizer4SeculogicProcessor.class);
	@ElParameter public String indexName;
	@ElParameter public String docId;
	@ElParameter public String group;
	@ElParameter public String name;
	@ElParameter  public long fromTime=0;
	@ElParameter  public long toTime=0;
	@ElParameter public int yFix=0;
	@ElParameter public String responseType;
	@ElParameter public String detectionType;
	@ElParameter public String responseType2       =	"";
	@ElParameter public String detectionType2      =	"";
	@ElParameter public int timeGubun=3;
	@ElParameter public int  timeType=3;
	@ElParameter public String siteName;
	@ElParameter public String ip_pattern;
	@ElParameter public String url_pattern;
	@ElParameter public String session_pattern;
	@ElParameter public double res_height;
	@ElParameter public double res_width;
	@ElParameter public int yrange_from=-1;
	@ElParameter public int yrange_to=-1;
	@ElParameter public float fromRes	=	-1;
	@ElParameter public float toRes		=	-1;
	@ElParameter public String service;
	@ElParameter public String rankItemName;
	@ElParameter public String groupByColumn;
	
	/**
	 * Set during executeNew to the key used for the wrapper cache; txListGrid does not set it.
	 */
	public String cacheKey = null;
	
	@Override
	public void prepare(QuavilixRequestItem requestItem, User loginuser,HashMap<String,String> ctxParam) throws Exception {
		super.prepare(requestItem, loginuser, ctxParam);
	}

	@Override
	public synchronized QuavilixResponseItem execute() throws Exception {
		
		return executeNew();

	}

	public QuavilixResponseItem executeNew() throws Exception {
		// -1 marks an unset bound; when both sources give one, the narrower wins. For example
		// yrange_from 100 with fromRes 250.7 gives yFrom 250, and yrange_to 5000 with toRes 3000
		// gives yTo 3000.
		int yFrom=-1;
		int yTo=-1;
		if(yrange_from>-1){
			yFrom=yrange_from;
		}
		if(yrange_to>-1){
			yTo=yrange_to;
		}
		// Response-time bounds of -1 or less are ignored, and fractions are cut off by the int
		// cast.
		if(fromRes>-1){
			if(yFrom==-1){
				yFrom=(int)fromRes;
			}else{
				yFrom=Math.max(yFrom, (int)fromRes);
			}
		}
		if(toRes>-1){
			if(yTo==-1){
				yTo = (int)toRes;
			}else{
				yTo = Math.min(yTo,(int)toRes);
			}
		}

		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());

		QuavilixResultSet ers = new QuavilixResultSet("TxAnalysisMetric");

		// The transaction limit is fixed at 1000, the chart area is the resolution less 4, and the
		// last flag is true only for txdraw.
		TxFilter filter  = new TxFilter(siteName, group, name, timeGubun, 1, fromTime, toTime, yFrom, yTo)
				.setTxLimit(1000)
				.setyFix(yFix)
				.setChartRes(res_width-4, res_height-4, service.equals("txdraw"));
		
		filter.indexName=indexName;
		filter.docId=docId;

		// Group aggregation applies only to txTimeseries, and only when groupByColumn is "group".
		if(service.equals("txTimeseries") && !StringUtil.isEmpty(groupByColumn) && groupByColumn.equals("group")){
			filter.setGroupAggregation(true);
		}

		// request parameters prefixed with "filter_" become search conditions
		for(Map.Entry<String, Object> entry : reqItem.getReqParam().entrySet()){
			String key = entry.getKey();
			if(!key.startsWith("filter_")){ continue;	}
			// For example filter_status=500 adds the condition status with value 500; other
			// parameters are skipped.
			key = key.substring("filter_".length());

			filter.addSearchCondition(key,entry.getValue());
		}

		// "Success" or "Fail" here wins. Any other non-empty value defers to responseType2, and if
		// that matches neither, no success condition is added. An empty responseType adds nothing,
		// whatever responseType2 holds.
		if(!StringUtil.isEmpty(responseType)){
			if(responseType.equals("Success")) {
				filter.addSearchCondition("term_success", "true");
			}
			else if(responseType.equals("Fail")) {
				filter.addSearchCondition("term_success", "false");
			}else {
				if (responseType2.equals("Success")) {
					filter.addSearchCondition("term_success", "true");
				} else if (responseType2.equals("Fail")) {
					filter.addSearchCondition("term_success", "false");
				}
			}
		}

		// Same precedence as the response type: "Detection" adds term_detection, "Prevention" adds
		// term_prevention, and other values fall back to detectionType2.
		if(!StringUtil.isEmpty(detectionType)){
			if(detectionType.equals("Detection")) {
				filter.addSearchCondition("term_detection", "true");
			}
			else if(detectionType.equals("Prevention")) {
				filter.addSearchCondition("term_prevention", "true");
			}else {
				if (detectionType2.equals("Detection")) {
					filter.addSearchCondition("term_detection", "true");
				} else if (detectionType2.equals("Prevention")) {
					filter.addSearchCondition("term_prevention", "true");
				}
			}
		}
		if(!StringUtil.isEmpty(url_pattern)){
			// A '*' anywhere in the pattern selects the wildcard condition; otherwise match_uri is
			// used.
			if(url_pattern.indexOf("*")>-1){
				filter.addSearchCondition("whildcard_uri",url_pattern);
			}else{
				filter.addSearchCondition("match_uri",url_pattern);
			}
		}
		TxStatWrapper3 txStatWrapper3 = null;
		// txListGrid builds its data straight from the filter, so no wrapper is fetched or cached
		// for it; txDetail also reads the filter but still triggers the fetch.
		if(!this.service.equals("txListGrid")){
			if(service.equals("txdraw")){
				filter.isAggTxMap=true;
			}
			// Both rank and time-performance aggregations are requested for txRankGrid and
			// txTimeseries.
			if(service.equals("txRankGrid") || service.equals("txTimeseries")){
				filter.isAggRank=true;
				filter.isAggTimePerf=true;
			}
			// The aggregations asked for are part of the key, so a wrapper fetched without them is
			// not reused.
			cacheKey = filter.addSearchConditionKey("agg", filter.isAggTxMap + "," + filter.isAggRank + "," + filter.isAggTimePerf).getCacheKey();

			txStatWrapper3 = CacheManager.txStatWrapper3Cache.getIfPresent(cacheKey);

			// On a miss the wrapper is fetched and stored, so later calls with an equal key reuse
			// it.
			if(txStatWrapper3 == null){
				txStatWrapper3=EsSearchManager.getTxScatter2(filter);
				CacheManager.txStatWrapper3Cache.put(cacheKey,txStatWrapper3);
			}
		}

		try {
			IFrontEndDataSet dataSet = null;
			switch (service) {
			case "txdraw":
				dataSet=new TxScatter3_Act(txStatWrapper3);
				break;
			case "txDetail":
				dataSet=new TxRawSpan_Act(filter);
				break;
			case "txListGrid":
				dataSet=new TxListSpan_Act(filter);
				break;
			case "txRankGrid":
				dataSet=new TxRankGrid3_Act(txStatWrapper3,this.rankItemName);
				break;
			case "txTimeseries":
				// Columns are initialised from domain_min_metric before TxMetric3_Act reads
				// columnMap.
				super.selectColumnInit(super.getAllColumnInfoByProduct(false,"domain_min_metric"));
				dataSet=new TxMetric3_Act(txStatWrapper3, reqItem.getSelect(), columnMap,filter);
				resItem.addResultSet(super.makeColorInfo(super.getAllColumnInfoByProduct(false,"domain_min_metric"), filter.getDomainColorMapper()));
				break;

			default:
				break;
			}
			ers.setColumnList(dataSet.getColName());
			ers.setColumnTypeList(dataSet.getColType());
			// The main result set is attached before rows are copied; a row that fails to add is
			// logged and skipped.
			resItem.addResultSet(ers);
			dataSet.getResultSet().stream().forEach(d->{
				try{
					ers.addRow(d);
				}catch(Exception ex){logger.error(ex,ex);};

			});	
			
			dataSet.getColorSet().ifPresent(color->{
				resItem.addResultSet(super.makeColorInfo(color));
			});
		} catch (Throwable e) {
			// Failures are logged and the response is still returned, carrying whatever result
			// sets were attached before the failure.
			logger.error(e,e);
		}

		return resItem;
	}

}
