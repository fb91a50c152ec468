package com.quavilix.servlet.model.mapper.policy;

import java.util.List;

/**
 * All rows of one policy set, in their new order.
 */
public class PolicySetRowList_Act {

    List<PolicySetRowItem_Act> row;

    public List<PolicySetRowItem_Act> getRow() {
        return row;
    }

    public void setRow(List<PolicySetRowItem_Act> row) {
        this.row = row;
    }
}
