package com.dallelor.xml2excel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import jxl.format.Colour;
import jxl.write.WritableWorkbook;

/**
 * jxl cannot make new colours, so each distinct hex colour takes over one palette slot of the
 * workbook, from slot 62 downwards (slots 63, 9 and 8 are left alone: ExcelProvider redefines 63
 * itself, and 9/8 are white/black). The same hex in the same workbook always gives the same slot.
 */
public class RGBColor {

	private static final int FIRST_SLOT = 62;
	private static final int LAST_SLOT = 10;

	private final Map<WritableWorkbook, Map<String, Colour>> workbooks = new WeakHashMap<WritableWorkbook, Map<String, Colour>>();

	/**
	 * hex is "RRGGBB" or "#RRGGBB". When all slots are taken, the closest colour already set gives
	 * the answer.
	 */
	public synchronized Colour getColor(String hex, WritableWorkbook wb) {
		String key = (hex.startsWith("#") ? hex.substring(1) : hex).toUpperCase();
		int rgb = Integer.parseInt(key, 16);
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;

		Map<String, Colour> used = workbooks.computeIfAbsent(wb, k -> new HashMap<String, Colour>());
		Colour colour = used.get(key);
		if (colour != null) {
			return colour;
		}

		int slot = FIRST_SLOT - used.size();
		if (slot >= LAST_SLOT) {
			colour = Colour.getInternalColour(slot);
			wb.setColourRGB(colour, r, g, b);
			used.put(key, colour);
			return colour;
		}

		int best = Integer.MAX_VALUE;
		for (Map.Entry<String, Colour> e : used.entrySet()) {
			int other = Integer.parseInt(e.getKey(), 16);
			int dr = r - ((other >> 16) & 0xFF), dg = g - ((other >> 8) & 0xFF), db = b - (other & 0xFF);
			int dist = dr * dr + dg * dg + db * db;
			if (dist < best) {
				best = dist;
				colour = e.getValue();
			}
		}
		return colour;
	}
}
