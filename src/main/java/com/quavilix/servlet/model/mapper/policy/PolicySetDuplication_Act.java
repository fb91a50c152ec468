/*
 * Plain bean with five string fields and a getter and setter for each, holding no logic of its
 * own. Nothing here checks the values: a null field, or a targetName equal to sourceName, passes
 * through exactly as it was set.
 */
package com.quavilix.servlet.model.mapper.policy;

/**
 * Copies the set sourceName of base, group and type, with its rows, to a new set targetName.
 */
public class PolicySetDuplication_Act {

    String base;
    String group;
    String type;
    String sourceName;
    String targetName;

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

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
