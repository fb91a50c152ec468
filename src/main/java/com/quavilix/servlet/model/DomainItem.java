/*
 * Mutable bean with plain accessors; nothing is validated, so any field may be null.
 */
package com.quavilix.servlet.model;

/**
 * One domain row: the site and service it belongs to, its name and its colour.
 */
public class DomainItem {

    /**
     * Package-private fields can be read and set directly by classes in this package.
     */
    String siteName;
    String serviceName;
    String domainName;
    /**
     * Free text; its format is not checked here.
     */
    String color;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
