/*
 * JAX-RS writer that renders a QuavilixResponse as a Word .docx download. writeTo builds a fresh
 * XWPFDocument and lets initStyle set a landscape page and the sectionTitle paragraph style. It
 * then passes every result set of every response item to convertAResultset, which adds a titled
 * table whose cells come from makeCell. initStyle reassigns the style fields on every call to
 * writeTo.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

@Provider
@Produces("application/vnd.ms-word")
public class WordProvider implements MessageBodyWriter<QuavilixResponse> {
	private XWPFStyles titleStyle;
	private XWPFStyles sectionTitleStyle;
	private XWPFStyles tableHeaderStyle;
	private XWPFStyles tableOddStyle;
	private XWPFStyles tableEvenStyle;

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Reports every type and media type as writable, with no check here.
		return true;
	}

	@Override
	public long getSize(QuavilixResponse quavilixResponse, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		return 0;
	}

	@Override
	public void writeTo(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// The client receives the body as an attachment named grid.docx.
		httpHeaders.putSingle("Content-Disposition", "attachment; filename=grid.docx");

		XWPFDocument doc = new XWPFDocument();
		initStyle(doc);

		// Result sets are written in order, by response item and then by position within it, each
		// as its own title and table.
		ArrayList<QuavilixResponseItem> responseList = quavilixResponse.getResponseList();
		for (int resIdx = 0; resIdx < responseList.size(); resIdx++) {
			QuavilixResponseItem responseItem = responseList.get(resIdx);
			ArrayList<QuavilixResultSet> resultsetList = responseItem.getResultsetList();
			for (int rsltIdx = 0; rsltIdx < resultsetList.size(); rsltIdx++) {
				QuavilixResultSet resultSet = resultsetList.get(rsltIdx);
				convertAResultset(resultSet, doc);
			}
		}

		// write doc to out
		doc.write(entityStream);
		doc.close();
	}

	/**
	 * Creates the styles part, sets the page size and orientation for the body's section, and
	 * registers the sectionTitle paragraph style that convertAResultset applies to each title.
	 * Each of the five style fields is assigned from createStyles.
	 */
	private void initStyle(XWPFDocument doc) {
		titleStyle = doc.createStyles();
		sectionTitleStyle = doc.createStyles();
		tableHeaderStyle = doc.createStyles();
		tableOddStyle = doc.createStyles();
		tableEvenStyle = doc.createStyles();

		// landscape page size
		CTDocument1 document = doc.getDocument();
		final CTBody body = document.getBody();
		// The section properties and page size are created when absent, so a new document can take
		// the size.
		if (!body.isSetSectPr()) {
			body.addNewSectPr();
		}
		final CTSectPr section = body.getSectPr();
		if (!section.isSetPgSz()) {
			section.addNewPgSz();
		}
		final CTPageSz pageSize;
		if (section.isSetPgSz()) {
			pageSize = section.getPgSz();
		} else {
			pageSize = section.addNewPgSz();
		}
		// Page size is in twentieths of a point, so 16840 by 11900 is 842 by 595 points, wider
		// than tall to match the landscape orientation.
		pageSize.setW(BigInteger.valueOf(16840));
		pageSize.setH(BigInteger.valueOf(11900));
		pageSize.setOrient(STPageOrientation.LANDSCAPE);

		// section title heading style
		int headingLevel = 1;

		CTStyle ctStyle = CTStyle.Factory.newInstance();
		ctStyle.setStyleId("sectionTitle");

		CTString styleName = CTString.Factory.newInstance();
		styleName.setVal("sectionTitle");
		ctStyle.setName(styleName);

		CTDecimalNumber indentNumber = CTDecimalNumber.Factory.newInstance();
		indentNumber.setVal(BigInteger.valueOf(headingLevel));
		ctStyle.setUiPriority(indentNumber);

		// One on/off element with no value marks the style as both unhide-when-used and quick
		// format, because an on/off element without a value counts as on.
		CTOnOff onoffnull = CTOnOff.Factory.newInstance();
		ctStyle.setUnhideWhenUsed(onoffnull);
		ctStyle.setQFormat(onoffnull);

		CTPPr ppr = CTPPr.Factory.newInstance();
		ppr.setOutlineLvl(indentNumber);
		ctStyle.setPPr(ppr);

		XWPFStyle style = new XWPFStyle(ctStyle);

		// The paragraph type lets setStyle("sectionTitle") on a paragraph pick up this style.
		style.setType(STStyleType.PARAGRAPH);

		sectionTitleStyle.addStyle(style);
	}

	private void convertAResultset(QuavilixResultSet resultSet, XWPFDocument doc) {
		XWPFParagraph titleParagraph = doc.createParagraph();
		XWPFRun run = titleParagraph.createRun();
		// The title text is the result set name, then "Create Time : " and its creation date,
		// followed by a line break.
		run.setText(resultSet.getName() + "\n" + "Create Time : " + resultSet.getCreationDate());
		run.addBreak();
		titleParagraph.setStyle("sectionTitle");

		XWPFTable table = doc.createTable();
		// createTable starts with one row. Removing it makes the header the first row, and that
		// row has no cells, so makeCell appends them.
		table.removeRow(0);

		table.getCTTbl().addNewTblGrid();

		// Each grid column gets 180 twips per character of its column name; for example, a header
		// "Status" (6 characters) gets 1080 twips.
		for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
			String columnName = resultSet.getColumnName(cellIdx);
			table.getCTTbl().getTblGrid().addNewGridCol().setW(BigInteger.valueOf(columnName.length() * 180));
		}

		// header row
		XWPFTableRow row = table.createRow();
		for (int colIdx = 0; colIdx < resultSet.getColumnCount(); colIdx++) {
			String columnName = resultSet.getColumnName(colIdx);
			makeCell(row, "00B0B0", ParagraphAlignment.CENTER, columnName, -1);
		}

		List<List<String>> rows = resultSet.getRows();
		// Data rows are created after the header, so createRow gives each one the header's cell
		// count and makeCell reuses those cells by index. Each row must hold at least
		// getColumnCount() values, all strings, or the get or the cast throws.
		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			List<?> dataRow = (List<?>) rows.get(rowIdx);

			XWPFTableRow _row = table.createRow();
			for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
				String columnType = resultSet.getColumnType(cellIdx);
				// Rows alternate colours: rowIdx 0, 2 and 4 are white (FFFFFF), and 1, 3 and 5 are
				// light blue (E3EFFF).
				String bgColor = (rowIdx % 2 == 0) ? "FFFFFF" : "E3EFFF";

				ParagraphAlignment align;
				// Column type "String" is left-aligned, "Date" is centred, and any other type,
				// including null, is right-aligned.
				if ("String".equals(columnType)) {
					align = ParagraphAlignment.LEFT;
				} else if ("Date".equals(columnType)) {
					align = ParagraphAlignment.CENTER;
				} else {
					align = ParagraphAlignment.RIGHT;
				}

				makeCell(_row, bgColor, align, (String) dataRow.get(cellIdx), cellIdx);
			}
		}

		// Once all rows exist, the table width is set to 8700 with the percentage width type.
		CTTbl ctTbl = table.getCTTbl();
		CTTblPr tblPr = ctTbl.getTblPr();
		CTTblWidth tblW = tblPr.getTblW();
		tblW.setW(BigInteger.valueOf(8700));
		tblW.setType(STTblWidth.PCT);
		tblPr.setTblW(tblW);
		ctTbl.setTblPr(tblPr);
	}

	/**
	 * A negative cellIndex appends a new cell; otherwise the cell already at that index is filled.
	 * The text goes into a new run in the cell's first paragraph, aligned as given.
	 */
	private void makeCell(XWPFTableRow row, String color, ParagraphAlignment align, String columnLabel, int cellIndex) {
		XWPFTableCell cell;
		if (cellIndex < 0) {
			cell = row.createCell();
		} else {
			cell = row.getCell(cellIndex);
		}
		cell.setColor(color);

		// A new cell holds one empty paragraph, so get(0) finds it.
		List<XWPFParagraph> paragraph = cell.getParagraphs();
		paragraph.get(0).setAlignment(align);
		XWPFRun run = paragraph.get(0).createRun();
		run.setText(columnLabel);
	}
}
