/*
 * Reads and writes rows of the COLOR table through a Derby connection, mapping each row to a
 * ColorDbItem holding a name, a default flag, and a color string plus alpha for black and white.
 * Each static method opens its own connection and prepared statement in try-with-resources, so
 * nothing is shared between calls. Parameters and columns are bound by an incrementing position
 * counter whose order must match the column order of the method's SQL string.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.color.ColorDbItem;
import com.quavilix.seculogic.db.derby.DerbyUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ColorDAO {

	static Logger logger = Logger.getLogger(ColorDAO.class);

	public static ArrayList<ColorDbItem> getColorList() {
		ArrayList<ColorDbItem> alList = new ArrayList<ColorDbItem>();
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(SELECT_COLOR_SQL0)) {
			ResultSet rs = pstmt.executeQuery();
			ColorDbItem ci = null;
			int pos = 1;
			while (rs.next()) {
				// The counter is reset for each row so that every row reads columns 1 to 6 in
				// SELECT order.
				pos = 1;
				String colorName			= rs.getString( pos++);
				String defaultColor			= rs.getString( pos++);
				String blackColor			= rs.getString( pos++);
				int    blackAlpha			= rs.getInt(    pos++);
				String whiteColor			= rs.getString( pos++);
				int    whiteAlpha			= rs.getInt(    pos++);
				// Only the exact string "Y" marks a default color; any other value gives false.
				ci = new ColorDbItem(colorName, defaultColor.equals("Y")==true?true:false, blackColor, blackAlpha, whiteColor, whiteAlpha);
				alList.add(ci);
			}
			rs.close();
		} catch(SQLException ex) { logger.error(ex, ex); }
		return alList;
	}
	public static boolean insertColor(ColorDbItem ci) {
		boolean result = true;
		int pos;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(INSERT_COLOR_SQL0)) {
			pos = 1;
			pstmt.setString(pos++, ci.colorName);
			// New rows are always stored as non-default, whatever the item holds; index 0 maps to
			// the black columns and index 1 to the white ones.
			pstmt.setString(pos++, "N");
			pstmt.setString(pos++, ci.color[0]);
			pstmt.setInt(   pos++, ci.alpha[0]);
			pstmt.setString(pos++, ci.color[1]);
			pstmt.setInt(   pos++, ci.alpha[1]);
			pstmt.executeUpdate();
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		}
		return result;
	}

	public static boolean updateColor(ColorDbItem ci) {
		boolean result = true;
		int pos;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(UPDATE_COLOR_SQL0)) {
			pos = 1;
			// Only the four color and alpha columns change; the name is bound last to fill the
			// WHERE placeholder.
			pstmt.setString(pos++, ci.color[0]);
			pstmt.setInt(   pos++, ci.alpha[0]);
			pstmt.setString(pos++, ci.color[1]);
			pstmt.setInt(   pos++, ci.alpha[1]);
			pstmt.setString(pos++, ci.colorName);
			pstmt.executeUpdate();
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		}
		return result;
	}

	public static boolean deleteColor(ColorDbItem ci) {
		boolean result = true;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(DELETE_COLOR_SQL)) {
			pstmt.setString(1, ci.colorName);
			// A name with no matching row deletes nothing and still returns true.
			pstmt.executeUpdate();
		} catch(Exception ex) { logger.error(ex, ex); result = false; }
		return result;
	}

	static String SELECT_COLOR_SQL0 = 
			"SELECT \n" +
			" COLOR_NAME \n" +
			" ,IS_DEFAULT \n" +
			" ,BLACK_COLOR \n" +
			" ,BLACK_ALPHA \n" +
			" ,WHITE_COLOR \n" +
			" ,WHITE_ALPHA \n" +
			" FROM COLOR";
	static String UPDATE_COLOR_SQL0 = 
			"UPDATE COLOR SET \n" +
					"BLACK_COLOR=?\n" +
					",BLACK_ALPHA=?\n" + 
					",WHITE_COLOR=?\n" +
					",WHITE_ALPHA=?\n" +
			"WHERE COLOR_NAME = ?\n";
	static String INSERT_COLOR_SQL0 =
			"INSERT INTO COLOR (\n" +
			" COLOR_NAME \n" +
			" ,IS_DEFAULT \n" +
			" ,BLACK_COLOR \n" +
			" ,BLACK_ALPHA \n" +
			" ,WHITE_COLOR \n" +
			" ,WHITE_ALPHA) \n" + 
			" VALUES(?,?,?,?,?,?)";
	static String DELETE_COLOR_SQL =
			"DELETE FROM COLOR WHERE COLOR_NAME = ?\n";
}
