package com.quavilix.servlet.frontend.mapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of /gateway/do.v2 and export: the request items to process in order. Unknown JSON
 * properties are skipped, as in QuavilixRequestItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuavilixRequest {

    List<QuavilixRequestItem> requestList = new ArrayList<QuavilixRequestItem>();

    public List<QuavilixRequestItem> getRequestList() {
        return requestList;
    }

    public void setRequestList(List<QuavilixRequestItem> requestList) {
        this.requestList = requestList;
    }
}
