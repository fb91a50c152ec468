/*
 * Returns the text of a dashboard's menu YAML files so a client can build its menu from them.
 * prepare reads product, dashBoardName and menuType from the request and builds three candidate
 * files: the shared preset, its group variant, and the caller's own file under the config
 * directory. It refuses the request if any path leaves its base directory or if the shared preset
 * is missing. execute then picks files by menuType and isGroupMode and returns each existing one
 * as a row. prepare must run first, because execute only uses the File fields that prepare set.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.function.File2Lines;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.frontend.mapper.ResultStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CDPMenuItem extends AbstractProcessor {

  static Logger logger = Logger.getLogger(CDPMenuItem.class);

  @ElParameter
  public String product;
  @ElParameter
  public String dashBoardName;
  @ElParameter
  public String menuType = "ALL";

  private String rootPath;
  private String userDataPath;

  private File menuFile;
  private File grpMenuFile;
  private File userMenuFile;
  @ElParameter
  public boolean isGroupMode=false;

  @Override
  public void prepare(QuavilixRequestItem reqItem, User loginuser,
      HashMap<String, String> ctxParam) throws Exception {
    super.prepare(reqItem, loginuser, ctxParam);

    // In metadata mode no parameter is read or checked, and execute answers from makeMetaResult
    // alone.
    if (showMeta)
      return;

    product = (String) reqItem.getReqParam().get("product");
    dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");
    // Taken as sent when present. A missing menuType keeps the "ALL" default.
    if (reqItem.getReqParam().get("menuType") != null)
      menuType = (String) reqItem.getReqParam().get("menuType");

    rootPath = ctxParam.get("rootPath");
    userDataPath = Config.getConfigDir() + File.separator +"chart"+ File.separator + "preset";

    if (dashBoardName == null)
      throw new Exception("'dashBoardName' parameter required!");

    // These checks must come before the File building below, where product.toLowerCase() would
    // otherwise fail with a NullPointerException on a missing product.
    if (product == null)
      throw new Exception("'product' parameter required!");

    menuFile =
        new File(
            rootPath + File.separator + "config3" + File.separator + "custom" + File.separator
                + product.toLowerCase() + File.separator + dashBoardName + File.separator
                + "menu.yaml");

    grpMenuFile =
            new File(
                rootPath + File.separator + "config3" + File.separator + "custom" + File.separator
                    + product.toLowerCase() + File.separator + dashBoardName + File.separator
                    + "menu.grp.yaml");
    
    // The per-user file sits under the config directory, not rootPath. For example, product "APM",
    // board "main" and user id "u1" give <configDir>/chart/preset/apm/main/menu.u1.yaml.
    userMenuFile = new File(
        userDataPath + File.separator + product.toLowerCase() + File.separator + dashBoardName
            + File.separator + "menu." + user.getId() + ".yaml");

    String customDir = rootPath + File.separator + "config3" + File.separator + "custom";
    // Each file is checked against its own base. A dashBoardName such as "../../x" normalizes to a
    // path outside the base, so the request fails here before any file is touched.
    if (!isInside(customDir, menuFile.getPath()) || !isInside(customDir, grpMenuFile.getPath())
        || !isInside(userDataPath, userMenuFile.getPath()))
      throw new IllegalArgumentException("Invalid menu path: " + menuFile.getPath());

    // Only the shared preset is required; the group and user files may be absent and are skipped
    // in execute.
    if (!menuFile.exists()) {
      throw new FileNotFoundException("'" + menuFile.getAbsolutePath() + "' file not found!");
    }

  }

  @SuppressWarnings("unchecked")
  @Override
  public QuavilixResponseItem execute() throws Exception {
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    QuavilixResultSet ers = new QuavilixResultSet("DashboardMenuPresetList");

    // Both columns are declared before the showMeta branch, so the result set handed to
    // makeMetaResult already holds them.
    ers.setColumnList(Arrays.asList("menuContents", "type"));
    ers.setColumnTypeList(Arrays.asList("String", "String"));
    resItem.addResultSet(ers);

    if (showMeta) {
      return makeMetaResult(resItem, this);
    }

    List<File> menuFileList = null;
    // ALL gives the preset (or group preset) followed by the user file, PRESET gives only the
    // preset or group preset, and USER gives only the user file. Rows come out in list order. The
    // comparison is case-sensitive, so "all" reaches the exception.
    if ("ALL".equals(menuType))
      if (isGroupMode)
        menuFileList =   Arrays.asList(grpMenuFile,userMenuFile);
      else
        menuFileList = Arrays.asList(menuFile, userMenuFile);
    else if ("PRESET".equals(menuType)) {
      if (isGroupMode)
        menuFileList = Arrays.asList(grpMenuFile);
      else
        menuFileList = Arrays.asList(menuFile);
    }
    else if ("USER".equals(menuType))
      menuFileList = Arrays.asList(userMenuFile);
    else {
      throw new Exception("Unkown menuType :" + menuType);
    }

    // only existing files are read
    Observable.from(menuFileList).filter(new Func1<File, Boolean>() {
      @Override
      public Boolean call(File item) {
        return item.exists();
      }
    }).map(new File2Lines()).subscribe(new Subscriber<String>() {

      @Override
      public void onCompleted() {
        resItem.setStatus(ResultStatus.OK);
      }

      @Override
      public void onError(Throwable e) {
        // Rows added before the failure stay in ers; only the status marks the response as failed.
        resItem.setStatus(ResultStatus.ERROR);
      }

      @Override
      public void onNext(String s) {
        // A row that ers rejects is logged and skipped, and the remaining files are still read.
        try {
          ers.addRow(Arrays.asList(s, "yaml"));
        } catch (Exception e) {

          logger.error(e, e);
        }
      }

    });

    return resItem;
  }

  private static boolean isInside(String base, String path) {
    // Path.startsWith compares whole name elements, so "/r/config3/customX/a" is not inside
    // "/r/config3/custom" even though the strings share a prefix. normalize resolves ".." segments
    // before the comparison.
    Path basePath = Paths.get(base + File.separator).toAbsolutePath().normalize();
    return Paths.get(path).toAbsolutePath().normalize().startsWith(basePath);
  }

}
