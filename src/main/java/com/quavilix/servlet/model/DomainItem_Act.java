/*
 * Holds one source string and a list of domain rows behind plain getters and setters, with no
 * validation.
 */
package com.quavilix.servlet.model;

import java.util.List;

public class DomainItem_Act {

    String from;
    List<DomainItem> rows;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public List<DomainItem> getRows() {
        return rows;
    }

    public void setRows(List<DomainItem> rows) {
        this.rows = rows;
    }
}
