/*
 * Produces scatter chart points for a site, group and name over a time window. prepare normalises
 * the bound text parameters and, for real-time requests, converts the interval into an internal
 * time type. execute builds a TxFilter from those fields plus the y range, transaction limit, y
 * fix value and chart pixel size, and lets RealTimeScatter_Act produce the columns and rows. It
 * adds a color result set only when the data set supplies one.
 */
package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.RealTimeScatter_Act;

import java.util.HashMap;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ScatterChartProcessor extends AbstractProcessor {

    static Logger logger = Logger.getLogger(ScatterChartProcessor.class);


    @ElParameter
    public int productCode;

    @ElParameter
    public int baseProductCode;
    @ElParameter
    public boolean isRealtime;
    @ElParameter
    public String group;
    @ElParameter
    public String siteName;
    @ElParameter
    public String name;
    @ElParameter
    public long lastCollectTime = 0L;
    @ElParameter
    public int timeType = 3;
    @ElParameter
    public String siteCode;
    @ElParameter
    public String ip_pattern;
    @ElParameter
    public String url_pattern;
    @ElParameter
    public String session_pattern;

    @ElParameter
    public double res_height;
    @ElParameter
    public double res_width;
    @ElParameter
    public long tx_limit;

    @ElParameter
    public int parallelCnt = 2;

    @ElParameter
    public int y_merge;
    @ElParameter(name = "response_type")
    public String response_type_str = "all";
    /**
     * Numeric form of response_type_str, set by prepare: 0 for all or any unknown value, 1 for
     * success, 2 for fail.
     */
    int response_type=0;

    @ElParameter
    public int yrange_from = -1;

    @ElParameter
    public int fromRes = -1;

    @ElParameter
    public int toRes = -1;
    @ElParameter
    public int yrange_to = -1;

    @ElParameter
    public int yFix = 10000;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        // A lone asterisk means no pattern, so it becomes null. This step and the response type
        // mapping both run before the showMeta check, so metadata requests get them too.
        if (Objects.equals(ip_pattern, "*")) ip_pattern = null;
        if (Objects.equals(url_pattern, "*")) url_pattern = null;
        if (Objects.equals(session_pattern, "*")) session_pattern = null;

        // Matching ignores case, so SUCCESS and Success both give 1.
        switch (response_type_str.toLowerCase()) {
            case "all":     this.response_type = 0; break;
            case "success": this.response_type = 1; break;
            case "fail":    this.response_type = 2; break;
            default:        this.response_type = 0;
        }


        if (showMeta) return;

        // For real-time requests, 5, 15 and 30 become 3, 4 and 5. Any other value falls back to 3
        // instead of failing the request, so 60 becomes 3. Non-real-time requests keep timeType as
        // sent.
        if (isRealtime) {
            try {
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
                timeType = 3;
            }
        }

    }


    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        QuavilixResultSet ers = new QuavilixResultSet( "ScatterChartDot" );
        resItem.addResultSet(ers);

        // The chart width and height are each reduced by 4 before they reach the filter. For
        // example, a 404 by 204 area is passed as 400 by 200.
        TxFilter filter = new TxFilter(this.siteName,this.group,this.name,this.timeType,1,this.yrange_from,this.yrange_to,this.lastCollectTime).setTxLimit(tx_limit).setyFix(this.yFix)
                .setChartRes(this.res_width-4, this.res_height-4, true);
        IFrontEndDataSet dataSet = new RealTimeScatter_Act(filter );
        ers.setColumnTypeList(dataSet.getColType());
        ers.setColumnList(dataSet.getColName());

        dataSet.getResultSet().forEach(rs -> {
            try {
                ers.addRow(rs);
            } catch (Throwable e) {
                logger.error(e, e);
            }
        });
        // getColorSet returns an Optional. When it is empty, the response holds only the
        // ScatterChartDot result set.
        dataSet.getColorSet().ifPresent( color -> resItem.addResultSet(makeColorInfo( color )));

        return resItem;
    }

}
