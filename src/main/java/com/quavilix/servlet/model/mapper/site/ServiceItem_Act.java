/*
 * Holds two names with no checks; toString prints both in quotes, and a null field appears as the
 * text null, e.g. ServiceItem_Act{siteName='null', serviceName='svc'}.
 */
package com.quavilix.servlet.model.mapper.site;

/**
 * Bean carrying a siteName and a serviceName through their getters and setters.
 */
public class ServiceItem_Act {

    String siteName;
    String serviceName;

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

    @Override
    public String toString() {
        return "ServiceItem_Act{siteName='" + siteName + "', serviceName='" + serviceName + "'}";
    }
}
