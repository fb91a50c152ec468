/*
 * Loads a saved tab layout for a dashboard and returns it as rows of a two-column result set, each
 * row holding one emitted string and the type "yaml". prepare must run before execute: it copies
 * the request parameters, the user id, the web root path and a layout directory under the
 * configuration directory into fields. execute picks the user's own layout file unless loadDefault
 * is set, and falls back to the shared default layout under the web root when the user's file is
 * missing. It then streams the chosen file through an RxJava pipeline whose emitted strings each
 * become a row and which sets the item's status.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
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
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.Subscriber;

public class CDPLoadCustomLayout extends AbstractProcessor {
    static Logger logger = Logger.getLogger(CDPLoadCustomLayout.class);

    @ElParameter
    public boolean loadDefault = false;
    @ElParameter
    public String tabbarId;
    @ElParameter
    public String product;
    @ElParameter
    public String dashBoardName;


    private String rootPath;
    private String dataDir;
    private String userId;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User user, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, user, ctxParam);
        // A missing loadDefault means false. A non-Boolean value
        // throws ClassCastException.
        this.loadDefault = Boolean.TRUE.equals((Boolean) reqItem.getReqParam().get("loadDefault"));
        this.tabbarId = (String) reqItem.getReqParam().get("tabbarId");
        this.product = (String) reqItem.getReqParam().get("product");
        this.dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");
        this.rootPath = ctxParam.get("rootPath");
        // User layouts are kept under the configuration directory, apart from the default layouts,
        // which getCustomMenuItemFileName resolves under rootPath.
        this.dataDir = Config.getConfigDir() + File.separator + "chart" + File.separator + "layout";
        this.userId = user.getId();
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        String customMenuItemFileName = null;

        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        QuavilixResultSet ers = new QuavilixResultSet("TabbarMenuItem");
        ers.setColumnList(Arrays.asList("tabLayout", "type"));
        ers.setColumnTypeList(Arrays.asList("String", "String"));
        resItem.addResultSet(ers);

        // The item is handed to makeMetaResult before any file is looked up, so no layout is read
        // in this case.
        if (showMeta) {
            return makeMetaResult(resItem, this);
        }

        if (loadDefault) {
            customMenuItemFileName =
                    getCustomMenuItemFileName(tabbarId, "default");
        } else {
            customMenuItemFileName =
                    getCustomMenuItemFileName(tabbarId, user.getId());

            // 사용자 layout 이 없으면 default layout 을 사용한다.
            if (customMenuItemFileName == null || !new File(customMenuItemFileName).exists()) {
                customMenuItemFileName =
                        getCustomMenuItemFileName(tabbarId, "default");
            }
        }

        // Null means the built path resolved outside its base directory; the item then goes back
        // with an empty result set.
        if (customMenuItemFileName == null) {
            return resItem;
        }

        // Observable.just with no scheduler runs on the calling thread, so all rows and the status
        // are set before execute returns. A missing file makes the filter emit nothing, but
        // onCompleted still fires and the item ends OK with no rows; an exception thrown in
        // LogFilter or File2Lines goes to onError instead and sets ERROR.
        Observable.just(new File(customMenuItemFileName))
                .filter(file -> file.exists()).map(new LogFilter<File>("FILE"))
                .map(new File2Lines())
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
                        // A failure to add one row is logged, and the remaining strings are still
                        // processed.
                        try {
                            ers.addRow(Arrays.asList(s, "yaml"));
                        } catch (Exception e) {
                            logger.error(e, e);
                        }
                    }
                });

        return resItem;
    }


    /**
     * For userId "default" the base is rootPath/config3/custom, and otherwise the layout directory
     * set in prepare; both give base/product-in-lowercase/dashBoardName/boardGubun.userId.layout,
     * e.g. tabbarId 2, user u1 and product Web give .../web/dashBoardName/2.u1.layout.
     */
    private String getCustomMenuItemFileName(String boardGubun, String userId) {
        String realName = null;
        String baseDir = null;
        if ("default".equals(userId)) {
            baseDir = rootPath + File.separator + "config3" + File.separator
                    + "custom";
            realName = baseDir + File.separator + product.toLowerCase()
                    + File.separator + dashBoardName
                    + File.separator + boardGubun + "." + userId + ".layout";
        } else {
            baseDir = dataDir;
            realName = dataDir + File.separator + product.toLowerCase()
                    + File.separator + dashBoardName + File.separator
                    + boardGubun + "." + userId + ".layout";
        }
        // tabbarId, product and dashBoardName come from the request, so a value such as "../.."
        // can point the path outside the base; such a path yields null instead of a file name.
        if (!isInsideDir(baseDir, realName)) {
            return null;
        }
        return realName;
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links before the
            // comparison, so a path whose text starts with the base but climbs out of it is
            // rejected.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/custom2 from passing for base
            // /data/custom; the base directory itself also fails, because it lacks that separator.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // Any failure to canonicalise a path counts as outside the base directory.
            logger.error(e, e);
            return false;
        }
    }

    /**
     * True only for the two template report dashboards with tabbarId from 1 to 6:
     * "server_template_report" with "4" gives true and with "7" gives false, and a non-numeric
     * tabbarId on those dashboards throws NumberFormatException.
     */
    private boolean isJ2eeTemplateReport() {
        boolean result = false;
        if (dashBoardName.equals("group_template_report")
                || dashBoardName.equals("server_template_report")) {
            int boardGubunInt = Integer.parseInt(tabbarId);
            if (boardGubunInt >= 1 && boardGubunInt <= 6) {
                result = true;
            }
        }
        return result;
    }
}
