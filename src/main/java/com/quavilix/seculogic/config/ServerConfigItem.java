/*
 * Holds one server configuration parameter: its group, name, type code, text value, default, flags
 * and description, plus an int or boolean form derived from the text for types "I" and "B". An
 * array parameter keeps its elements as further items in an index-sorted map, which the write path
 * fills through putItemArray. toNewItem and toNewEmtpy rebuild a copy through the constructor, so
 * the copy's int and boolean are recomputed from the text value. The setters for value, int and
 * boolean are independent, so a caller changing the value must also set the matching derived
 * field.
 */
package com.quavilix.seculogic.config;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class ServerConfigItem {
    static Logger logger = Logger.getLogger(ServerConfigItem.class);
    private String groupName = null;
    private String parameterName = null;
    private String type =null;
    private boolean isArray = false;
    private String value = null;
    private String defaultValue = null;
    private String  modifyValue = null;
    private boolean isImmediate = false;
    private boolean isModified = false;
    private boolean isDeprecated = false;
    private String valueDefine = null; //value define string
    private String description = null;
    /**
     * Stays -1 unless the type is "I" or one of the int setters is called.
     */
    private int intValue = -1;
    /**
     * Holds the parsed boolean; only type "B" sets it in the constructor, so for other types
     * isFalse returns true unless setBoolean is called.
     */
    private boolean isBoolean = false ;
    /**
     * Element items keyed by index; the skip-list map keeps keys in ascending order and allows
     * concurrent puts and reads, and the write path uses 1-based keys.
     */
    private Map<Integer,ServerConfigItem> mItemList = new ConcurrentSkipListMap<>();

    public  ServerConfigItem(String groupName, String parameterName, String type, boolean isArray, String value, String defaultValue, boolean isImmediate, boolean isModified, boolean isDeprecated, String valueDefine, String description){
        this.groupName = groupName ;
        this.parameterName = parameterName ;
        this.type = type;
        this.isArray = isArray ;
        this.value = value ;
        this.defaultValue = defaultValue ;
        this.isImmediate = isImmediate;
        this.isModified = isModified ;
        this.isDeprecated = isDeprecated ;
        this.valueDefine = valueDefine ;
        this.description = description ;

        // Type "B" needs a non-null value: "TRUE" or "true" gives true, any other text false. Type
        // "I" needs decimal text, e.g. "30" gives 30; other text makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        if("B".equals(type)){
            this.isBoolean = value.toLowerCase().equals("true");
        }else if("I".equals(type)){
            this.intValue = Integer.parseInt(value);
        }


    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public boolean isTrue(){
        return this.isBoolean ;
    }

    public boolean isFalse(){
        return !this.isBoolean;
    }

    public int getIntValue() {
        return intValue;
    }

    public void putItemArray(int idx , ServerConfigItem sci ){
        mItemList.put(idx,sci);
    }

    public String getValue() {
        return value;
    }
    public String getGroupName() {
        return groupName;
    }
    public String getParameterName() {
        return parameterName;
    }
    public String getType() {
        return type;
    }
    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isImmediate() {
        return isImmediate;
    }

    /**
     * The flag getters named without "is" render the flag as "Y" or "N".
     */
    public String getImmediate() {
        return isImmediate?"Y":"N";
    }

    public void setImmediate(boolean immediate) {
        isImmediate = immediate;
    }

    public boolean isModified() {
        return isModified;
    }

    public String getModified() {
        return isModified?"Y":"N";
    }

    public boolean isDeprecated() {
        return isDeprecated;
    }

    public String getDeprecated() {
        return isDeprecated?"Y":"N";
    }

    public boolean isArray() {
        return isArray;
    }

    public String getArray() {
        return isArray?"Y":"N";
    }

    public Map<Integer, ServerConfigItem> getItemList() {
        return mItemList;
    }

    public String getValueDefine() {
        return valueDefine;
    }

    public String getModifyValue() {
        return modifyValue;
    }

    public String getDescription() {
        return description;
    }


    public String getParameterInfo(){
        StringBuilder sb = new StringBuilder();
        sb.append("loading parameter : ").append(parameterName);
        // For the parameter named by SMS_EVENT_TELEGRAM_TOKEN only the name goes into the text,
        // never its value.
        if (!ServerConfigDefine.SMS_EVENT_TELEGRAM_TOKEN.equals(parameterName)) {
            sb.append("=").append(value);
        }
        return sb.toString() ;
    }

    @Override
    public String toString() {
        return "ServerConfigItem{" +
                "groupName='" + groupName + '\'' +
                ", parameterName='" + parameterName + '\'' +
                ", type='" + type + '\'' +
                ", isArray=" + isArray +
                ", values='" + value + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", modifyValue='" + modifyValue + '\'' +
                ", isImmediate=" + isImmediate +
                ", isModified=" + isModified +
                ", isDeprecated=" + isDeprecated +
                ", valueDefine='" + valueDefine + '\'' +
                ", description='" + description + '\'' +
                ", intValue=" + intValue +
                ", isBoolean=" + isBoolean +
                '}';
    }

    /**
     * The copy gets its own map holding the same element objects, so adding or removing elements
     * on one item leaves the other's map unchanged, but changes made inside an element show in
     * both.
     */
    public ServerConfigItem toNewItem(){
        ServerConfigItem serverConfigItem = new ServerConfigItem(groupName, parameterName, type, isArray, value, defaultValue, isImmediate, isModified, isDeprecated,valueDefine,description) ;
        serverConfigItem.mItemList.putAll(this.mItemList);
        return serverConfigItem ;
    }

    /**
     * Same fields as toNewItem but with an empty element map; the write path uses it as the
     * template for one array element.
     */
    public ServerConfigItem toNewEmtpy(){
        return new ServerConfigItem(groupName, parameterName, type, isArray, value, defaultValue, isImmediate, isModified, isDeprecated,valueDefine,description) ;
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text, and value is not touched
     * here.
     */
    public void setIntValue(String intValue) {
        this.intValue = Integer.valueOf(intValue);

    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; null or other text gives
     * false, and value is left as it was.
     */
    public void setBoolean(String aBoolean) {
        this.isBoolean = Boolean.valueOf(aBoolean);
    }
}
