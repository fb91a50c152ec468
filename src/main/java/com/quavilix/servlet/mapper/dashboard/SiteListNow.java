/*
 * Lists each distinct site name known to SiteManager as a two-column result set for the dashboard.
 * execute does not check showMeta, and none of the bound parameters filter the list, so every call
 * returns the full list.
 */
package com.quavilix.servlet.mapper.dashboard;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SiteListNow extends AbstractProcessor {
    Logger logger = Logger.getLogger( SiteListNow.class );

    @ElParameter
    public String siteCode = "";
    @ElParameter
    public String siteName = "";
    @ElParameter
    public boolean isRealTime = false;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        if ( showMeta ) return;
    }

    @Override
    public String toString() {
        return "IgSiteListNow{" +
                "reqParam=" + reqParam +
                ", siteName='" + siteCode + '\'' +
                ", siteName='" + siteName + '\'' +
                '}';
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        // ** data 로 넘어가는 column, column type 설정
        QuavilixResultSet ers = new QuavilixResultSet("SiteListNow");
        // Both columns get the same value: each row repeats the site name, so the siteCode column
        // carries the name.
        ers.setColumnList(Arrays.asList("siteCode", "siteName"));
        ers.setColumnTypeList(Arrays.asList("String", "String"));
        resItem.addResultSet(ers);


        // distinct keeps the first occurrence of each name in the order findAllBySite returns
        // them, so sites sharing a name give one row. For example, names A, B, A give the rows [A,
        // A] and [B, B].
        SiteManager.findAllBySite().stream()
                .map(site -> site.siteName)
                .distinct()
                .map(name -> Arrays.asList( name, name) )
                .forEach( rs -> {
                    // ** 실제 data 로 넘어가는 값들
                    try {
                        // A row that addRow rejects is logged and skipped, and the remaining sites
                        // are still added.
                        ers.addRow(rs);
                    } catch (Exception e) {
                        logger.error(e, e);
                    }
                });

        return resItem;
    }

}
