/*
 * Builds a real-time metric chart response from bound request parameters. prepare turns the
 * requested interval (5, 15 or 30) into an internal time type code and sets the selectable columns
 * from the domain_real_metric column info. execute hands a MetricFilter and the request's selected
 * columns to RealTimeMetric_Act and copies its column names, types and rows into the
 * RealTimeMetric result set. It then appends a color result set and a cache key taken from the
 * same filter. prepare must run first, because execute reads the rewritten timeType.
 */
package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.RealTimeMetric_Act;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class MetricChartProcessor extends AbstractProcessor {

    static Logger logger = Logger.getLogger(MetricChartProcessor.class);
    @ElParameter
    public String product;
    @ElParameter
    public String productCode;
    @ElParameter
    public String baseProductCode;
    @ElParameter
    public boolean isRealtime;
    @ElParameter
    public boolean now = false;
    @ElParameter
    public String siteCode;
    @ElParameter
    public String siteName = null;
    @ElParameter
    public String group;
    @ElParameter
    public String name;
    @ElParameter
    public String groupByColumn;
    @ElParameter
    public long lastCollectTime = 0L;
    @ElParameter
    public String eventFromChart = null;
    HashMap<String, Object> reqParam;
    @ElParameter
    public String dashboardGubun;
    /**
     * Arrives as 5, 15 or 30, and prepare rewrites it to 3, 4 or 5; now overrides it with 2. For
     * example, the default 15 becomes 4.
     */
    @ElParameter
    public int timeType = 15;
    @ElParameter
    public int pageNum;
    @ElParameter
    public int eventCode = -1;


    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        // reqParam is stored before the showMeta check, so it is set even for metadata requests.
        this.reqParam = reqItem.getReqParam();
        if (showMeta) return;

        // ** map the requested interval to the internal time type code
        if (now) timeType = 2;
        else {
            try {
                // Any other value is logged and rethrown, so prepare ends with that exception and
                // selectColumnInit is never reached.
                switch (timeType) {
                    case 5:
                        timeType = 3;
                        break;
                    case 15:
                        timeType = 4;
                        break;
                    case 30:
                        timeType = 5;
                        break;
                    default:
                        throw new Exception("Unkown time type!");
                }
            } catch (Exception e) {
                logger.error( e, e );
                throw e;
            }

        }

        // Metadata requests skip this because of the early return above. The request's isRealtime
        // flag is passed along with the domain_real_metric name.
        super.selectColumnInit(getAllColumnInfoByProduct(isRealtime, "domain_real_metric"));
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem( "CACHE_GENERAL_REAL_TIME_JOB");
        boolean isGroupAggregation = false;
        resItem.setReqId(reqItem.getReqId());
        QuavilixResultSet ers = new QuavilixResultSet("RealTimeMetric");
        ers.setRowLimit(rowLimit);
        // Metadata requests return before the data result set is added below. getMetaResponseItem
        // adds it itself, so it appears once either way.
        if (showMeta) return getMetaResponseItem(resItem, ers);

        resItem.addResultSet(ers);

        // 메트릭 필터
        MetricFilter timeMetricFilter = new MetricFilter(siteName, group, name, timeType, timeType, dashboardGubun, lastCollectTime);

        // Group aggregation is used only for a now filter grouped by the exact value group. The
        // isEmpty check comes first, so a null groupByColumn never reaches equals.
        if (timeMetricFilter.isNow() && !StringUtil.isEmpty(groupByColumn) && groupByColumn.equals("group")) isGroupAggregation = true;

        // 실제 데이터
        IFrontEndDataSet dataSet = new RealTimeMetric_Act(timeMetricFilter, reqItem.getSelect(), columnMap, isGroupAggregation );

        // Column names and types are taken from the data set rather than fixed here, so they match
        // the rows the same data set yields.
        ers.setColumnList(dataSet.getColName());
        ers.setColumnTypeList(dataSet.getColType());

        // A row that addRow rejects is logged and skipped, and the remaining rows are still added.
        dataSet.getResultSet().forEach(rs -> {
            try {
                ers.addRow(rs);
            } catch (Exception e) {
                logger.error(e, e);
            }
        });

        // ** make color result
        resItem.addResultSet(makeColorInfo(getAllColumnInfoByProduct(true, "domain_real_metric"), timeMetricFilter.getDomainColorMapper()));

        // The color result set above is built with the realtime flag fixed to true, whatever
        // isRealtime was. The cache key comes from the same filter that produced the rows and the
        // color mapping.
        resItem.setCacheKey( timeMetricFilter.getCacheKey() );
        return resItem;
    }

    private void printf(Object... arg) {
        Arrays.stream(arg).forEach(System.out::println);
    }

    /**
     * Builds the metadata answer from the same column info that prepare would use, attaching the
     * empty data result set first.
     */
    protected QuavilixResponseItem getMetaResponseItem(QuavilixResponseItem resItem, QuavilixResultSet ers) throws Exception {
        resItem.addResultSet(ers);
        return makeMetaResult2(resItem, getAllColumnInfoByProduct(isRealtime, "domain_real_metric"), this);
    }

}
