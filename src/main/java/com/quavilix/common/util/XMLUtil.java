/*
 * Builds XML text as strings and StringBuffers. Tree markup is built from separate open, user-data
 * and close pieces, and grid markup from rows and cells read from a JDBC ResultSet. The tree
 * pieces carry no nesting of their own, so callers must emit getTreeHeaderXML, then item headers
 * with their user data and matching item footers, then getTreeFooterXML, in that order; depth only
 * sets a two-space indentation. Both ResultSet builders read the cursor to its end, escape cell
 * text and number rows from 1. On any exception they print the stack trace and return null.
 */
package com.quavilix.common.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

public class XMLUtil {
	
	/**
	 * Prepended only by makeGridXMLAfterAction; the other builders return fragments without it.
	 */
	public static final String XML_HEADER ="<?xml version=\"1.0\" ?>\n"; 
	
	public static String getTreeHeaderXML(String id) {
		return "<tree id=\"" + id + "\">\n";
	}
	public static String getTreeFooterXML() {
		return "</tree>\n";
	}
	
	public static String getTreeItemHeaderXML(int depth, String id, String text, 
								String tooltip, String child, String im0, String im1, String im2, String style) {
	    StringBuffer sb = new StringBuffer();
	    
	    StringBuffer sbBlank = new StringBuffer();
	    for(int i = 0; i < depth; i++) {
	    	sbBlank.append("  ");		
	    }
	    
	    // The indent is two spaces per depth level. id and text are always written, the other
	    // attributes only when non-null, and open="y" is always added. The element is left open
	    // for user data and child items; getTreeItemFooterXML at the same depth closes it.
	    sb.append(sbBlank).append("<item id=\"").append(id).append("\"");
	    sb.append(" text=\"").append(text).append("\"");
	    if (tooltip != null) sb.append(" tooltip=\"").append(tooltip).append("\"");
	    if (im0 != null) sb.append(" im0=\"").append(im0).append("\"");
	    if (im1 != null) sb.append(" im1=\"").append(im1).append("\"");
	    if (im2 != null) sb.append(" im2=\"").append(im2).append("\"");
	    if (style != null) sb.append(" style=\"").append(style).append("\"");
	    sb.append(" open=\"").append("y").append("\"");
	    sb.append(">\n");
	    return sb.toString();
	}
	
	public static String getTreeItemFooterXML(int depth) {
	    StringBuffer sb = new StringBuffer();
	
	    StringBuffer sbBlank = new StringBuffer();
	    for(int i = 0; i < depth; i++) {
	    	sbBlank.append("  ");		
	    }

	    // Use the same depth as the matching header so the closing tag lines up with it.
	    sb.append(sbBlank).append("</item>\n");
	    return sb.toString();
	}
	
	public static String getTreeItemUserDataXML(int depth, String name, String value) {
	    StringBuffer sb = new StringBuffer();
	    
	    StringBuffer sbBlank = new StringBuffer();
	    for(int i = 0; i < depth; i++) {
	    	sbBlank.append("  ");		
	    }	    
	    // The extra indent level places the user data inside the item opened at depth.
	    sbBlank.append("  ");
	    
	    sb.append(sbBlank).append("<userdata name=\"").append(name).append("\">");
	    sb.append(value).append("</userdata>\n");
	    
	    return sb.toString();
	}
	
