/*
 * Holds one user's profile: identity, password, department, contact details, admin flag and
 * display preferences such as skin, locale and chart axis scale. Nine of the string fields have a
 * pair of setters. The one-argument form stores the value as given, while the overload with a
 * decode flag first URL-decodes it as UTF-8. Several text getters never return null and substitute
 * a single space, or an empty string for the department. toString masks the password and leaves
 * out phone, mobile, email, chat id and skin.
 */
package com.quavilix.seculogic.entity;

import java.util.Objects;

public class User
{
	/**
	 * Shows the password as **** when one is set and as null when not, so the password itself
	 * never appears in the output.
	 */
	@Override
	public String toString() {
		return "User{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", locale='" + locale + '\'' +
				", userDesc='" + userDesc + '\'' +
				", title='" + title + '\'' +
				", deptName='" + deptName + '\'' +
				", password='" + (password == null ? null : "****") + '\'' +
				'}';
	}

	private String id;
	public String name;
	private String password;
	private String deptName;
	private String phoneNumber;
	private String mobileNumber;
	private String email;
	private String telegramChatId;

	private boolean admin = false;

	private String skin = "black";

	private String locale = "en";

	private int xAxisScale = 5;

	private String userDesc;

	private String title;

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAdmin(boolean admin)
	{
		this.admin = admin;
	}

	/**
	 * Unlike the other text getters, which fall back to a single space, a null department comes
	 * back as an empty string.
	 */
	public String getDeptName()
	{
		if(deptName == null)
			return "";
		
		return deptName;
	}

	public void setDeptName(String deptName)
	{
		setDeptName(deptName, false);
	}

	/**
	 * With decode true, a value such as Sales%20Team is stored as Sales Team, and URLDecoder also
	 * turns + into a space. A malformed escape like %zz makes the decoder throw, and the catch
	 * stores the raw string instead. A null value skips decoding and is stored as null. The other
	 * decoding setters below follow this same pattern.
	 */
	public void setDeptName(String deptName, boolean decode)
	{
		if(decode && deptName != null)
			try
			{
				this.deptName = java.net.URLDecoder.decode(deptName, "utf-8");
			}catch(Exception e){this.deptName = deptName;}
		else
			this.deptName = deptName;
	}

	public void setTelegramChatId(String telegramChatId) {
		this.telegramChatId = telegramChatId;
	}

	public String getTelegramChatId() {
		return telegramChatId;
	}

	public String getEmail()
	{
		if(email == null)
			return " ";

		return email;
	}

	public void setEmail(String email)
	{
		setEmail(email, false);
	}

	public void setEmail(String email, boolean decode)
	{
		if(decode && email != null)
			try
			{
				this.email = java.net.URLDecoder.decode(email, "utf-8");
			}catch(Exception e){this.email = email;}
		else
			this.email = email;
	}

	/**
	 * Requires a non-null locale, since equals is called on the field. The match is exact, so
	 * en_US gives false.
	 */
	public boolean isEnglish()
	{
		return this.locale.equals("en");
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getLocale()
	{
		return locale;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		setId(id, false);
	}

	public void setId(String id, boolean decode)
	{
		if(decode && id != null)
			try
			{
				this.id = java.net.URLDecoder.decode(id, "utf-8");
			}catch(Exception e){this.id = id;}
		else
			this.id = id;
	}

	public String getMobileNumber()
	{
		if(mobileNumber == null)
			return " ";

		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber)
	{
		setMobileNumber(mobileNumber, false);
	}

	public void setMobileNumber(String mobileNumber, boolean decode)
	{
		if(decode && mobileNumber != null)
			try
			{
				this.mobileNumber = java.net.URLDecoder.decode(mobileNumber, "utf-8");
			}catch(Exception e){this.mobileNumber = mobileNumber;}
		else
			this.mobileNumber = mobileNumber;
	}

	public String getName()
	{
		if(name == null)
			return " ";

		return name;
	}

	public void setName(String name)
	{
		setName(name, false);
	}

	public void setName(String name, boolean decode)
	{
		if(decode && name != null)
			try
			{
				this.name = java.net.URLDecoder.decode(name, "utf-8");
			}catch(Exception e){this.name = name;}
		else
			this.name = name;
	}

	/**
	 * Returns the stored value unmasked and possibly null, unlike the masked form in toString.
	 */
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		setPassword(password, false);
	}

	public void setPassword(String password, boolean decode)
	{
		if(decode && password != null)
			try
			{
				this.password = java.net.URLDecoder.decode(password, "utf-8");
			}catch(Exception e){this.password = password;}
		else
			this.password = password;
	}

	public String getPhoneNumber()
	{
		if(phoneNumber == null)
			return " ";

		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		setPhoneNumber(phoneNumber, false);
	}

	public void setPhoneNumber(String phoneNumber, boolean decode)
	{
		if(decode && phoneNumber != null)
			try
			{
				this.phoneNumber = java.net.URLDecoder.decode(phoneNumber, "utf-8");
			}catch(Exception e){this.phoneNumber = phoneNumber;}
		else
			this.phoneNumber = phoneNumber;
	}

	public String getUserDesc()
	{
		if(userDesc == null)
			return " ";

		return userDesc;
	}

	public void setUserDesc(String userDesc)
	{
		setUserDesc(userDesc, false);
	}

	public void setUserDesc(String userDesc, boolean decode)
	{
		if(decode && userDesc != null)
			try
			{
				this.userDesc = java.net.URLDecoder.decode(userDesc, "utf-8");
			}catch(Exception e){this.userDesc = userDesc;}
		else
			this.userDesc = userDesc;
	}

	public String getTitle()
	{
		if(title == null)
			return " ";

		return title;
	}

	public void setTitle(String title)
	{
		setTitle(title, false);
	}

	public void setTitle(String title, boolean decode)
	{
		if(decode && title != null)
			try
			{
				this.title = java.net.URLDecoder.decode(title, "utf-8");
			}catch(Exception e){this.title = title;}
		else
			this.title = title;
	}

	public int getXAxisScale()
	{
		return xAxisScale;
	}

	/**
	 * Stores any int without a range check; the field starts at 5.
	 */
	public void setXAxisScale(int axisScale)
	{
		this.xAxisScale = axisScale;
	}

	public String getSkin() {
		return skin;
	}

	/**
	 * Objects.equals makes a null skin return false instead of throwing.
	 */
	public boolean isSkinBlack() {
		return Objects.equals(skin,"black");
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}
}
