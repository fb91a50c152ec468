/*
 * Plain mutable holder: each field has only a getter and a setter, so values are stored exactly as
 * given with no checks or conversion.
 */
package com.quavilix.seculogic.config;

/**
 * A server parameter as the param endpoints read and write it; the flags are 'Y' or 'N'.
 */
public class ServerConfigVo {
	private String groupName;
	private String name;
	/**
	 * type travels beside value and defaultValue, but nothing here checks that either one matches
	 * it.
	 */
	private String type;
	private String value;
	private String defaultValue;
	private String valueDefine;
	private String description;
	/**
	 * The char flags start as the zero character, neither 'Y' nor 'N', until a setter runs.
	 */
	private char isArray;
	private char isImmediate;
	private char isModified;
	private char isDeprecated;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Stored as text whatever type says; callers do any conversion.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValueDefine() {
		return valueDefine;
	}

	public void setValueDefine(String valueDefine) {
		this.valueDefine = valueDefine;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public char getIsArray() {
		return isArray;
	}

	/**
	 * Any char is accepted, not just 'Y' or 'N'; the same holds for the other three flag setters.
	 */
	public void setIsArray(char isArray) {
		this.isArray = isArray;
	}

	public char getIsImmediate() {
		return isImmediate;
	}

	public void setIsImmediate(char isImmediate) {
		this.isImmediate = isImmediate;
	}

	public char getIsModified() {
		return isModified;
	}

	public void setIsModified(char isModified) {
		this.isModified = isModified;
	}

	public char getIsDeprecated() {
		return isDeprecated;
	}

	public void setIsDeprecated(char isDeprecated) {
		this.isDeprecated = isDeprecated;
	}
}