	public static StringBuffer makeXMLDataWithoutHead(ResultSet rs){
		StringBuffer   	sb = new StringBuffer();	
	    try
		{
	        ResultSetMetaData rsmd = rs.getMetaData();
	        int nCol = rsmd.getColumnCount();
	        int nRow = 0;
			// The head element is written empty; no column names are emitted.
			sb.append("<rows><head>");

			// ヘッダー処理は行わない。
	        sb.append("</head>");
	         
	        
	        while (rs.next()){        
	            nRow ++;
	            sb.append("<row id=\"");
	            sb.append(nRow);
	            sb.append("\">\n");
	           
	            // Columns are read by JDBC's 1-based index; null cells become empty text.
	            for (int i = 1; i <= nCol; ++i) {
	                String cellValue = rs.getString(i);
	                if (cellValue == null)
	                    cellValue = "";

	                // & is replaced first so that the &gt; and &lt; entities produced next are not
	                // escaped again; "a<b&c" becomes "a&lt;b&amp;c". CRLF is reduced to LF, and
	                // tabs and NUL characters are removed.
	                cellValue = cellValue.replace("&", "&amp;")
	                                     .replace(">", "&gt;")
	                                     .replace("<", "&lt;")
	                                     .replace("\r\n", "\n")
	                                     .replace("\t", "")
	                                     .replace("\0","");
	                
	                sb.append("<cell>" + cellValue + "</cell>\n");
	                
	            }
	            sb.append("</row>\n");
	         }
	        sb.append("</rows>\n");
	        // The row count is written after the closing rows tag, outside it, so a reader must
	        // look for it after </rows>.
	        sb.append("<row_count>" +   nRow + "</row_count>");
	    	return sb;
		} //try
	    catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}	
	}
	
	// 内容をノード名のタグで囲む（ノード名がnullの場合は囲まない）
	public static StringBuffer makeXMLNode(StringBuffer sbTemp, String nodeName){
		StringBuffer   	sbResult = new StringBuffer();	
		// A null nodeName returns a new buffer holding the contents unwrapped. Otherwise the
		// contents sit between an opening and a closing tag, each followed by a newline.
		if(nodeName != null){
			sbResult = sbResult.append("<" + nodeName +">\n");
		}
		sbResult = sbResult.append(sbTemp);
		if(nodeName != null){
			sbResult = sbResult.append("</" + nodeName + ">\n");
		}
		return sbResult;
	}

    public static StringBuffer makeGridXMLAfterAction(ResultSet rs, String method, ArrayList<String> parameter) {
            StringBuffer sb = new StringBuffer();
            int total = 0;
            int index = 0;
            try
                    {
                ResultSetMetaData rsmd = rs.getMetaData();
                int nCol = rsmd.getColumnCount();
                int nRow = 0;
                StringBuffer parameterSb = new StringBuffer();
                sb.append(XML_HEADER);
                sb.append("<rows>").append("\n");
                sb.append("<head>").append("\n");
                // The afterInit block is emitted only when StringUtil.isEmpty reports method as
                // non-empty.
                if(!StringUtil.isEmpty(method)){
                        if(parameter != null){
                                total = parameter.size();
                                index = 0;
                                if(parameter.size() > 0){
                                        for(String value : parameter){
                                            parameterSb.append(value);
                                            // A comma goes only between items, so ["a", "b", "c"]
                                            // joins to "a,b,c". A null or empty list yields an
                                            // empty string and no param element.
                                            if(index < (total-1)){
                                                parameterSb.append(",");
                                            }
                                            index++;
                                            }
                                    }
                        }
                        String afterParameter = parameterSb.toString();
                        sb.append(" <afterInit>").append("\n");
                        // method is placed inside single quotes as given.
                        sb.append(" <call command='" + method + "'>").append("\n");
                        if(!StringUtil.isEmpty(afterParameter)){
                                sb.append("<param>").append(afterParameter).append("</param>").append("\n");
                        }
                        sb.append(" </call >").append("\n");
                        sb.append(" </afterInit>").append("\n");
                }
                sb.append("</head>").append("\n");
                while (rs.next()){
                    nRow ++;
                    sb.append("<row id=\"" + nRow +"\">\n");
                    for (int i = 1; i <= nCol; ++i) {
                        String cellValue = rs.getString(i);
                        if (cellValue == null)
                            cellValue = "";
                        // Same escaping order as makeXMLDataWithoutHead, but line breaks and tabs
                        // are kept; only NUL is removed.
                        cellValue = cellValue.replace("&", "&amp;")
                                .replace(">", "&gt;")
                                .replace("<", "&lt;")
                                .replace("\0","");
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    }
                    sb.append("</row>\n");
                }
                // No row_count element is added here, unlike makeXMLDataWithoutHead.
                sb.append("</rows>\n");
                return sb;
            } //try
            catch(Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
    }		
}
