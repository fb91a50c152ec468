/*
 * Sorts a user-agent string into a coarse browser family by substring tests and reads an Internet
 * Explorer version from its Trident or MSIE token.
 */
package com.quavilix.common.util;

import org.apache.log4j.Logger;

public class HttpUtil {

	static Logger logger = Logger.getLogger(HttpUtil.class);

	public static String getBrowerName(String ua) {
		if (StringUtil.isEmpty(ua)) {
			return "Other";
		}

		// Tests run in order and the first match wins, so mobile tokens beat desktop ones, and an
		// agent containing "Mac" is reported as Safari before the Chrome test runs.
		if (ua.indexOf("AppleWebKit") > -1 && ua.indexOf("Mobile") > -1) {
			return "Mobile";
		}
		if (ua.indexOf("Android") > -1 || ua.indexOf("webOS") > -1 || ua.indexOf("BlackBerry") > -1 || ua.indexOf("Opera Mini") > -1 || ua.indexOf("Opera Mobi") > -1 || ua.indexOf("IEMobile") > -1) {
			return "Mobile";
		}

		if (ua.indexOf("Apple Computer") > -1 || ua.indexOf("Mac") > -1) {
			return "Safari";
		}

		if (ua.indexOf("Chrome") > -1) {
			return "Chrome";
		}

		if (ua.indexOf("MSIE") > -1) {
			return "IE";
		}

		if (ua.indexOf("Trident") > -1) {
			return "IE";
		}

		if (ua.indexOf("Firefox") > -1) {
			return "FireFox";
		}

		if (ua.indexOf("Opera") > -1) {
			return "Opera";
		}

		return "Other";
	}

	public static int getIeVersion(final String ua) {

		// A null agent throws at indexOf, is logged as a warning and falls through to -1, as does
		// any agent without these four tokens.
		try {
			if (ua.indexOf("Trident/7") > -1) {
				return 11;
			}

			if (ua.indexOf("Trident/6") > -1) {
				return 10;
			}

			if (ua.indexOf("MSIE 11") > -1) {
				return 11;
			}

			if (ua.indexOf("MSIE 10") > -1) {
				return 10;
			}
		} catch (Exception e) {
			logger.warn(e);
		}
		return -1;

	}
}
