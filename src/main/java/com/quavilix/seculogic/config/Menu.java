package com.quavilix.seculogic.config;

import com.quavilix.common.util.XMLUtil;

import java.util.ArrayList;

public class Menu {
	private ArrayList alMenuItem = new ArrayList();
	private String menuItemsXML = null;
	
	public void addMenuItem(MenuItem mi) {
		alMenuItem.add(mi);
	}
	
	public void makeXML() {
		// With no items nothing is cached, so getMenuItemsXML returns null.
		if( alMenuItem.size() == 0 )
			return;
		
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" ?>\n");
		sb.append(XMLUtil.getTreeHeaderXML("0"));
		
		int prevDepth = 1;
		int depth = 1;
		MenuItem mi = null;
		for(int i=0; i < alMenuItem.size(); i++) {
			mi = (MenuItem) alMenuItem.get(i);
			String id = mi.id[0]+"."+mi.id[1]+"."+mi.id[2]+"."+mi.id[3];
			
			depth = 4;
			for(int j=0; j < 4; j++) {
				if( mi.id[j] == 0 )
					depth--;
			}
			
			// Moving from depth 3 back to depth 1 closes two open items, and one more when the item
			// before has no link, since it is still open itself.
			int prevOpen = ( i > 0 && ((MenuItem) alMenuItem.get(i-1)).linkUrl == null ) ? 1 : 0;
			if( i > 0 && prevDepth - depth + prevOpen > 0 ) {
				for(int k=0; k < (prevDepth-depth+prevOpen); k++) {
					sb.append(XMLUtil.getTreeItemFooterXML(prevDepth-1-k+prevOpen));
				}
			}
			
			if( mi.linkUrl == null)
				sb.append(XMLUtil.getTreeItemHeaderXML(depth, id, mi.title, null,
				mi.tooltip, mi.im0, mi.im1, mi.im2, mi.style));
			else {
				sb.append(XMLUtil.getTreeItemHeaderXML(depth, id, mi.title, null,
					mi.tooltip, mi.im0, mi.im1, mi.im2, mi.style));
				sb.append(XMLUtil.getTreeItemUserDataXML(depth, "url", mi.linkUrl));
				sb.append(XMLUtil.getTreeItemFooterXML(depth));				
			}
			
			prevDepth = depth;
		}
		
		// 메뉴가 끊어지는 depth 보정
		if( mi.linkUrl != null )
			depth--;
		// A linked last item is already closed, so closing starts one level lower: a linked item
		// at depth 3 closes levels 2 and 1.
		for(int i=depth; i > 0; i--) {
			sb.append(XMLUtil.getTreeItemFooterXML(i));
		}
		sb.append(XMLUtil.getTreeFooterXML());
		menuItemsXML = sb.toString();
	}
	
	public String getMenuItemsXML() {
		if( menuItemsXML == null )
			makeXML();
		return menuItemsXML;
	}
}
