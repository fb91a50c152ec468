/*
 * Builds a product label from a comma-separated version string that is read once at class load:
 * the first field is the version and the second field follows it in the label. The string must
 * contain a comma, or class initialisation fails when it reads index 1.
 */
package com.quavilix.seculogic.define.version;

import com.quavilix.util.VersionUtil;

public class SecuLogicVersion {

    public static String productDesc = "Quavilix for SecuLogic";
    public static String versionFullString = VersionUtil.getVersionFullString();

    public static String ProductVersion = versionFullString.split(",")[0];
    public static String releaseDate = versionFullString.split(",")[1];

    public static String getFullVersion(){ return productDesc + "( Ver "+ProductVersion+" "+releaseDate +")" ;}



}
