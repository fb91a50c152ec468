/*
 * Reads and writes per-user menu XML files, lists menu icon files on disk, and builds a fixed
 * sample navigation tree as XML. A menu file is named after an id plus ".xml" and lives in the
 * directory Config.getMenuDir resolves from user, root path and product. getMenu and updateMenu
 * reject names that are not plain file names before touching the disk. The file methods log their
 * errors and return an empty string, false or an empty list instead of throwing.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.XMLUtil;
import com.quavilix.seculogic.config.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MenuDAO
{
    static Logger logger = Logger.getLogger(MenuDAO.class);

	/**
	 * Returns the menu XML text, or an empty string when a name is rejected or nothing could be
	 * read.
	 */
	public static String getMenu(String userId, String rootPath, String product, String id, String defaultUserId)
	{
		String realPath = null;
		StringBuffer sb = new StringBuffer();
		FileInputStream fi = null;
		InputStreamReader is = null;
		BufferedReader in = null;
		String tmp;
		String fileName = id + ".xml";
		String defaultFileName = defaultUserId + ".xml";
		
		// Both names are checked because either one may become the path opened below.
		if(!isPlainFileName(fileName) || !isPlainFileName(defaultFileName))
		{
			logger.error("getMenu: invalid menu id");
			return sb.toString();
		}
		
		realPath = Config.getMenuDir(userId, rootPath, product, fileName);

		try
		{
			// fall back to the default user's menu when this one has none
			File file = new File(realPath);
			// The fallback file is not checked for existence; if it is missing too, opening it
			// throws and the empty result is returned.
			if(!file.exists())
				realPath = Config.getMenuDir(userId, rootPath, product, defaultFileName);
			
			logger.info("getMenu=" + realPath);
			fi = new FileInputStream(realPath);
			is = new InputStreamReader(fi, "utf-8");
			in = new BufferedReader(is);

			// Lines are rejoined with "\n", so every line ending becomes "\n" and non-empty text
			// always ends with one.
			while((tmp = in.readLine()) != null)
			{
				sb.append(tmp);
				sb.append("\n");
			}
		}
		catch (Exception e)
		{
		  logger.error(e.getMessage(), e);
		}
		finally
		{
			if(fi != null)
				try { fi.close(); } catch ( IOException e ) {}
			if(is != null)
				try { is.close(); } catch ( IOException e ) {}
			if(in != null)
				try { in.close(); } catch ( IOException e ) {}
		}
		
		return sb.toString();
	}
	
	/**
	 * Overwrites the file named by id with menuXml as UTF-8 and returns true on success; unlike
	 * getMenu, there is no default fallback.
	 */
	public static boolean updateMenu(String userId, String rootPath, String product, String id, String menuXml)
	{
		String realPath = null;
		FileOutputStream fo = null;
		OutputStreamWriter os = null;
		BufferedWriter bw = null;
		String fileName = id + ".xml";
		
		if(!isPlainFileName(fileName))
		{
			logger.error("updateMenu: invalid menu id");
			return false;
		}
		
		realPath = Config.getMenuDir(userId, rootPath, product, fileName);

		try
		{
			logger.info("updateMenu=" + realPath);
			File file = new File(realPath);
			// Creates the file if it is absent; the FileOutputStream opened with append false then
			// truncates any existing content.
			file.createNewFile();
			fo = new FileOutputStream(realPath, false);
			os = new OutputStreamWriter(fo, "utf-8");
			bw = new BufferedWriter(os);
			bw.write(menuXml);
			bw.flush();
		}
		catch (Exception e)
		{
		  logger.error(e.getMessage(), e);
		  // The finally block still closes the streams before false is returned.
		  return false;
		}
		finally
		{
			if(fo != null)
				try { fo.close(); } catch ( Exception e ) {}
			if(os != null)
				try { os.close(); } catch ( Exception e ) {}
			if(bw != null)
				try { bw.close(); } catch ( Exception e ) {}
		}
		
		return true;
	}

	/**
	 * Lists the names, not the paths, of regular .gif or .png files in images/stdTree/change under
	 * rootPath; the suffix test is case-sensitive.
	 */
	public static ArrayList getMenuIconFileNameList(String rootPath)
	{
		ArrayList alList = new ArrayList();
		
		String path = rootPath + File.separator + "images" + File.separator + "stdTree" + File.separator + "change";
		try
		{
			File file = new File(path);
			// File.list returns null when the path is not a readable directory; the loop then
			// throws and the catch leaves the list empty.
			String[] list = file.list();
			for(int i=0; i<list.length; i++) {
				String fileName = list[i];
				File iFile = new File(path + File.separator + fileName);
				if(iFile.isFile()) {
					if(fileName.endsWith(".gif") || fileName.endsWith(".png")) {
						alList.add(fileName);
					}
				}
			}
		}
		catch (Exception e)
		{
		  logger.error(e.getMessage(), e);
		}
		
		return alList;
	}

	/**
	 * Works like getMenuIconFileNameList, but reads the images30 tree.
	 */
	public static ArrayList getMenuIconFileNameList30(String rootPath)
	{
		ArrayList alList = new ArrayList();
		
		String path = rootPath + File.separator + "images30" + File.separator + "stdTree" + File.separator + "change";
		try
		{
			File file = new File(path);
			String[] list = file.list();
			for(int i=0; i<list.length; i++) {
				String fileName = list[i];
				File iFile = new File(path + File.separator + fileName);
				if(iFile.isFile()) {
					if(fileName.endsWith(".gif") || fileName.endsWith(".png")) {
						alList.add(fileName);
					}
				}
			}
		}
		catch (Exception e)
		{
		  logger.error(e.getMessage(), e);
		}
		
		return alList;
	}

	public static void getAllMenu(String path)
	{
	}

	private static boolean isPlainFileName(String name)
	{
		// Accepts a name only if it has no '/' or '\' and File.getName returns it unchanged, so
		// "../a.xml" and "a/b.xml" both fail.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}

	public static StringBuffer getTreeXMLData(HttpServletRequest request)
	{
		// The request is not used; every caller gets the same tree.
		return makeXMLTreeData();
	}

	/**
	 * Builds a fixed tree of two top-level items, each with two child items that carry a url and a
	 * tab width as user data.
	 */
	public static StringBuffer makeXMLTreeData(){
		StringBuffer sb = new StringBuffer();
		// depth is raised before the children and lowered before the parent's footer, so each
		// header and its footer get the same depth value.
		int depth = 0;
		
		sb.append("<?xml version=\"1.0\" ?>\n");
		sb.append(XMLUtil.getTreeHeaderXML("0"));
			String title;
			title = "데시보드";
			sb.append(XMLUtil.getTreeItemHeaderXML(depth,"dashboard",title,null,"1",null,null,null,null));
				depth++;
				
				title = "그룹데시보드";
				sb.append(XMLUtil.getTreeItemHeaderXML(depth,"groupDashboard1",title,"그룹데시보드","1",null,null,null,"color:#ee00ee;"));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "url","dashboard/group_dashboard_main.jsp"));
					// The tab width is 18 per title character: this six-character title gives 6 *
					// 18 = 108.
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "tabwidth",Integer.toString(title.length() * 18)));
				sb.append(XMLUtil.getTreeItemFooterXML(depth));
				
				title = "서버데시보드";
				sb.append(XMLUtil.getTreeItemHeaderXML(depth,"serverDashboard1",title,null,"1",null,null,null,null));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "url","dashboard/server_dashboard_main.jsp"));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "tabwidth",Integer.toString(title.length() * 18)));
				sb.append(XMLUtil.getTreeItemFooterXML(depth));
				
				depth--;
			sb.append(XMLUtil.getTreeItemFooterXML(depth));
			
			title = "데이터베이스";
			sb.append(XMLUtil.getTreeItemHeaderXML(depth,"database",title,null,"1",null,null,null,null));
				depth++;
				
				title = "그룹데시보드2";
				sb.append(XMLUtil.getTreeItemHeaderXML(depth,"groupDashboard11",title,"그룹데시보드","1",null,null,null,"color:#ee00ee;"));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "url","dashboard/group_dashboard_main.jsp"));
					// A seven-character title gives 7 * 18 = 126.
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "tabwidth",Integer.toString(title.length() * 18)));
				sb.append(XMLUtil.getTreeItemFooterXML(depth));
				
				title = "서버데시보드2";
				sb.append(XMLUtil.getTreeItemHeaderXML(depth,"serverDashboard11",title,null,"1",null,null,null,null));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "url","dashboard/server_dashboard_main.jsp"));
					sb.append(XMLUtil.getTreeItemUserDataXML(depth, "tabwidth",Integer.toString(title.length() * 18)));
				sb.append(XMLUtil.getTreeItemFooterXML(depth));
				
				depth--;
			sb.append(XMLUtil.getTreeItemFooterXML(depth));
		sb.append(XMLUtil.getTreeFooterXML());
		return sb;
	}
}
