/*
 * Mutable bean with a getter and setter per field and no checks, so any field may stay null.
 */
package com.quavilix.servlet.model;

import java.util.List;

/**
 * Moves the named domains from siteName/serviceName to newSiteName/newServiceName.
 */
public class DomainAllocItem_Act {

    /**
     * The fields are package-private, so classes in this package can bypass the accessors.
     */
    String siteName;
    String serviceName;
    String newSiteName;
    String newServiceName;
    /**
     * Null until set, with no empty default, unlike QuavilixRequest.requestList.
     */
    List<String> domainNames;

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

    public String getNewSiteName() {
        return newSiteName;
    }

    public void setNewSiteName(String newSiteName) {
        this.newSiteName = newSiteName;
    }

    public String getNewServiceName() {
        return newServiceName;
    }

    public void setNewServiceName(String newServiceName) {
        this.newServiceName = newServiceName;
    }

    public List<String> getDomainNames() {
        return domainNames;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setDomainNames(List<String> domainNames) {
        this.domainNames = domainNames;
    }
}
