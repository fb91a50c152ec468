/*
 * Handles configuration and personal-settings requests for a logged-in session, choosing a handler
 * by protocol name and writing the reply to the response writer. setRequestValue must run first,
 * because it caches the request, response, writer, web-app root path and session user that every
 * handler reads. process lets callers without a session user reach only the numeric
 * server-parameter lookup. Menu tree and tab layouts are stored per user id under the web root
 * through MenuDAO and Config, grids are built as DallelorGridXML, and process closes the writer
 * when the handler returns.
 */
package com.quavilix.seculogic.service;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.Util;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.dao.AuthorityDAO;
import com.quavilix.seculogic.db.dao.I18nDAO;
import com.quavilix.seculogic.db.dao.MenuDAO;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.log.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigProcessor extends Processor {
	/**
	 * Filled with the web application's real filesystem root by setRequestValue; the menu and tab
	 * file paths are resolved under it.
	 */
	String defaultPath = null;

	/**
	 * Shared by the menu and tab handlers as the owner of the stored layout; it keeps "default"
	 * unless a handler replaces it with a session or requested id.
	 */
	String userId = "default";

	/**
	 * "Unknown" marks that no patch-set result is held, which getServerPatchResult checks before
	 * sending it.
	 */
	private static String patchSetMsg = "Unknown";

	static Logger logger = Logger.getLogger(ConfigProcessor.class);

	/**
	 * Must be called before process: it caches the writer once so every handler prints to the same
	 * stream, and reads the logged-in account from the "sessionAccount" session attribute, which
	 * is null for anonymous callers.
	 */
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam)
			throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = response.getWriter();
		this.defaultPath = request.getRealPath("");

		user = (User) request.getSession().getAttribute("sessionAccount");
	}

	public void process() throws Exception {

		// Without a session user only getServerParameter is served; any other protocol returns
		// with nothing written. getServerParameter closes the writer itself, since this early
		// return skips the finally below.
		if(user == null) {
			if("getServerParameter".equals(protocolName)) {
				String cmd = request.getParameter("cmd");
				getServerParameter(cmd);
			}
			return;
		}
		// Past this point user is non-null, so the handlers below can call its methods without a
		// null check.
		try {
			if ("getUserList".equals(protocolName)) {
				getUserList();
			} else if ("getLicenseList".equals(protocolName)) {
				getLicenseList();
			} else if ("getMenuTreeXML".equals(protocolName)) {
				getMenuTreeXML();
			}else if ("saveMenuTreeXML".equals(protocolName)) {
				saveMenuTreeXML();
			} else if("saveMenuSelectedTabItems".equals(protocolName)) {
				saveMenuSelectedTabItems();
			} else if("loadMenuSelectedTabItems".equals(protocolName)) {
				loadMenuSelectedTabItems();
			} else if("getDashBoardDomainList".equals(protocolName)) {
				getDashBoardDomainList();
			} else if ("editDashBoardDomain".equals(protocolName)) {
				editDashBoardDomain();
			} else if ("saveConnectAuthority".equals(protocolName)) { 	
				saveConnectAuthority();
			} else if ("getConnectAuthorityList".equals(protocolName)) { 
				getConnectAuthorityList();
			} else if ("setEventSmsNoneSendList".equals(protocolName)) { 
				setEventSmsNoneSendList();
			} else if ("saveLicense".equals(protocolName)) { 
				saveLicense();
			} else if ("getServerPatchResult".equals(protocolName)) { 
				getServerPatchResult();
			} else if ("getServerParameter".equals(protocolName)) {
				String cmd = request.getParameter("cmd");
				getServerParameter(cmd);
			} else if ("getI18nList".equals(protocolName)) {
				// A missing typeFilter parameter throws NullPointerException here; the catch below
				// logs it and the reply stays empty.
				getI18nList(request.getParameter("typeFilter").toLowerCase());
			}
		} catch (Exception e) {
			logger.error("Exeption", e);
		} finally {
			this.writer.close();
		}
	}

	private void getI18nList(String typeFilter) {
			try {
				DallelorGridXML dallelorGrid = I18nDAO.selectToDallelorGrid(typeFilter);
				writer.print(dallelorGrid.toString());
				writer.flush();
			} catch (Exception e) {
				logger.error(e, e);
			}
	}

	private void editDashBoardDomain() {
	}

	private void getDashBoardDomainList() {
	}

	/**
	 * Replies "1" for cmd 12 or 13 and "0" for any other number; empty or non-numeric input is
	 * answered with "0" before parsing, so Integer.parseInt never sees text.
	 */
	private void getServerParameter(String cmdStr) {
		int result = 0;
		response.setContentType("text/plain;charset=utf-8");
		if(StringUtil.isEmpty(cmdStr) || ! StringUtil.isNumber(cmdStr)) {
			writer.print(Integer.toString(result));
			writer.close();
			writer.flush();
			return;
		}
		
		int cmd = Integer.parseInt(cmdStr);
		switch(cmd) {
			case 12:
				result = 1;
				break; 
			case 13:
				result = 1;
				break;
		}
		writer.print(Integer.toString(result));
		writer.close();
		writer.flush();
	}
	private void getServerPatchResult() {
		// A held message is sent as-is; otherwise a fixed one-line notice followed by a comma and
		// newline is sent, both with the same spreadsheet content type.
		if(!patchSetMsg.equals("Unknown")) {
			response.setContentType("application/vnd.ms-excel;charset=euc-kr");
			writer.write(patchSetMsg);
		}
		else {
			response.setContentType("application/vnd.ms-excel;charset=euc-kr");
			StringBuffer patchNotMsg = new StringBuffer();
			patchNotMsg.append("There is no history of running the patch set").append(",").append("\n");
			writer.write(patchNotMsg.toString());

		}
	}

	/**
	 * Writes the raw "tabIds" parameter as the whole content of the current user's tab file, then
	 * answers with a message in English or Korean depending on the user's language.
	 */
	private void saveMenuSelectedTabItems() {
		if (user != null) {
			if (user.getId() != null) {
				userId = user.getId();
			}
		}

		String tabIds = request.getParameter("tabIds");

		String customMenuItemFileName = Config.getMenuTabItemFileName(this.defaultPath, userId);

		FileOutputStream fileOut = null;
		PrintStream printStream = null;
		try {
			File file = new File(customMenuItemFileName);
			// createNewFile makes sure the file exists; opening the stream with append false then
			// truncates any earlier layout.
			file.createNewFile();
			fileOut = new FileOutputStream(customMenuItemFileName, false);
			printStream = new PrintStream(fileOut);
			Console.info(customMenuItemFileName);
			printStream.print(tabIds);

			printStream.flush();

			if (user != null) {
				String msg = user.isEnglish() ? "Current tab configuration has been saved" : "현재 Tab 설정이 저장 되었습니다.";
				writer.print(msg);
			}
		} catch (Exception e) {
			// The failure reply keeps the exception message in brackets, for example "...
			// [Permission denied]".
			String msg = user.isEnglish() ? "Saving a current tab configuration has been failed" : "현재 Tab 설정이 저장이 실패 하였습니다.";
			writer.print(msg + " [" + e.getMessage() + "]");
		} finally {
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException ex) {
				}
			if (printStream != null)
				try {
					printStream.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Sends back only the first line of the user's tab file, the single line
	 * saveMenuSelectedTabItems writes. A missing or unreadable file yields an empty reply; an
	 * empty file makes readLine return null, which PrintWriter prints as "null".
	 */
	private void loadMenuSelectedTabItems() {
		FileInputStream fileIn = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;

		User user = (User) request.getSession().getAttribute("sessionAccount");

		if (user != null) {
			if (user.getId() != null) {
				userId = user.getId();
			}
		}

		String customMenuItemFileName = Config.getMenuTabItemFileName(this.defaultPath, userId);
		try {
			fileIn = new FileInputStream(customMenuItemFileName);
			inputReader = new InputStreamReader(fileIn);
			reader = new BufferedReader(inputReader);
			String value = reader.readLine();
			writer.print(value);
		} catch (Exception e) {
			writer.print("");
		} finally {
			if (fileIn != null)
				try {
					fileIn.close();
				} catch (Exception e) {
				}
			if (inputReader != null)
				try {
					inputReader.close();
				} catch (Exception e) {
				}
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Stores a menu tree for one product: the "xml" parameter is URL-decoded as UTF-8 and then
	 * passed through Util.replace with "&" and "&amp;", so "a&b" is stored as "a&amp;b". Replies
	 * "Success" or "Fail".
	 */
	private void saveMenuTreeXML() {
		response.setContentType("text/plain;charset=euc-kr");
		try {

			request.setCharacterEncoding("utf-8");
			String product = request.getParameter("product").toLowerCase();
			String xml = URLDecoder.decode(request.getParameter("xml"), "utf-8");
			xml = Util.replace(xml, "&", "&amp;");
			String requestedId = request.getParameter("id");
			// Only an admin may save for another account through the "id" parameter; anyone else
			// always saves their own menu.
			this.userId = (user.isAdmin() && requestedId != null) ? requestedId : user.getId();
			boolean result = MenuDAO.updateMenu(this.userId, this.defaultPath, product, this.userId, xml);
			if (result)
				writer.print("Success");
			else
				writer.print("Fail");
		} catch (Exception e) {
			logger.error(e, e);
			writer.print("Fail");
		}

	}

	/**
	 * Returns the menu tree XML for a product, for the "id" parameter or else the session user;
	 * with neither, nothing is written.
	 */
	private void getMenuTreeXML() {
		response.setContentType("text/xml;charset=euc-kr");

		String product = request.getParameter("product");
		String reset = request.getParameter("reset");
		String defaultUserId = null;
		this.userId = request.getParameter("id");
		String result = "";
		if (this.userId == null) {
			if (user != null && user.getId() != null)
				this.userId = user.getId();
			else
				return;
		}
		try {
			boolean isAdmin = user.isAdmin();
			// Admins and other users fall back to different default layouts, passed to MenuDAO as
			// defaultUserId.
			if (isAdmin)
				defaultUserId = "adminDefault";
			else
				defaultUserId = "userDefault";
			// Any "reset" value, even an empty one, switches the lookup to the default layout
			// instead of the user's own.
			if (reset != null)
				this.userId = defaultUserId;

			result = MenuDAO.getMenu(this.userId, this.defaultPath, product.toLowerCase(), this.userId, defaultUserId);

			writer.println(result);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Builds a grid with one row per configured user, row ids counting from 1, and ten cells from
	 * id to description.
	 */
	private void getUserList() {
		try {
			ArrayList<User> alList = Config.users.getUserList();
			DallelorGridXML dallelor = new DallelorGridXML();
			int index = 1;
			for (User user : alList) {
				GridRowXML gridRow = new GridRowXML();
				gridRow.setId(index);
				gridRow.addCell(user.getId());
				gridRow.addCell(user.getName());
				gridRow.addCell(user.getDeptName());
				gridRow.addCell(user.isAdmin() ? "Yes" : "No");
				gridRow.addCell(user.getPhoneNumber());
				gridRow.addCell(user.getMobileNumber());
				gridRow.addCell(user.getTelegramChatId());
				gridRow.addCell(user.getEmail());
				// "&" is escaped first so the entities added after it are not escaped again:
				// "<a&b>" becomes "&lt;a&amp;b&gt;".
				gridRow.addCell(user.getTitle().replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;"));
				gridRow.addCell(user.getUserDesc().replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;"));
				index++;
				dallelor.addRow(gridRow);
			}
			response.setContentType("text/xml;charset=utf-8");
			writer.print(dallelor.toString());
			writer.flush();

		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Saves the posted authority list tagged with the caller's IP, then reloads Config so the new
	 * list takes effect before the DAO's result text is returned.
	 */
	private void saveConnectAuthority() {
		try {
			String msg = request.getParameter("msg");
			String userIp = request.getRemoteAddr();
			String result = AuthorityDAO.saveConnectAuthorityList(userIp, msg);
			Config.loadConnectAuthority();
			writer.print(result);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void saveLicense() {
		try {
			String ret = null;
			String product = request.getParameter("product");
			String licenseKey = request.getParameter("licenseKey");
			String licenseLiteKey = request.getParameter("licenseLiteKey");
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Sends the XML that AuthorityDAO assembles as-is, under a UTF-8 XML content type.
	 */
	private void getConnectAuthorityList() {
		response.setContentType("text/xml;charset=utf-8");
		try {
			StringBuffer sb = AuthorityDAO.getAuthorityList();
			writer.print(sb.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void getLicenseList() {

		try {
			String product = request.getParameter("product");
			if (product == null)
				return;

			DallelorGridXML dallelorGrid = new DallelorGridXML();

			int index = 0;

			response.setContentType("text/xml;charset=utf-8");
			writer.print(dallelorGrid.toString());
			writer.flush();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void setEventSmsNoneSendList() {
		try {
			String ORACLE = request.getParameter("ORACLE");
			String J2EE = request.getParameter("J2EE");
			String TIBERO = request.getParameter("TIBERO");
			String CUBRID = request.getParameter("CUBRID");
			String SYSMON = request.getParameter("SYSMON");
			String MYSQL = request.getParameter("MYSQL");
			String SQLSERVER = request.getParameter("SQLSERVER");

			this.writer.print("success");
		} catch (Exception e) {
			this.writer.println(e.getMessage());
		} finally {
			this.writer.flush();
		}
	}
}
