/*
 * Resets a user's tab layout by copying the shipped default layout over the user's own layout
 * file. prepare reads <rootPath>/config3/custom/<product>/<board>/<tabbarId>.default.layout into
 * customData. execute then writes that text to
 * <configDir>/chart/layout/<product>/<board>/<tabbarId>.<userId>.layout, replacing any earlier
 * content. Both paths come from getCustomMenuItemFileName, which rejects any path that leaves its
 * base directory.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.function.File2Lines;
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

public class CDPResetLayout extends AbstractProcessor {

  static Logger logger = Logger.getLogger(CDPResetLayout.class);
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
  private String defaultFileCont;

  @Override
  public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
      throws Exception {
    super.prepare(reqItem, loginuser, ctxParam);
    tabbarId = (String) reqItem.getReqParam().get("tabbarId");
    userId = loginuser.getId();
    rootPath = ctxParam.get("rootPath");
    product = (String) reqItem.getReqParam().get("product");
    dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");

    dataDir = Config.getConfigDir() + File.separator + "chart" + File.separator + "layout";


    File2Lines defaultLines = new File2Lines();
    // showMeta is not consulted here, so the default path is resolved, checked and read even for a
    // metadata request.
    customData = defaultLines.call(new File(getCustomMenuItemFileName(tabbarId, "default")));
  }

  @Override
  public QuavilixResponseItem execute() throws Exception {
    // The name is resolved before the showMeta branch, so an invalid path throws
    // IllegalArgumentException even for a metadata request.
    String customMenuItemFileName = getCustomMenuItemFileName(tabbarId, userId);
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    if (showMeta) {
      return makeMetaResult(resItem, this);
    }

    logger.info("Save  > " + customMenuItemFileName);
    if (!new File(customMenuItemFileName).getParentFile().exists())
      FileUtils.forceMkdir(new File(customMenuItemFileName).getParentFile());

    FileOutputStream fo = null;
    PrintStream ps = null;
    try {
      File file = new File(customMenuItemFileName);
      if (!file.getParentFile().exists()) // create folder if not exist.
        FileUtils.forceMkdir(file);
      file.createNewFile();

      // Opened with append=false, so an existing layout is truncated and fully replaced.
      // getBytes() encodes with the platform default charset.
      fo = new FileOutputStream(customMenuItemFileName, false);
      fo.write(customData.getBytes());
      fo.close();

      return QuavilixResponseItem.ok(reqItem.getReqId());
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return QuavilixResponseItem.error(reqItem.getReqId(), e.getMessage());
    } finally {
      // This close covers the case where write throws before the close inside the try. Closing an
      // already closed FileOutputStream again has no effect.
      try {
        if (fo != null)
          fo.close();

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The base is chosen by userName: "default" maps to the shipped config3/custom tree, and any
   * other value maps to dataDir. For example, tabbarId "2", user "u1", product "APM" and board
   * "main" give <dataDir>/apm/main/2.u1.layout. It throws IllegalArgumentException when the
   * normalized path leaves the chosen base, and NullPointerException if product is null.
   */
  private String getCustomMenuItemFileName(String boardGubun, String userName) {
    String realName = null;
    if ("default".equals(userName)) {
      realName = rootPath + File.separator + "config3" + File.separator + "custom" + File.separator
          + product.toLowerCase() + File.separator + dashBoardName + File.separator + boardGubun + "."
          + userName + ".layout";
    } else {
      realName = dataDir + File.separator + product.toLowerCase() + File.separator + dashBoardName
          + File.separator + boardGubun + "." + userName + ".layout";
    }

    String baseDir = "default".equals(userName)
        ? rootPath + File.separator + "config3" + File.separator + "custom"
        : dataDir;
    if (!isInside(baseDir, realName))
      throw new IllegalArgumentException("Invalid layout path: " + realName);

    return realName;
  }

  private static boolean isInside(String base, String path) {
    Path basePath = Paths.get(base + File.separator).toAbsolutePath().normalize();
    return Paths.get(path).toAbsolutePath().normalize().startsWith(basePath);
  }


  /**
   * True only when dashBoardName is one of the two template report names and tabbarId parses to 1
   * through 6. For those boards a non-numeric tabbarId throws NumberFormatException.
   */
  private boolean isJ2eeTemplateReport() {
    boolean result = false;
    if (dashBoardName.equals("group_template_report") || dashBoardName.equals("server_template_report")) {
      int boardGubunInt = Integer.parseInt(tabbarId);
      if (boardGubunInt >= 1 && boardGubunInt <= 6) {
        result = true;
      }
    }

    return result;
  }
}
