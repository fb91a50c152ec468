/*
 * Serves a per-domain metric time series: the bound request fields become a TxFilter, the domain
 * statistics for it come from a shared cache or the search layer, and a data set built over them
 * fills the response. prepare must run before execute, because it stores the request parameters
 * and initialises the selected columns. When only metadata is asked for, both methods stop early
 * and execute returns column metadata instead of data.
 */
package com.quavilix.servlet.mapper.statistics;

import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.stat.perf.tx.DomainStatWrapper;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.layer.EsSearchManager;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.CacheManager;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.mapper.tx.TxMetric3_Act;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class MetricChartProcessor extends AbstractProcessor {
	static Logger logger = Logger.getLogger(MetricChartProcessor.class);
	@ElParameter public String siteName=null;
	@ElParameter public String group;
	@ElParameter public String name;
	@ElParameter public String service;
	@ElParameter public String groupByColumn;
	@ElParameter public String eventFromChart=null;
	HashMap<String,Object> reqParam;
	@ElParameter public String dashboardGubun;

	@ElParameter public int dataGubun=3;
	@ElParameter
	public int timeType=1;
	@ElParameter public int eventCode=-1;

	@ElParameter public long fromTime=0;
	@ElParameter  public int timeGubun =0;
	@ElParameter  public long toTime=0;

	@Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
		super.prepare(reqItem, loginuser, ctxParam);
		this.reqParam = reqItem.getReqParam();

		// In metadata mode column selection is skipped here, because getMetaResponseItem describes
		// the columns itself.
		if(this.showMeta){
			return;
		}
		super.selectColumnInit(super.getAllColumnInfoByProduct(false,"domain_min_metric"));

	}

	@Override
	public QuavilixResponseItem execute() throws Exception {
		QuavilixResponseItem resItem = new QuavilixResponseItem("CACHE_GENERAL_STAT_TIME_JOB");
		DomainStatWrapper wrapper=null;
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("StatTimeMetric");
		ers.setRowLimit(rowLimit);
		if(showMeta){
			return getMetaResponseItem(resItem, ers);
		}
		resItem.addResultSet(ers);

		// The time unit comes from timeGubun and both y bounds are -1, so no response-time range
		// is given.
		TxFilter filter  = new TxFilter(siteName, group, name, timeGubun, 1, fromTime, toTime, -1, -1);
		filter.addSearchCondition("service",service);
		filter.addSearchCondition("groupByColumn",groupByColumn);
		// Group aggregation is switched on only when groupByColumn is exactly "group".
		if(!StringUtil.isEmpty(groupByColumn) && groupByColumn.equals("group")){
			filter.setGroupAggregation(true);
		}

		try {
			IFrontEndDataSet dataSet = null;
			switch (service) {
			case "domainTimeseries":
				String cacheKey = filter.getCacheKey();
				wrapper = CacheManager.domainStatWrapperCache.getIfPresent(cacheKey);
				// On a miss the wrapper is fetched once and stored under the same key, so later
				// requests with an equal key reuse it.
				if(wrapper == null){
					wrapper=EsSearchManager.getDomainMetric(filter);
					CacheManager.domainStatWrapperCache.put(cacheKey,wrapper);

				}
				// Columns are initialised again so that columnMap is filled before TxMetric3_Act
				// receives it.
				super.selectColumnInit(super.getAllColumnInfoByProduct(false,"domain_min_metric"));
				dataSet=new TxMetric3_Act(wrapper, reqItem.getSelect(), columnMap,filter);
				// An extra result set carries colour info built from the same columns and the
				// filter's domain colour mapper.
				resItem.addResultSet(super.makeColorInfo(super.getAllColumnInfoByProduct(false,"domain_min_metric"), filter.getDomainColorMapper()));
				break;

			default:
				break;
			}
			ers.setColumnList(dataSet.getColName());
			ers.setColumnTypeList(dataSet.getColType());
			// A row that fails to add is logged and skipped; the remaining rows are still copied.
			dataSet.getResultSet().stream().forEach(d->{
				try{
					ers.addRow(d);
				}catch(Exception ex){logger.error(ex,ex);};

			});

			dataSet.getColorSet().ifPresent(color->{
				resItem.addResultSet(super.makeColorInfo(color));
			});
		} catch (Throwable e) {
			// Failures are logged, not thrown, so the caller still gets the response with whatever
			// was attached.
			logger.error(e,e);
		}

		return resItem;
	}

	private void printf(Object...arg){
		Arrays.stream(arg).forEach(System.out::println);
	}

	protected QuavilixResponseItem getMetaResponseItem(QuavilixResponseItem resItem,QuavilixResultSet ers) throws Exception {
		resItem.addResultSet(ers);

		return super.makeMetaResult2(resItem, super.getAllColumnInfoByProduct(false,"domain_min_metric"),this);
	}




}
