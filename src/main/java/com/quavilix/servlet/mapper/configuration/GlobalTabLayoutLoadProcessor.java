/*
 * Loads the signed-in user's saved global tab layout, kept as gt.<user id>.json under <config
 * dir>/chart/globaltab. prepare fixes that folder. execute builds a "TabLayout" result set with
 * columns globalTabLayout and type, then adds one row holding the file text tagged "json". With
 * showMeta, the meta result is returned before any file is looked at.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.function.File2Lines;
import com.quavilix.servlet.frontend.function.LogFilter;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.frontend.mapper.ResultStatus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.Subscriber;

public class GlobalTabLayoutLoadProcessor extends AbstractProcessor{
    static Logger logger = Logger.getLogger(GlobalTabLayoutLoadProcessor.class);

    private String userDataPath;
    /**
     * An empty JSON object, sent as the layout for a user with no saved file.
     */
    private static String defaultJson = "{}";

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        userDataPath = Config.getConfigDir() + File.separator + "chart" + File.separator + "globaltab";
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        final QuavilixResultSet ers = new QuavilixResultSet("TabLayout");
        ers.setColumnList(Arrays.asList("globalTabLayout", "type"));
        resItem.addResultSet(ers);

        if (showMeta) {
            return makeMetaResult(resItem, this);
        }

        final String userGlobalTabLayoutFile = userDataPath + File.separator + "gt." + user.getId() + ".json";

        File f = new File(userGlobalTabLayoutFile);
        // When the file is missing, the default row is added here. The filter in the pipeline then
        // drops the file, so only onCompleted fires and the status is OK with exactly one "{}"
        // row.
        if (!f.exists()) {
            // no saved layout: return the default one
            ers.addRow(Arrays.asList(defaultJson, "json"));
        }
        logger.info("Load > " + userGlobalTabLayoutFile);
        // Without a scheduler the chain runs synchronously, so the row and status are set before
        // resItem is returned.
        Observable.just(new File(userGlobalTabLayoutFile))
                .filter(file -> file.exists())
                .map(new LogFilter<File>("FILE"))
                .map(new File2Lines())
                .map(new LogFilter<String>("CONTENTS"))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        resItem.setStatus(ResultStatus.OK);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resItem.setStatus(ResultStatus.ERROR);
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            // A failure to add the row is only printed; onCompleted still runs
                            // afterwards and the status ends up OK.
                            ers.addRow(Arrays.asList(s, "json"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        return resItem;

    }
}
