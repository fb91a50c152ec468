/*
 * Reads the server's release-note XML to report the newest version and its commit date, and turns
 * dotted version strings into floats so versions can be compared as numbers. getVersionFullString
 * also sets the shared static fileName. The two float converters use no shared state.
 */
package com.quavilix.util;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionUtil {

	/**
	 * Built once, when the class loads, from Config.homeDir.
	 */
	public static String dir = Config.homeDir + File.separator + "webapps"
			+ File.separator + "ROOT" + File.separator + "common"+ File.separator + "releaseNote";
	public static String fileName = "";

	//현재 버전(최신) 및 릴리즈 날짜 가져오기
	public static String getVersionFullString() {
		String version = "";
		String releaseDate = "";
		// Returned as the empty string if parsing throws, because each catch block only prints the
		// stack trace.
		String versionFullString = "";
		fileName = dir + File.separator + "releaseNoteSecuLogicServer.xml";

		try {
			File file = new File(fileName);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);
			doc.getDocumentElement().normalize();

			NodeList headNodeList = doc.getElementsByTagName("row");

			// The last <row> in document order is taken as the current release.
			int lastNodeNum = headNodeList.getLength() - 1;
			Node headNode = headNodeList.item(lastNodeNum);

			if (headNode.getNodeType() == Node.ELEMENT_NODE) {
				Element headLineElement = (Element) headNode;

				NodeList nameElement1 = headLineElement.getElementsByTagName("version");
				Element versionItem = (Element) nameElement1.item(0);
				NodeList subElement1 = versionItem.getChildNodes();
				// The value is the first child node (the text) of the first <version> element
				// inside that row.
				version = subElement1.item(0).getNodeValue();

				NodeList nameElement2 = headLineElement.getElementsByTagName("commitDate");
				Element commitDateItem = (Element) nameElement2.item(0);
				NodeList subElement2 = commitDateItem.getChildNodes();
				releaseDate = subElement2.item(0).getNodeValue();

				// For example, version "3.2" and a commitDate value are joined as "3.2,<date>".
				versionFullString = version + "," + releaseDate;
			} else {
				versionFullString = "N/A,N/A";
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionFullString;
	}

	//실수형태 버전 가져오기
	public static float getFloatVersion(String stringVersion) {
		String majorStr = "";
		String minorStr = "";

		String[] strArr = stringVersion.split("\\.");
		for (int i = 0; i < strArr.length; i++) {
			if (i == 0) {
				majorStr = strArr[i];
			} else {
				// Single-digit parts are padded to two digits, so "1.2" becomes 1.02 and sorts
				// below "1.10" (1.10). "1.2.15" gives major "1" and minor "0215", so 1.0215.
				if (strArr[i].length() == 1) {
					minorStr += "0";
				}
				minorStr += strArr[i];
			}
		}
		float floatVersion = Float.parseFloat(majorStr + "." + minorStr);

		return floatVersion;
	}

	//버전 설정하기
	public static float makeVersion(String versionStr) {

		int pointPositionOne = versionStr.indexOf(".");

		// A string with no dot yields 0.
		if (pointPositionOne == -1 ) return 0;
		else {
			String [] verArr = versionStr.split("\\.");
			int index = 0;
			StringBuffer convertFloat = new StringBuffer();

			for (String value : verArr) {
				if (index == 0) {
					// Only the digits of the first part are kept, followed by the decimal point.
					convertFloat.append(StringUtil.getNumber(value)).append(".");
				} else {
					// Each later part is parsed to an int and replaced by
					// StringUtil.getNumberSuffix's text, which is appended after the point.
					convertFloat.append(StringUtil.getNumberSuffix(Integer.parseInt(StringUtil.getNumber(value))));
				}
				index = index + 1;
			}

			return Float.parseFloat(convertFloat.toString());
		}

	}

}
