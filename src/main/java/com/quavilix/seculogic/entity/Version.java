/*
 * Supplies product identity strings and build details read from v.properties on the classpath. The
 * descriptive fields start as literals, except buildInfo, which getBuildInfo fills once when the
 * class loads. Every other getter reloads the file on each call. An IOException while loading
 * yields an empty string rather than an error.
 */
package com.quavilix.seculogic.entity;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.google.common.base.Strings;
import com.ibatis.common.resources.Resources;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Version
{
	public static String productDesc = "SecuLogic";
	public static String productVer = "2.0";
	public static String releaseDate = "20190817";
	public static String buildInfo = getBuildInfo();
	private static String buildTime;

	/**
	 * Produces the shape SecuLogic( Ver 2.0 <releaseDate> ( Build <buildInfo>)), where buildInfo
	 * itself begins with a space.
	 */
	public static String getFullVersion()
	{
		return productDesc + "( Ver " + productVer
				+ " " + releaseDate
				+ " ( Build " + buildInfo + "))";
	}

	/**
	 * Builds a suffix from Revision and ReleaseType. Revision abc12 with Beta gives _ABC12_B, with
	 * Stable gives _ABC12_, and any other type is appended unchanged. An empty or missing Revision
	 * returns an empty string whatever the type.
	 */
	public static String getProductVer()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }
			String Revision = Strings.nullToEmpty(prop.getProperty("Revision"));
			String releaseType = Strings.nullToEmpty(prop.getProperty("ReleaseType"));

			if (Objects.equals(releaseType, "Beta"))
				releaseType = "B";
			else if (Objects.equals(releaseType, "Stable"))
				releaseType = "";

			if(StringUtil.isEmpty(Revision))
				return "";

			return "_" + Revision.toUpperCase() + "_" + releaseType;
		}
		catch(IOException e)
		{ return ""; }
	}

	public static String getBuildInfo()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }

			String Revision = Strings.nullToEmpty(prop.getProperty("Revision"));
			String ReleaseType = Strings.nullToEmpty(prop.getProperty("ReleaseType"));
			String BuildTime = Strings.nullToEmpty(prop.getProperty("BuildTime"));

			// Strings.nullToEmpty means none of these values is null, so all three segments are
			// appended even when a key is missing, which leaves empty parentheses.
			StringBuffer sb = new StringBuffer();

			if (ReleaseType != null)
				sb.append(" Release State (").append(ReleaseType).append(")");
			if (BuildTime != null)
				sb.append(", Build Time (").append(TimeUtil.convertDateTime(BuildTime, "yyyyMMdd_HHmm", "yyyy-MM-dd HH:mm")).append(")");
			if (Revision != null)
				sb.append(", Revision (").append(Revision).append(")");

			return sb.toString();
		}
		catch(IOException e)
		{ return ""; }
	}

	public static String getBuildNumber()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }
			// Joins ReleaseType and Revision as Beta(abc12). Missing keys leave empty parts, down
			// to just ().
			return Stream.of(Strings.nullToEmpty(prop.getProperty("ReleaseType"))
					, "("
					, Strings.nullToEmpty(prop.getProperty("Revision"))
					, ")").collect(Collectors.joining());
		}
		catch(IOException e)
		{ return ""; }
	}

	public static String getBuildNumberPre()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }
			return  Strings.nullToEmpty(prop.getProperty("Revision"));
		}
		catch(IOException e)
		{ return ""; }
	}



	public static String getBuildTime()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }

			// Unlike the other getters, this checks directly for a missing key. It then reformats
			// yyyyMMdd_HHmm into yyyy-MM-dd HH:mm through TimeUtil.
			String BuildTime = prop.getProperty("BuildTime");

			if(BuildTime == null)
				return "";

			return TimeUtil.convertDateTime(BuildTime, "yyyyMMdd_HHmm", "yyyy-MM-dd HH:mm");
		}
		catch(IOException e)
		{ return ""; }
	}

	public static String getBuildType()
	{
		try
		{
			Properties prop = new Properties();
			try (Reader reader = Resources.getResourceAsReader("v.properties"))
			{ prop.load(reader); }
			return Strings.nullToEmpty(prop.getProperty("ReleaseType"));
		}
		catch(IOException e)
		{ return ""; }
	}
}
