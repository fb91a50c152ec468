package com.quavilix.seculogic.color;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Pairs a color string with an integer alpha.
 */
public class ColorItem {
	static Logger logger = Logger.getLogger(ColorItem.class);

	public String color = null;

	public int alpha = 0;

	public ColorItem(String color, int alpha) {
		this.color = color;
		this.alpha = alpha;
	}

	/**
	 * Returns alpha as a fraction of 255, rounded half-up to one decimal. For example, 128 / 255 =
	 * 0.50196 becomes "0.5".
	 */
	public String getAlpha() {
		return String.format("%.1f", new BigDecimal((float) alpha / (float) 255).setScale(1, BigDecimal.ROUND_HALF_UP));
	}
}
