/*
 * Form values land here through the setters, and toApplyItem then copies them field by field onto
 * a fresh PolicyApply, renaming the first five fields and adding a registration time.
 */
package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.seculogic.define.policy.PolicyApply;

/**
 * Apply row fields bound from a form. toApplyItem converts them into a PolicyApply.
 */
public class PolicyApplyRuleItem_Act {

    /**
     * base, group, type, setName and ruleName become policyBase, policyGroup, policyType,
     * policySetName and policyRuleName; the site, service and domain names keep their names.
     */
    String base;
    String group; // 정책그룹
    String type; // 정책형태
    String setName; // 정책셋
    String ruleName; // 정책
    String siteName;
    String serviceName;
    String domainName;
    /**
     * toApplyItem turns only exactly 1 into true for both flags.
     */
    int isDetection; // 탐지
    int isPrevention; // 차단
    String description; // 설명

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

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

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

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public int getIsDetection() {
        return isDetection;
    }

    /**
     * Any int is stored, so a form sending 2 here would later read as not detecting.
     */
    public void setIsDetection(int isDetection) {
        this.isDetection = isDetection;
    }

    public int getIsPrevention() {
        return isPrevention;
    }

    public void setIsPrevention(int isPrevention) {
        this.isPrevention = isPrevention;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds a new PolicyApply on every call, stamped with the current time.
     */
    public PolicyApply toApplyItem() {
        // Each call allocates a new PolicyApply, and this item keeps no reference to it.
        PolicyApply policyApply = new PolicyApply();
        // Strings are copied as references without trimming or null checks, so a field that was
        // never set arrives as null.
        policyApply.policyBase = this.base;
        policyApply.policyGroup = this.group;
        policyApply.policyType = this.type;
        policyApply.policySetName = this.setName;
        policyApply.policyRuleName = this.ruleName;
        policyApply.siteName = this.siteName;
        policyApply.serviceName = this.serviceName;
        policyApply.domainName = this.domainName;
        // Taken from the clock at conversion, in epoch milliseconds; no field of this class feeds
        // it.
        policyApply.registrationTime = System.currentTimeMillis();
        // A value of 2 or -1 turns into false, the same as 0.
        policyApply.isDetection = this.isDetection == 1;
        policyApply.isPrevention = this.isPrevention == 1;
        policyApply.description = this.description;
        return policyApply;
    }
}
