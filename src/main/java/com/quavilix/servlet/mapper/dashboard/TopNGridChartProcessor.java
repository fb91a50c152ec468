/*
 * Returns a top-N grid for a site, group and name. prepare resolves the group from the raw request
 * parameters. execute passes the group, siteCode, name and the execute value (as the rankItem
 * parameter) to RealTimeGrid_Act, whose column names, types and rows fill the TopNGridChart result
 * set.
 */
package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.define.filter.MetricFilter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.RealTimeGrid_Act;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TopNGridChartProcessor extends AbstractProcessor {
    Logger logger = Logger.getLogger(TopNGridChartProcessor.class);

    /**
     * Neither isRealtime nor rank is bound from the request; both appear only in toString.
     */
    private boolean isRealtime;
    @ElParameter
    public String siteCode;
    @ElParameter
    public String siteName = null;
    @ElParameter
    public String group;
    @ElParameter
    public String name;
    int rank = 1;
    @ElParameter
    public String execute;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        if (showMeta) return;

        // ** group may arrive either as a map holding "grpName" or as a plain string
        Object group = reqParam.get("group");
        // The local group shadows the field, so the assignments need this.group. A map without
        // grpName sets the group to null, and a value of any other type leaves the bound field as
        // it was.
        if (group != null) {
            // Only a LinkedHashMap is read as a map. For example, a map holding grpName web sets
            // the group to web.
            if (group instanceof LinkedHashMap) {
                Map<String, String> groupInfo = (Map<String, String>) group;
                this.group = groupInfo.get("grpName");
            }
            if (group instanceof String) {
                this.group = (String) group;
            }
        }
    }

    @Override
    public String toString() {
        return "RMGridDataProcessor{" +
                "reqParam=" + reqParam +
                ", isRealtime=" + isRealtime +
                ", siteName='" + siteCode + '\'' +
                ", siteName='" + siteName + '\'' +
                ", group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", rank=" + rank +
                '}';
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        // ** data 로 넘어가는 column, column type 설정
        QuavilixResultSet ers = new QuavilixResultSet( "TopNGridChart" );
        resItem.addResultSet(ers);

        // The filter takes siteCode, not siteName, together with the resolved group and name.
        MetricFilter filter = new MetricFilter(siteCode, group, name);
        // The bound execute string is passed through unchanged as rankItem.
        filter.setParameter("rankItem", execute);

        IFrontEndDataSet dataSet = new RealTimeGrid_Act(filter);
        ers.setColumnList(dataSet.getColName());
        ers.setColumnTypeList(dataSet.getColType());
        // A row that addRow rejects is logged and skipped, and the rest are still added.
        dataSet.getResultSet().forEach(rs -> {
            try {
                ers.addRow(rs);
            } catch (Exception e) {
                logger.error(e, e);
            }
        });

        return resItem;
    }
}
