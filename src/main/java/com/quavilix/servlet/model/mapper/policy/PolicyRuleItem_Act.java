/*
 * Carries one policy rule as bound from a request. Setters fill string and int fields, getters
 * expose them, and toRuleItem converts the whole item into a PolicyRule. The int flags use 1 for
 * true, and text values such as the prevention time are converted only at that point. getId builds
 * a composite key from the five naming fields; setNamePrev is left out of that key but is copied
 * through to the PolicyRule.
 */
package com.quavilix.servlet.model.mapper.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.define.policy.PolicyRule;

import org.apache.log4j.Logger;

public class PolicyRuleItem_Act {
    static Logger logger = Logger.getLogger(PolicyRuleItem_Act.class);
    String base;
    String group; // 정책그룹
    String type; // 정책형태
    String setName; // 정책셋
    /**
     * No getter reads this field; it reaches callers only through toRuleItem and toString.
     */
    String setNamePrev; // 이전 정책셋
    String ruleName; // 정책
    String eventLevel; // 탐지수준
    String identificationType; // 식별값
    /**
     * Only the exact value 1 becomes true in toRuleItem, and the same holds for the other three
     * int flags.
     */
    int isDefault; // 1: 기본 셋, 그 외: 사용자 셋
    int isDetection; // 탐지
    int isNotification;
    int isPrevention; // 차단
    /**
     * Kept as text here and parsed into an int by StringUtil.intValue in toRuleItem.
     */
    String preventionTime; // 차단시간
    /**
     * Stored and printed, but toRuleItem does not copy it: the PolicyRule gets the current clock
     * time instead.
     */
    String registrationTime;
    // 차단 메세지
    String rejectMessage;
    // 리다이렉션 URL정보
    String rejectRedirectUrl;
    // 차단방식
    String rejectType;

    // 설명
    String description;

    public void setBase(String base) {
        this.base = base;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventLevel(String eventLevel) {
        this.eventLevel = eventLevel;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIdentificationType(String identificationType) {
        this.identificationType = identificationType;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsDetection(int isDetection) {
        this.isDetection = isDetection;
    }

    public void setIsNotification(int isNotification) {
        this.isNotification = isNotification;
    }

    public void setIsPrevention(int isPrevention) {
        this.isPrevention = isPrevention;
    }

    public void setPreventionTime(String preventionTime) {
        this.preventionTime = preventionTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public void setRejectMessage(String rejectMessage) {
        this.rejectMessage = rejectMessage;
    }

    public void setRejectRedirectUrl(String rejectRedirectUrl) {
        this.rejectRedirectUrl = rejectRedirectUrl;
    }

    public void setRejectType(String rejectType) {
        this.rejectType = rejectType;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public void setSetNamePrev(String setNamePrev) {
        this.setNamePrev = setNamePrev;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        // Joins with underscores in the order base, group, type, set name, rule name; web, g1,
        // sql, s1, r1 gives web_g1_sql_s1_r1, and a null part appears as the text null.
        return String.join("_", base, group, type, setName, ruleName);
    }

    public String getSetName() {
        return setName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getType() {
        return type;
    }

    public String getBase() {
        return base;
    }

    public String getGroup() {
        return group;
    }

    public String getEventLevel() {
        return eventLevel;
    }

    public String getIdentificationType() {
        return identificationType;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getIsDetection() {
        return isDetection;
    }

    public int getIsNotification() {
        return isNotification;
    }

    public int getIsPrevention() {
        return isPrevention;
    }

    public String getPreventionTime() {
        return preventionTime;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }

    public String getRejectRedirectUrl() {
        return rejectRedirectUrl;
    }

    public String getRejectType() {
        return rejectType;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Debug text only; the redirect URL is printed under the label rejectInfo, so search logs
        // for that name.
        return "PolicyRuleItem_Act{" +
                ", base='" + base + '\'' +
                ", group='" + group + '\'' +
                ", type='" + type + '\'' +
                ", setName='" + setName + '\'' +
                ", setNamePrev='" + setNamePrev + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", description='" + description + '\'' +
                ", eventLevel='" + eventLevel + '\'' +
                ", group='" + group + '\'' +
                ", identificationType='" + identificationType + '\'' +
                ", isDefault=" + isDefault +
                ", isDetection=" + isDetection +
                ", isNotification=" + isNotification +
                ", isPrevention=" + isPrevention +
                ", preventionTime='" + preventionTime + '\'' +
                ", registrationTime='" + registrationTime + '\'' +
                ", rejectMessage='" + rejectMessage + '\'' +
                ", rejectInfo='" + rejectRedirectUrl + '\'' +
                ", rejectType='" + rejectType + '\'' +
                '}';
    }

    /**
     * Builds a new PolicyRule on every call, so two calls give separate objects whose registration
     * times differ if the clock moved between them.
     */
    public PolicyRule toRuleItem() {
        PolicyRule policyRuleItem = new PolicyRule();
        policyRuleItem.policyBase = this.base;
        policyRuleItem.policyGroup = this.group;
        policyRuleItem.policyType = this.type;
        policyRuleItem.policySetName = this.setName;
        policyRuleItem.policySetNamePrev = this.setNamePrev;
        policyRuleItem.policyRuleName = this.ruleName;


        // Milliseconds since the epoch, read at the moment of conversion.
        policyRuleItem.registrationTime = System.currentTimeMillis();
        policyRuleItem.eventLevel = this.eventLevel;
        // Set through the PolicyRule setter rather than by direct field assignment, unlike the
        // neighbouring fields.
        policyRuleItem.setIdentificationType(this.identificationType);
        // A flag of 1 gives true; 0, 2 or -1 all give false.
        policyRuleItem.isDefault = this.isDefault == 1;
        policyRuleItem.isDetection = this.isDetection == 1;
        policyRuleItem.isPrevention = this.isPrevention == 1;
        policyRuleItem.isNotification = this.isNotification == 1;

        policyRuleItem.preventionTime = StringUtil.intValue(this.preventionTime);

        policyRuleItem.rejectType = this.rejectType;
        policyRuleItem.rejectMessage = this.rejectMessage;
        policyRuleItem.rejectRedirectUrl = this.rejectRedirectUrl;
        policyRuleItem.description = this.description;
        return policyRuleItem;
    }
}
