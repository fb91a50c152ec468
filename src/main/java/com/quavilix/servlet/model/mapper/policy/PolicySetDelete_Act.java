package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.seculogic.define.policy.PolicyItemBase;
import com.quavilix.seculogic.define.policy.PolicySet;

/**
 * Names the policy set to delete by base, group, type and set name.
 */
public class PolicySetDelete_Act {

    String base;
    String group;
    String type;
    String setName;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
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

    /**
     * Joins with ";", the same as PolicySetItem_Act: base b, group g, type t and set s give
     * "b;g;t;s".
     */
    public String getId() {
        return String.join(";", base, group, type, setName);
    }

    /**
     * Only the four key fields are filled, which is all PolicySetDAO.delete reads.
     */
    public PolicySet toPolicySet() {
        PolicyItemBase base = new PolicyItemBase();
        base.policyBase = this.base;
        base.policyGroup = this.group;
        base.policyType = this.type;
        PolicySet policySet = new PolicySet(base);
        policySet.policySetName = this.setName;
        return policySet;
    }
}
