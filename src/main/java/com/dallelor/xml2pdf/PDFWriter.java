package com.dallelor.xml2pdf;

import com.dallelor.xml2excel.ExcelCell;
import com.dallelor.xml2excel.ExcelColumn;
import com.dallelor.xml2excel.ExcelRow;
import com.dallelor.xml2excel.ExcelXmlParser;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes grid XML (see ExcelXmlParser) as one PDF table on A4 landscape pages: every header line
 * of the "head" section on top of each page, then the rows.
 */
public class PDFWriter {

	private static final Color HEADER_COLOR = new Color(209, 229, 254);
	private static final Color ODD_ROW_COLOR = new Color(227, 239, 255);

	public void generate(String xml, HttpServletResponse resp) throws IOException {
		ExcelXmlParser parser = new ExcelXmlParser();
		try {
			parser.setXML(xml);
		} catch (Exception e) {
			throw new IOException("Invalid grid xml", e);
		}
		ExcelColumn[][] heads = parser.getColumnsInfo("head");
		ExcelRow[] rows = parser.getGridContent();

		// Without a header the widest row decides the column count. Shorter lines are padded with
		// empty cells and longer ones are cut.
		int colCount = heads.length > 0 ? heads[heads.length - 1].length : 0;
		if (colCount == 0) {
			for (ExcelRow row : rows) {
				colCount = Math.max(colCount, row.getCells().length);
			}
		}
		colCount = Math.max(colCount, 1);

		resp.setContentType("application/pdf");
		resp.setHeader("Content-Disposition", "attachment; filename=grid.pdf");

		try {
			// Korean CJK font shipped inside OpenPDF (not embedded), so Hangul as well as Latin text
			// is shown.
			BaseFont baseFont = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", BaseFont.NOT_EMBEDDED);
			Font headerFont = new Font(baseFont, 9, Font.BOLD);
			Font cellFont = new Font(baseFont, 8);

			PdfPTable table = new PdfPTable(colCount);
			table.setWidthPercentage(100);
			for (ExcelColumn[] head : heads) {
				for (int i = 0; i < colCount; i++) {
					addCell(table, i < head.length ? head[i].getName() : "", headerFont, HEADER_COLOR);
				}
			}
			table.setHeaderRows(heads.length);

			for (int r = 0; r < rows.length; r++) {
				ExcelCell[] cells = rows[r].getCells();
				for (int i = 0; i < colCount; i++) {
					addCell(table, i < cells.length ? cells[i].getValue() : "", cellFont, r % 2 == 0 ? Color.WHITE : ODD_ROW_COLOR);
				}
			}

			Document doc = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
			PdfWriter writer = PdfWriter.getInstance(doc, resp.getOutputStream());
			doc.open();
			// An empty grid still gives a one-page document instead of a "no pages" error.
			writer.setPageEmpty(false);
			doc.add(table);
			doc.close();
		} catch (RuntimeException e) {
			throw new IOException("PDF generation failed", e);
		}
	}

	private void addCell(PdfPTable table, String text, Font font, Color bgColor) {
		PdfPCell cell = new PdfPCell(new Phrase(text, font));
		cell.setBackgroundColor(bgColor);
		cell.setPadding(3);
		table.addCell(cell);
	}
}
