/*
 * Lists the two outcome states, each carrying a result type string equal to its constant name.
 */
package com.quavilix.servlet.frontend.mapper;

public enum ResultStatus {
    OK("OK"), ERROR("ERROR");
    private String resultType;
    ResultStatus(String t) {
        this.resultType = t;
    }

    public String getResultType() {
        return resultType;
    }
}
