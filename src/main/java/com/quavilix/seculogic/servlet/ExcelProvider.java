/*
 * Streams a QuavilixResponse to the HTTP response as an Excel workbook attachment. writeTo makes
 * one sheet per response item, named by its request id, and passes each result set to
 * convertAResultset. That method writes a title row, a creation-time row, a header row and the
 * data rows, then returns the next free row. The title and header formats are shared by every
 * sheet, while each data cell gets its own format.
 */
package com.quavilix.seculogic.servlet;

import com.dallelor.xml2excel.RGBColor;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

@Provider
@Produces("application/vnd.ms-excel")
public class ExcelProvider implements MessageBodyWriter<QuavilixResponse> {
	private RGBColor color = new RGBColor();
	private WritableCellFormat titleFormat = makeFormat(WritableFont.ARIAL, 16, true, Alignment.LEFT, Border.NONE, Colour.WHITE, Colour.WHITE);
	/**
	 * Shared by every header cell of every sheet; its font point size also sets the column widths
	 * in convertAResultset.
	 */
	private WritableCellFormat headerFormat = makeFormat(WritableFont.ARIAL, 10, true, Alignment.CENTRE, Border.ALL, Colour.BLACK, Colour.TEAL2);
	private Colour headerColor = Colour.GREY_80_PERCENT; // palette slot 63, redefined as 209, 229, 254 in writeTo

	/**
	 * Field initializers run before this body, so headerFormat exists here and its TEAL2
	 * background is replaced with headerColor.
	 */
	public ExcelProvider() throws WriteException {
		headerFormat.setBackground(headerColor);
	}

	/**
	 * Returns a new format each call, so a caller can change its alignment without touching other
	 * cells; a null bgColor leaves the default background.
	 */
	private WritableCellFormat makeFormat(WritableFont.FontName fontName, int fontSize, boolean isBold, Alignment align, Border borderStyle, Colour borderColor, Colour bgColor) throws WriteException {
		WritableFont font = new WritableFont(fontName, fontSize, isBold ? WritableFont.BOLD : WritableFont.NO_BOLD, false);
		WritableCellFormat f = new WritableCellFormat(font);

		if (bgColor != null) {
			f.setBackground(bgColor);
		}

		f.setBorder(borderStyle, BorderLineStyle.THIN, borderColor);
		f.setVerticalAlignment(VerticalAlignment.CENTRE);
		f.setAlignment(align);
		return f;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return true;
	}

	@Override
	public long getSize(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return 0;
	}

	@Override
	public void writeTo(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
		httpHeaders.putSingle("Content-Disposition", "attachment; filename=grid.xls");

		WritableWorkbook wb = Workbook.createWorkbook(entityStream);
		ArrayList<QuavilixResponseItem> responseList = quavilixResponse.getResponseList();


		// Runs before any cell is written, so header cells show the redefined colour.
		wb.setColourRGB(headerColor, 209, 229, 254);

		for (int resIdx=0; resIdx < responseList.size(); resIdx++) {
			QuavilixResponseItem responseItem = responseList.get(resIdx);
			// Sheet order follows responseList, and the row counter lrc starts again at 0 on each
			// sheet.
			WritableSheet sheet = wb.createSheet(responseItem.getReqId(), resIdx);
			ArrayList<QuavilixResultSet> resultsetList = responseItem.getResultsetList();

			int lrc = 0;

			for (int rsltIdx = 0; rsltIdx < resultsetList.size(); rsltIdx++) {
				QuavilixResultSet resultSet = resultsetList.get(rsltIdx);

				try {
					// The returned index is the row after the last data row, and the increment
					// leaves one blank row; a set with 3 data rows starting at 0 fills rows 0 to
					// 5, returns 6, and the next set starts at 7.
					lrc = convertAResultset(resultSet, wb, sheet, lrc);
				} catch (WriteException e) {
					// Wrapped because writeTo may only throw IOException or
					// WebApplicationException.
					throw new IOException(e);
				}
				lrc++;
			} // End of rsltIdx
		} // End of resIdx

		// The workbook reaches entityStream only here; a WriteException from close is printed
		// rather than rethrown.
		wb.write();
		try {
			wb.close();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row index comes from lrc, post-incremented as rows are used; the result is the index
	 * after the last data row.
	 */
	private int convertAResultset(QuavilixResultSet resultSet, WritableWorkbook wb, WritableSheet sheet, int lrc) throws WriteException {
		Label titleLabel = new Label(0, lrc++, resultSet.getName(), titleFormat);
		sheet.addCell(titleLabel);
		// lrc was already advanced, so lrc - 1 is the title row, merged across every column.
		sheet.setRowView(lrc - 1, 400);
		sheet.mergeCells(0, lrc - 1, resultSet.getColumnCount() - 1, lrc - 1);


		Label dateLabel = new Label(0, lrc++, "Create Time : " + resultSet.getCreationDate(), titleFormat);
		sheet.addCell(dateLabel);
		sheet.setRowView(lrc - 1, 400);
		sheet.mergeCells(0, lrc - 1, resultSet.getColumnCount() - 1, lrc - 1);

		sheet.setRowView(lrc, 300);
		for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
			String columnName = resultSet.getColumnName(cellIdx);
			Label headerLabel = new Label(cellIdx, lrc, columnName, headerFormat);
			sheet.addCell(headerLabel);
			// Width follows the header text, with integer division: a 12-character name at 10 pt
			// gives 12 * 10 / 6 = 20.
			sheet.setColumnView(cellIdx, columnName.length() * headerFormat.getFont().getPointSize() / 6);
		} // End of cellIdx

		lrc++;

		List<List<String>> rows = resultSet.getRows();

		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			List<?> dataRow = rows.get(rowIdx);
			for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
				// Even data rows get a white background and odd rows a shaded one, with one border
				// colour for both.
				WritableCellFormat format = rowIdx % 2 == 0 ? makeFormat(WritableFont.ARIAL, 10, false, Alignment.RIGHT, Border.ALL, color.getColor("A4BED4", wb), Colour.WHITE) : makeFormat(WritableFont.ARIAL, 10, false, Alignment.RIGHT, Border.ALL, color.getColor("A4BED4", wb), color.getColor("D1E5FE", wb));

				String columnType = resultSet.getColumnType(cellIdx);
				// Each row must hold at least getColumnCount values, or get throws
				// IndexOutOfBoundsException.
				String value = (String) dataRow.get(cellIdx);
				if ("String".equals(columnType)) {
					format.setAlignment(Alignment.LEFT);
				} else if ("Date".equals(columnType)) {
					format.setAlignment(Alignment.CENTRE);
					// Long.valueOf throws NumberFormatException on non-numeric or null text; a
					// value of 0 or less is written as the raw number.
					long convrt = Long.valueOf(value);
					if (convrt > 0) {
						value = TimeUtil.getYYYYmmddHHmmss(convrt);
					}
				} else {
					// Any other column type, including null, is right aligned.
					format.setAlignment(Alignment.RIGHT);
				}

				Label cellLabel = new Label(cellIdx, lrc, value, format);
				sheet.addCell(cellLabel);
			} // End of cellIdx
			lrc++;
		} // End of rowIdx
		return lrc;
	}
}
