/*
 * Holds one grid row as flat fields: the four strings that locate the set, the row position seq,
 * int flags and counters, two patterns and a description. toPolicySetRow copies them into a new
 * PolicySetItem whose PolicyItemBase carries base, group and type, turning the int flags into
 * booleans and adding a registration time. The bean keeps no state beyond its fields and checks
 * none of them.
 */
package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.seculogic.define.policy.PolicyItemBase;
import com.quavilix.seculogic.define.policy.PolicySetItem;

/**
 * One row of a policy set bound from a grid. toPolicySetRow converts it into a PolicySetItem.
 */
public class PolicySetRowItem_Act {

    String base;
    String group; // 정책그룹
    String type; // 정책형태
    String setName; // 정책셋
    /**
     * Copied unchanged into PolicySetItem.seq; nothing here checks its range or that it is unique
     * within the set.
     */
    int seq; // 순번
    /**
     * For this flag and the two regexp flags, toPolicySetRow turns only exactly 1 into true.
     */
    int isActive; // 활성
    /**
     * Passed through as a plain string; no value is checked or mapped here.
     */
    String matchType; // 매칭방법
    int count; // 호출횟수
    int statTime; // 통계시간
    int isPattern1Regexp; // 정규식1
    int isPattern2Regexp; // 정규식2
    String pattern1; // 파라미터명 패턴
    String pattern2; // 파라미터필드 패턴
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatTime() {
        return statTime;
    }

    public void setStatTime(int statTime) {
        this.statTime = statTime;
    }

    public int getIsPattern1Regexp() {
        return isPattern1Regexp;
    }

    public void setIsPattern1Regexp(int isPattern1Regexp) {
        this.isPattern1Regexp = isPattern1Regexp;
    }

    public int getIsPattern2Regexp() {
        return isPattern2Regexp;
    }

    public void setIsPattern2Regexp(int isPattern2Regexp) {
        this.isPattern2Regexp = isPattern2Regexp;
    }

    public String getPattern1() {
        return pattern1;
    }

    public void setPattern1(String pattern1) {
        this.pattern1 = pattern1;
    }

    public String getPattern2() {
        return pattern2;
    }

    public void setPattern2(String pattern2) {
        this.pattern2 = pattern2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds a new PolicySetItem on every call, stamped with the current time.
     */
    public PolicySetItem toPolicySetRow() {
        // base, group and type go on a separate PolicyItemBase handed to the PolicySetItem
        // constructor, while setName and the row fields are set on the item itself afterwards.
        PolicyItemBase base = new PolicyItemBase();
        base.policyBase = this.base;
        base.policyGroup = this.group;
        base.policyType = this.type;
        PolicySetItem policySetItem = new PolicySetItem(base);
        policySetItem.policySetName = this.setName;
        policySetItem.seq = this.seq;
        // registrationTime has no bean field, so it comes from the clock at conversion time;
        // converting the same row twice gives items with different times.
        policySetItem.registrationTime = System.currentTimeMillis();
        // Any value other than 1 gives false, so 0, 2 and -1 all turn into false; if setIsActive
        // is never called the int stays at its default 0, which is false.
        policySetItem.isActive = this.isActive == 1;
        policySetItem.matchType = this.matchType;
        policySetItem.count = this.count;
        policySetItem.statTime = this.statTime;
        policySetItem.isPattern1Regexp = this.isPattern1Regexp == 1;
        policySetItem.isPattern2Regexp = this.isPattern2Regexp == 1;
        // The pattern strings and the description are the same references as in the bean, and a
        // null here stays null in the item.
        policySetItem.pattern1 = this.pattern1;
        policySetItem.pattern2 = this.pattern2;
        policySetItem.description = this.description;
        return policySetItem;
    }
}
