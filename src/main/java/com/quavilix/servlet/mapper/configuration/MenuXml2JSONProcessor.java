/*
 * Returns a user's menu for one product as JSON. prepare fixes the user id to the logged-in user
 * and reduces the product name to lowercase letters and digits. execute then loads the menu XML
 * through MenuDAO, converts it with org.json and returns it as a single row.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.dao.MenuDAO;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.util.Arrays;
import java.util.HashMap;

import org.json.XML;

public class MenuXml2JSONProcessor extends AbstractProcessor {

    @ElParameter
    public String productName = null;

    @ElParameter
    public String userId = null;

    /**
     * When true, the menu is read for the default profile instead of the user's own.
     */
    @ElParameter
    public boolean reset = false;

    String defaultUserId;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
            throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        /* set the user id */
        userId = loginuser.getId();
        // For example, 'My-App 2' becomes 'myapp2'.
        productName = productName.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {

        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

        QuavilixResultSet ers = new QuavilixResultSet("MenuJson");
        ers.setColumnList(Arrays.asList("menuContents", "type"));
        ers.setColumnTypeList(Arrays.asList("String", "String"));

        resItem.addResultSet(ers);

        // The user with id admin falls back to the adminDefault profile, and any other user falls
        // back to userDefault.
        boolean isAdmin = userId.equals("admin") ? true : false;
        String rootPath = ctxParam.get("rootPath");

        if (isAdmin) {
            defaultUserId = "adminDefault";
        } else {
            defaultUserId = "userDefault";
        }
        if (reset) {
            userId = defaultUserId;
        }
        String xml_text = MenuDAO.getMenu(
                userId, rootPath, productName, userId,
                defaultUserId);
        String json = XML.toJSONObject(xml_text).toString();
        // One row holds the JSON text and the type tag json.
        ers.addRow(
                Arrays.asList(json, "json"));
        return resItem;
    }

}
