/*
 * Pairs the source and target rule-apply items of one edit and converts either side to a
 * PolicyApply by delegating to that item's toApplyItem.
 */
package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.seculogic.define.policy.PolicyApply;

public class PolicyApplyRuleEditItem_Act {
    PolicyApplyRuleItem_Act source;
    PolicyApplyRuleItem_Act target;


    public void setSource(PolicyApplyRuleItem_Act source) {
        this.source = source;
    }

    public void setTarget(PolicyApplyRuleItem_Act target) {
        this.target = target;
    }

    /**
     * Set each side before converting it; a side that was never set throws NullPointerException
     * here.
     */
    public PolicyApply toSource() {
        return this.source.toApplyItem();
    }

    public PolicyApply toTarget() {
        return this.target.toApplyItem();
    }


}
