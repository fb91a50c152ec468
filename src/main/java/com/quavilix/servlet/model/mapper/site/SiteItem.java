/*
 * Holds a site name together with a change name, read and written only through plain getters and
 * setters with no checks.
 */
package com.quavilix.servlet.model.mapper.site;

public class SiteItem {

    String changeName;
    String siteName;

    public void setSiteName(String siteName) {
        this.siteName = siteName;

    }
    public  String getSiteName() {
        return siteName;
    }

    public String getChangeName() {
        return changeName;
    }

    public void setChangeName(String changeName) {
        this.changeName = changeName;
    }


}
