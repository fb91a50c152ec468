/*
 * One named color with a value for each theme. The color and alpha arrays are indexed by
 * THEMA_BLACK (0) and THEMA_WHITE (1). getColor picks the slot from the user's skin and returns it
 * as a ColorItem.
 */
package com.quavilix.seculogic.color;

import com.quavilix.seculogic.entity.User;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class ColorDbItem {
	static Logger logger = Logger.getLogger(ColorDbItem.class);
	public static final int THEMA_SIZE = 2;
	public static final int THEMA_BLACK = 0;
	public static final int THEMA_WHITE = 1;
	public String colorName = null;
	public boolean isDefault = true;
	// [0] : BLACK
	// [1] : WHITE
	public String[] color = null;
	/**
	 * Parallel to color: the alpha at an index belongs to the color at the same index.
	 */
	public int[] alpha = null;
	public ColorDbItem(String colorName, boolean isDefault, String blackColor, int blackAlpha, String whiteColor, int whiteAlpha) {

		this.colorName = colorName;
		this.isDefault = isDefault;

		color = new String[THEMA_SIZE];
		alpha = new int[THEMA_SIZE];

		color[THEMA_BLACK] = blackColor;
		alpha[THEMA_BLACK] = blackAlpha;
		color[THEMA_WHITE] = whiteColor;
		alpha[THEMA_WHITE] = whiteAlpha;
	}
	@Override
	public String toString() {
		return "ColorDbItem{" +
				", colorName='" + colorName + '\'' +
				", isDefault=" + isDefault +
				", color=" + Arrays.toString(color) +
				", alpha=" + Arrays.toString(alpha) +
				'}';
	}
	/**
	 * Only the exact text "black" selects slot 0; any other skin, including "Black", selects
	 * white. A null user or skin is caught as a Throwable and logged, and the method returns null.
	 */
	public ColorItem getColor(User user) {
		ColorItem ci = null;
		try {
			int colorPos = 0;
			if( user.getSkin().equals("black")) {
				colorPos = THEMA_BLACK;
			} else {
				colorPos = THEMA_WHITE;
			}
			ci = new ColorItem(color[colorPos], alpha[colorPos]);
		} catch (Throwable e) {
			logger.error(e, e);
		}
		return ci;
	}
}
