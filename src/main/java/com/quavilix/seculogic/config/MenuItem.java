/*
 * Holds one menu entry: a four-part id, labels, link, icons and style.
 */
package com.quavilix.seculogic.config;

public class MenuItem {
	public int[] id = new int[4];
	public String title;
	public String tooltip;
	public String linkUrl;
	public String im0;
	public String im1;
	public String im2;
	public String style;
}
