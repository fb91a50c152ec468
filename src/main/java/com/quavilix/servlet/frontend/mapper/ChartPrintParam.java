/*
 * Plain holder for two strings, dataParam and viewParam, accessed through getters and setters over
 * package-private fields.
 */
package com.quavilix.servlet.frontend.mapper;

public class ChartPrintParam {

    public String getDataParam() {
        return dataParam;
    }

    public void setDataParam(String dataParam) {
        this.dataParam = dataParam;
    }

    public String getViewParam() {
        return viewParam;
    }

    public void setViewParam(String viewParam) {
        this.viewParam = viewParam;
    }

    String dataParam;
    String viewParam;

}
