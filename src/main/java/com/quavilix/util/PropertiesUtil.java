/*
 * Reads typed settings from a Properties object or from system properties, falling back to a given
 * default, and logs them. Before MainServer.started is set, each value read is logged as
 * "Loading". After it is set, a value is logged as "Changed" only when it differs from the
 * default, which is then shown as the old value. The methods are independent static helpers that
 * share only the logger. They differ in how they treat missing, blank or unparseable values.
 */
package com.quavilix.util;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.MainServer;
import com.quavilix.seculogic.log.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PropertiesUtil {
	static Logger logger = Logger.getLogger(PropertiesUtil.class);  
	
	/**
	 * Returns the default only when the property is unset; an empty string is returned as is.
	 */
	public static String getSystemProperties(String inQuery, String InDefault) {
		String result = System.getProperty(inQuery);
		if (result != null) return result;
		return InDefault;
	}
	
	/**
	 * True only for "true" in any case. Throws NullPointerException when the property is unset and
	 * the default is null.
	 */
	public static boolean getSystemPropertiesBoolean(String inQuery, String InDefault) {
		String result = getSystemProperties(inQuery, InDefault);
		if(result == null) result = InDefault;
		if(result.toLowerCase().equals("true")) return true;
		else return false;
	}
	
	/**
	 * Falls back to the default whenever StringUtil.isEmpty accepts the stored value. Example:
	 * with the key absent and the default "8080", it returns "8080", and after startup logs
	 * nothing.
	 */
	public static String getConfigString(String productName, Properties config, String sKey, String sDefaultVal)
	{
		String sValue = config.getProperty(sKey);
		
		if(StringUtil.isEmpty( sValue )) sValue = sDefaultVal;
		
		if(MainServer.started) {
			if(!sValue.equals(sDefaultVal) ) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + sValue + " [ Old Value = " + sDefaultVal + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + sValue);
		}

		return sValue;
	}
	
	/**
	 * The value is trimmed, so " 12 " gives 12. A NumberFormatException is caught, logged as a
	 * warning and replaced by the default.
	 */
	public static int getConfigInteger(String productName, Properties config, String sKey, int iDefaultVal)
	{
		String sValue = config.getProperty(sKey);
		int iValue = 0;
		
		try {
			if( sValue == null )
			{
				iValue = iDefaultVal;
			}
			else
			{
				iValue = Integer.parseInt(sValue.trim());
			}
			
			if(MainServer.started) {
				if(iValue != iDefaultVal) {
					logger.info("[" + productName + "] Changed Config : " + sKey + "=" + iValue + " [ Old Value = " + iDefaultVal + " ]");
				}
			} else {
				logger.info("[" + productName + "] Loading Config : " + sKey + "=" + iValue);
			}	
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return iDefaultVal;
		}
		
		return iValue;
	}
	
	/**
	 * Unlike the int variant, there is no catch here, so a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public static long getConfigLong(String productName, Properties config, String sKey, long lDefaultVal)
	{
		String sValue = config.getProperty(sKey); 
		long lValue = 0;
		
		if( sValue == null )
		{
			lValue = lDefaultVal;
		}
		else
		{
			lValue = Long.parseLong(sValue.trim());
		}

		if(MainServer.started) {
			if(lValue != lDefaultVal) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + lValue + " [ Old Value = " + lDefaultVal + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + lValue);
		}		
		
		return lValue;
	}
	
	/**
	 * Reads a JVM system property instead of a Properties object, and a parse failure propagates
	 * to the caller.
	 */
	public static int getConfigInteger(String productName, String sKey, int iDefaultVal)
	{
		String sValue = System.getProperty(sKey); 
		int iValue = 0;
		
		if( sValue == null )
		{
			iValue = iDefaultVal;
		}
		else
		{
			iValue = Integer.parseInt(sValue.trim());
		}		
		
		if(MainServer.started) {
			if(iValue != iDefaultVal) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + iValue + " [ Old Value = " + iDefaultVal + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + iValue);
		}
		
		return iValue;
	}
	
	public static int getConfigValue(String productName, Properties config, String sKey, int iDefaultVal)
	{
		// Because getProperty has a fallback here, sValue is never null. A present but non-numeric
		// value leaves iValue at 0 rather than the default.
		String sValue = config.getProperty(sKey, Integer.toString(iDefaultVal)).trim();
		int iValue = 0;
		
		if( sValue == null )
		{
			return iDefaultVal;
		}
		
		try {
			iValue = Integer.parseInt(sValue);
		} catch (Exception e) {
		}
		
		if(MainServer.started) {
			if(iValue != iDefaultVal) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + iValue + " [ Old Value = " + iDefaultVal + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + iValue);
		}
		
		return iValue;
	}	
	
	public static boolean getConfigBoolean(String productName, Properties inConfig, String sKey, boolean bDefault)
	{
		// A missing key yields the default. Boolean.parseBoolean returns true only for "true" in
		// any case, so any other text gives false.
		String sValue = inConfig.getProperty(sKey, String.valueOf(bDefault)).trim();
		if( sValue == null )
		{
			return bDefault;
		}	
		boolean bValue = Boolean.parseBoolean(sValue.toLowerCase()); 
		
		if(MainServer.started) {
			if(bValue != bDefault) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + bValue + " [ Old Value = " + bDefault + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + bValue);
		}
		
		return bValue;
	}
	
	/**
	 * Returns the default only for null input; any other non-"true" text gives false.
	 */
	public static boolean getConfigBoolean(String inConfig, boolean bDefault)
	{
		String sValue = inConfig;
		
		if( sValue == null )
		{
			return bDefault;
		}	
		boolean bValue = Boolean.parseBoolean(sValue.toLowerCase());
		return bValue;
	}
	
	
	
	/**
	 * Returns null, not an empty list, when the key is missing. StringTokenizer drops empty
	 * tokens, so "a, b,,c" split on "," gives [a, b, c]. The list is logged at debug level whether
	 * or not the server has started.
	 */
	public static ArrayList<String> getConfigToArrayList(String productName, Properties inConfig, String sKey, String sDelemeter)
	{
		String sValue = inConfig.getProperty(sKey);
		if(sValue == null) {
			return null;
		}
		
		ArrayList<String> alValue = new ArrayList<String>();
		if( sValue != null )
		{
			StringTokenizer st = new StringTokenizer(sValue,sDelemeter);
			while(st.hasMoreTokens()) {
				alValue.add(st.nextToken().trim());
			}
		}

		logger.debug( "[" + productName + "] Loading Config : " + sKey + "=" + alValue);
		
		return alValue;
	}	
	
	/**
	 * Builds a map whose keys equal their values, which makes it a set of tokens. A missing key
	 * with a null default gives an empty map.
	 */
	public static HashMap<String, String> getConfigToHashMap(String productName, Properties inConfig, String sKey, String sDelemeter, String defaultValue)
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		String sValue = inConfig.getProperty(sKey);
		String tmpStr = null;
		
		if(sValue == null) {
			sValue = defaultValue;
		}
		
		if(sValue == null) {
			sValue = "";
		}
		
		if( sValue != null )
		{
			StringTokenizer st = new StringTokenizer(sValue,sDelemeter);
			while(st.hasMoreTokens()) {
				tmpStr = st.nextToken().trim();
				hm.put(tmpStr, tmpStr);
			}
		}
		
		if(MainServer.started) {
			if(!sValue.equals(defaultValue)) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + sValue + " [ Old Value = " + defaultValue + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + sValue);
		}		
		
		return hm;
	}	

	
	/**
	 * A missing key yields Level.OFF, not defaultValue; defaultValue serves only as the old value
	 * in the change log. Changes are detected by comparing levelInt.
	 */
	public static com.quavilix.seculogic.log.Level getConfigLogLevel(String productName, Properties inConfig, String sKey, Level defaultValue)
	{
		String sLoglevel = inConfig.getProperty(sKey);
		Level oldValue = defaultValue;
		Level logLevel = defaultValue;

		if(sLoglevel != null) {
			logLevel = Level.toLevel(sLoglevel.toUpperCase(), Level.OFF);
		} else {
			logLevel = Level.OFF;
		}
		
		if(MainServer.started) {
			if(oldValue.levelInt != logLevel.levelInt) {
				logger.info("[" + productName + "] Changed Config : " + sKey + "=" + logLevel.toString() + " [ Old Value = " + oldValue.toString() + " ]");
			}
		} else {
			logger.info("[" + productName + "] Loading Config : " + sKey + "=" + logLevel.toString());
		}		
		
		return logLevel;
	}	

}
