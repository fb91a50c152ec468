/*
 * Stores the caller's own dashboard menu YAML, sent as "data", at
 * <configDir>/chart/preset/<product>/<board>/menu.<userId>.yaml. This is the same path CDPMenuItem
 * builds for its user menu file, so what is saved here is what CDPMenuItem returns for menuType
 * USER or ALL. All the work happens in execute; prepare only copies request values.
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CDPSaveUserChartPreset extends AbstractProcessor {

  static Logger logger = Logger.getLogger(CDPSaveUserChartPreset.class);

  @ElParameter(name = "data")
  public String customData;
  @ElParameter
  public String product;
  @ElParameter
  public String dashBoardName;

  private String userDataPath;

  @Override
  public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
      throws Exception {
    super.prepare(reqItem, loginuser, ctxParam);
    customData = (String) reqItem.getReqParam().get("data");
    product = (String) reqItem.getReqParam().get("product");
    dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");
    userDataPath = Config.getConfigDir() + File.separator +"chart"+ File.separator + "preset";
  }

  @Override
  public QuavilixResponseItem execute() throws Exception {
    // The path is built in execute, outside the try below, so a missing product raises
    // NullPointerException here and passes to the caller instead of becoming an error response.
    String userMenuPath =
        userDataPath + File.separator + product.toLowerCase() + File.separator + dashBoardName;

    String userMenuFile = userMenuPath + File.separator + "menu." + user.getId() + ".yaml"; // 사용자의
                                                                                            // Menu
                                                                                            // File
                                                                                            // 을
                                                                                            // 찾아서
                                                                                            // 있으면
                                                                                            // Update..
                                                                                            // 없으면
                                                                                            // 생성
    if (!isInside(userDataPath, userMenuFile))
      throw new IllegalArgumentException("Invalid preset path: " + userMenuFile);
    // Directories are created only after the bounds check passes. This happens before the showMeta
    // branch, so a metadata request also creates them.
    new File(userMenuPath).mkdirs();

    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    if (showMeta) {
      return makeMetaResult(resItem, this);
    }

    logger.info("Save  > " + userMenuFile);
    FileOutputStream fo = null;
    try {
      File file = new File(userMenuFile);
      if (!file.getParentFile().exists()) // create folder if not exist.
        FileUtils.forceMkdir(file);
      file.createNewFile();
      // append=false replaces an existing menu in full. A null customData fails at getBytes()
      // inside the try and is returned as an error response.
      fo = new FileOutputStream(userMenuFile, false);
      fo.write(customData.getBytes());
      fo.close();

      return QuavilixResponseItem.ok(reqItem.getReqId());
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return QuavilixResponseItem.error(reqItem.getReqId(), e.getMessage());
    } finally {
      if (fo != null)
        try {
          fo.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

    }
  }

  /**
   * For example, with base "/c/chart/preset", a board of "../../x" normalizes to "/c/x", which
   * does not start with the base, so the path is rejected.
   */
  private static boolean isInside(String base, String path) {
    Path basePath = Paths.get(base + File.separator).toAbsolutePath().normalize();
    return Paths.get(path).toAbsolutePath().normalize().startsWith(basePath);
  }

}
