/*
 * Holds a single site name through a plain getter and setter.
 */
package com.quavilix.servlet.model.mapper.site;

public class SiteNameItem_Act  {


    String siteName;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
