/*
 * Loads translated message texts from the I18N table and lays them out as grid rows.
 * selectToDallelorGrid turns the filter into a LIKE prefix, runs the pivot query on a DerbyUtil
 * connection and adds one grid row per message code.
 */
package com.quavilix.seculogic.db.dao;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.seculogic.db.derby.DerbyUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class I18nDAO {
	static Logger logger = Logger.getLogger(I18nDAO.class);

	/**
	 * Pivots one row per LANG into columns. Within each MSG_CODE group, max keeps the translation
	 * for each language over the '' of the other rows, so a language with no row yields ''.
	 */
	private static final String SQL_SELECT_ALL2 = 
			"SELECT\n" + 
			"    A.MSG_CODE,\n" + 
			"    max(case when A.LANG='en' then A.MSG_TRANSLATED else '' end)  AS EN,\n" + 
			"    max(case when A.LANG='ko' then A.MSG_TRANSLATED else '' end)  AS KO,\n" + 
			"    max(case when A.LANG='jp' then A.MSG_TRANSLATED else '' end)  AS JP,\n" + 
			"    max(case when A.LANG='cn' then A.MSG_TRANSLATED else '' end)  AS CN\n" + 
			"FROM\n" + 
			"   I18N A\n" + 
			"WHERE MSG_CODE like ? \n" + 
			"GROUP BY A.MSG_CODE ";

	public static DallelorGridXML selectToDallelorGrid(String typeFilter) {
		DallelorGridXML dallelorGrid = new DallelorGridXML();
		int rowNum = 0;
		int pos = 0;

		// "all" becomes '%' and matches every code; any other value is a prefix, e.g. "menu"
		// becomes "menu%".
		if (typeFilter.equals("all")) {
			typeFilter = "%";
		} else {
			typeFilter += "%";
		}

		try {
			try (Connection conn = DerbyUtil.getConnection()) {  // auto close
				PreparedStatement pstmt = conn.prepareStatement(SQL_SELECT_ALL2);
				pstmt.setString(1, typeFilter);
				ResultSet rs = pstmt.executeQuery();

				while (rs.next()) {
					pos = 0;
					GridRowXML gridRow = new GridRowXML();
					// The row id is 0-based, while the first cell shows the post-increment value:
					// the first row has id 0 and shows 1.
					gridRow.setId(rowNum++);
					gridRow.addCell(rowNum);
					gridRow.addCell(rs.getString(++pos));
					gridRow.addCell(rs.getString(++pos));
					gridRow.addCell(rs.getString(++pos));
					gridRow.addCell(rs.getString(++pos));
					gridRow.addCell(rs.getString(++pos));
					dallelorGrid.addRow(gridRow);
				}
			} // end of conn
		}
		catch (SQLException sqle)
		{
			// Errors are only logged; the grid is returned holding the rows added before the
			// failure.
			logger.error(sqle, sqle);
		}
		catch (Exception ex)
		{
			logger.error(ex, ex);
		}

		return dallelorGrid;
	}
}
