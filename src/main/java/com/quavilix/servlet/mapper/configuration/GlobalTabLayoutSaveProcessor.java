/*
 * Stores the request's "data" text as the user's global tab layout in gt.<user id>.json under
 * <config dir>/chart/globaltab, the same file the load processor reads. prepare reads the data and
 * fixes the folder. execute creates the folder, then overwrites the file, answering ok or an error
 * carrying the exception message.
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
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class GlobalTabLayoutSaveProcessor extends AbstractProcessor {
    static Logger logger = Logger.getLogger(GlobalTabLayoutSaveProcessor.class);


    @ElParameter(name = "data")
    public String customData;

    private String userDataPath;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        // Read straight from the request. If "data" is missing, this is null and getBytes below
        // throws; the catch turns that into an error response.
        customData = (String) reqItem.getReqParam().get("data");
        userDataPath = Config.getConfigDir() + File.separator + "chart" + File.separator + "globaltab";
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        final String userGlobalTabLayoutFile = userDataPath + File.separator + "gt." + user.getId() + ".json";
        // The folder is created before the showMeta check, so it exists even after a meta-only
        // request. The result of mkdirs is ignored when the folder is already there.
        new File(userDataPath).mkdirs();

        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        if (showMeta) {
            return makeMetaResult(resItem, this);
        }

        logger.info("Save  > " + userGlobalTabLayoutFile);
        FileOutputStream fo = null;
        try {
            File file = new File(userGlobalTabLayoutFile);
            if (!file.getParentFile().exists()) {
                FileUtils.forceMkdir(file);
            }
            file.createNewFile();

            // false means truncate, so the new text fully replaces any older layout. getBytes()
            // without arguments encodes with the platform default charset.
            fo = new FileOutputStream(userGlobalTabLayoutFile, false);
            fo.write(customData.getBytes());
            fo.close();
            return QuavilixResponseItem.ok(reqItem.getReqId());
        }
        catch (Exception e){
            logger.error(e.getMessage(), e);
            return QuavilixResponseItem.error(reqItem.getReqId(), e.getMessage());
        }
        finally {
            // Closes again in case write threw before the close in the try. A second close of a
            // FileOutputStream has no effect.
            try {
                if (fo != null) {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
