/*
 * Saves layout text, sent in the request's "data" parameter, as a tab layout file. prepare only
 * copies request values and the caller's id into fields. execute resolves the target with
 * getCustomMenuItemFileName, which also creates its directory, and overwrites the file with the
 * sent text. A userName of "default" places the file under rootPath instead of the per-user layout
 * directory.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CDPSaveCustomeLayout extends AbstractProcessor {

  static Logger logger = Logger.getLogger(CDPSaveCustomeLayout.class);
  @ElParameter(name = "data")
  public String customData;
  @ElParameter
  public String product;
  @ElParameter
  public String dashBoardName;
  @ElParameter
  public String tabbarId; // actually it means boardGubun

  private String userId;
  private String rootPath;
  private String dataDir;

  @Override
  public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
      throws Exception {
    super.prepare(reqItem, loginuser, ctxParam);
    customData = (String) reqItem.getReqParam().get("data");
    tabbarId = (String) reqItem.getReqParam().get("tabbarId");
    userId = loginuser.getId();
    rootPath = ctxParam.get("rootPath");
    product = (String) reqItem.getReqParam().get("product");
    dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");

    dataDir = Config.getConfigDir() + File.separator + "chart" + File.separator + "layout";

  }

  @Override
  public QuavilixResponseItem execute() throws Exception {
    // Resolving the name also creates directories, and it runs before the showMeta branch, so a
    // metadata request still creates them.
    String customMenuItemFileName = getCustomMenuItemFileName(tabbarId, userId);
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    if (showMeta) {
      return makeMetaResult(resItem, this);
    }

    FileOutputStream fo = null;
    PrintStream ps = null;
    try {
      File file = new File(customMenuItemFileName);
      if (!file.getParentFile().exists()) // create folder if not exist.
        FileUtils.forceMkdir(file);
      file.createNewFile();
      // append=false truncates any earlier layout. A missing "data" parameter leaves customData
      // null, and the resulting NullPointerException is caught below and returned as an error
      // response.
      fo = new FileOutputStream(customMenuItemFileName, false);
      fo.write(customData.getBytes());
      fo.close();

      return QuavilixResponseItem.ok(reqItem.getReqId());
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return QuavilixResponseItem.error(reqItem.getReqId(), e.getMessage());
    } finally {
      try {
        if (fo != null)
          fo.close();

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * For example, root <configDir>/chart/layout, product "APM", board "main", boardGubun "3" and
   * user "u1" give .../apm/main/3.u1.layout. For "default" the root is rootPath itself, with no
   * config3/custom segment.
   */
  private String getCustomMenuItemFileName(String boardGubun, String userName) {

    String root = null;
    if ("default".equals(userName)) {
      root = rootPath;
    } else {
      root = dataDir;
    }

    // default 도 새로 만들어지게 한다.
    String realPath =
        root + File.separator + product.toLowerCase() + File.separator + dashBoardName;
    String realName = realPath + File.separator + boardGubun + "." + userName + ".layout";

    // The bounds check runs before mkdirs, so a rejected path creates no directories.
    if (!isInside(root, realName))
      throw new IllegalArgumentException("Invalid layout path: " + realName);

    new File(realPath).mkdirs();


    return realName;
  }

  private static boolean isInside(String base, String path) {
    Path basePath = Paths.get(base + File.separator).toAbsolutePath().normalize();
    return Paths.get(path).toAbsolutePath().normalize().startsWith(basePath);
  }



  /**
   * True only for group_template_report or server_template_report boards whose tabbarId is 1 to 6.
   * On those boards a non-numeric tabbarId throws NumberFormatException, and a null dashBoardName
   * throws NullPointerException.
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
