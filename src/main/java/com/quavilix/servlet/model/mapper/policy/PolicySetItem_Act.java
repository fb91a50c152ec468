/*
 * Holds one policy set as bound from a request and turns it into a PolicySet. Base, group and type
 * go into a PolicyItemBase that is passed to the PolicySet constructor, and the remaining fields
 * are set on the result.
 */
package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.seculogic.define.policy.PolicyItemBase;
import com.quavilix.seculogic.define.policy.PolicySet;

public class PolicySetItem_Act {

    String base;
    String group;
    String type;
    String setName;
    String detectionPriority;
    int isAndMatch;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getDetectionPriority() {
        return detectionPriority;
    }

    public void setDetectionPriority(String detectionPriority) {
        this.detectionPriority = detectionPriority;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public int getIsAndMatch() {
        return isAndMatch;
    }

    public void setIsAndMatch(int isAndMatch) {
        this.isAndMatch = isAndMatch;
    }

    /**
     * Joins with semicolons, unlike the underscore key of PolicyRuleItem_Act; web, g1, sql, s1
     * gives web;g1;sql;s1.
     */
    public String getId() {
        return String.join(";", base, group, type, setName);
    }

    public PolicySet toPolicySet() {
        // This local shadows the field, so the field is read through this.base.
        PolicyItemBase base = new PolicyItemBase();
        base.policyBase = this.base;
        base.policyGroup = this.group;
        base.policyType = this.type;
        PolicySet policySet = new PolicySet(base);
        policySet.policySetName = this.setName;
        policySet.registrationTime = System.currentTimeMillis();
        // Integer.valueOf throws NumberFormatException for null or non-numeric text; the text 10
        // gives 10.
        policySet.detectionPriority = Integer.valueOf(this.detectionPriority);
        // Every set built here is a user set with an empty description.
        policySet.isDefault = false;
        policySet.isAndMatch = this.isAndMatch == 1;
        policySet.description = "";
        return policySet;
    }
}
