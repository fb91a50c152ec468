/*
 * Integration tests that drive the running server over HTTP for its jobs that produce or consume
 * files: the media-typed answers of the do.v2 gateway, xls, csv and docx export, grid XML turned
 * into PDF, stored report download, spreadsheet upload into the dictionary, YAML and JSON layout
 * files, and chart capture to PNG. Each test takes a logged-in client from ServerFixture.login and
 * builds its requests through the static helpers, which all end in send and read bodies as bytes,
 * so binary answers can be parsed with jxl, POI, PdfReader or ImageIO. Some tests also set up
 * server-side state directly (a Derby row, files under Config.getDataDir(), a phantomjs stub under
 * the seculogic.home property) before the request that reads it.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.CommonByteArrayInput;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

class FileJobsTest {
	static final String GW = "/api/3.0/gateway/";
	static final String P = "com.quavilix.servlet.mapper.configuration.";
	/**
	 * One gateway request that reads every site, reused by most tests so that each output format
	 * is checked against the same data.
	 */
	static final String SITES = item("SiteInfoDsProcessor", "\"crudType\":\"READ_ALL\"");

	/**
	 * params is pasted in as raw JSON members, with nothing escaped, so callers pass ready-quoted
	 * fragments; item("X", "\"a\":1") gives
	 * {"requestList":[{"reqId":"r1","procClass":"com.quavilix.servlet.mapper.configuration.X","reqParam":{"a":1}}]},
	 * and an empty params gives "reqParam":{}.
	 */
	static String item(String proc, String params) {
		return "{\"requestList\":[{\"reqId\":\"r1\",\"procClass\":\"" + P + proc + "\",\"reqParam\":{" + params + "}}]}";
	}

	/**
	 * Every helper goes through here; the body is kept as raw bytes because several answers are
	 * spreadsheets, PDFs or images.
	 */
	static HttpResponse<byte[]> send(HttpClient c, HttpRequest.Builder b) throws Exception {
		return c.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * The Accept header alone chooses the answer format; doV2AnswersInEachMediaType sends the same
	 * body with four different values.
	 */
	static HttpResponse<byte[]> doV2(HttpClient c, String accept, String body) throws Exception {
		return send(c, HttpRequest.newBuilder(URI.create(ServerFixture.BASE + GW + "do.v2")).header("Accept", accept)
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	static String json(HttpClient c, String body) throws Exception {
		return new String(doV2(c, "application/json", body).body(), StandardCharsets.UTF_8);
	}

	/**
	 * Sends a single form field; only the value is URL-encoded, so name must already be safe for a
	 * form body.
	 */
	static HttpResponse<byte[]> form(HttpClient c, String path, String name, String value) throws Exception {
		return send(c, HttpRequest.newBuilder(URI.create(ServerFixture.BASE + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8))));
	}

	static HttpResponse<byte[]> get(HttpClient c, String path) throws Exception {
		return send(c, HttpRequest.newBuilder(URI.create(ServerFixture.BASE + path)));
	}

	@Test
	void doV2AnswersInEachMediaType() throws Exception {
		HttpClient c = ServerFixture.login();
		assertTrue(json(c, SITES).contains("\"name\":\"selectAll_SiteList\""));

		// The elv answer is a binary stream read field by field, and its first two text fields are
		// expected to be the response name and the status.
		HttpResponse<byte[]> elv = doV2(c, "application/elv", SITES);
		assertEquals("application/elv", elv.headers().firstValue("Content-Type").get());
		CommonByteArrayInput in = new CommonByteArrayInput(elv.body());
		assertEquals("QuavilixResponse", in.readText());
		assertEquals("OK", in.readText());

		HttpResponse<byte[]> xls = doV2(c, "application/vnd.ms-excel", SITES);
		// jxl's getCell takes column then row, so (0, 0) is the top-left cell, which holds the
		// result name.
		assertEquals("selectAll_SiteList", Workbook.getWorkbook(new ByteArrayInputStream(xls.body())).getSheet(0).getCell(0, 0).getContents());

		HttpResponse<byte[]> avro = doV2(c, "application/avro", SITES);
		assertEquals(200, avro.statusCode());
		assertTrue(new String(avro.body(), StandardCharsets.UTF_8).contains("selectAll_SiteList"));
	}

	@Test
	void exportGivesXlsCsvAndDocx() throws Exception {
		HttpClient c = ServerFixture.login();
		byte[] xls = form(c, GW + "export/xls", "reqItem", SITES).body();
		// Column 0, row 2: in the exported sheet the parameter names start on the third row, under
		// the rows above them.
		assertEquals("crudType", Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0).getCell(0, 2).getContents());

		HttpResponse<byte[]> csv = form(c, GW + "export/csv", "reqItem", SITES);
		assertEquals("text/csv", csv.headers().firstValue("Content-Type").get());
		// The CSV is expected to carry a header row of the request fields, each followed by a
		// comma, and then a row of their values.
		assertTrue(new String(csv.body(), StandardCharsets.UTF_8).contains("crudType,dsType,xml,rowTotal,\nREAD_ALL,site,"));

		// Row 0 of the first table is the header, so row 1 holds the first value;
		// try-with-resources closes the POI document.
		try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(form(c, GW + "export/docx", "reqItem", SITES).body()))) {
			assertEquals("READ_ALL", doc.getTables().get(0).getRow(1).getCell(0).getText());
		}
	}

	@Test
	void gridXmlGivesPdfAndResultSet() throws Exception {
		// Two columns typed "str" and "int", and a second row whose first cell is an empty CDATA
		// section, so both the PDF and the result-set parsing get an empty cell.
		String xml = "<rows><head><column sort=\"str\">Name</column><column sort=\"int\">Count</column></head>"
				+ "<row><cell>alpha</cell><cell>3</cell></row><row><cell><![CDATA[]]></cell><cell>4</cell></row></rows>";
		// The XML is URL-encoded here and encoded once more inside form, so the request body
		// carries it encoded twice.
		HttpResponse<byte[]> pdf = form(ServerFixture.login(), "/pdf.do", "grid_xml", URLEncoder.encode(xml, StandardCharsets.UTF_8));
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		PdfReader reader = new PdfReader(pdf.body());
		// Two short rows must fit on a single page.
		assertEquals(1, reader.getNumberOfPages());
		// cells are shown in the CJK font as UCS-2 strings
		assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains("\0a\0l\0p\0h\0a"));

		QuavilixResultSet rs = new QuavilixResultSet("grid", xml);
		assertEquals(java.util.List.of("Name", "Count"), rs.getColumnList());
		// The sort attribute sets the column type: "str" becomes String and "int" becomes Float.
		assertEquals(java.util.List.of("String", "Float"), rs.getColumnTypeList());
		assertEquals(java.util.List.of("alpha", "3"), rs.getRows().get(0));
		// The row with the empty cell still counts, which gives two rows and not one.
		assertEquals(2, rs.getRows().size());
	}

	@Test
	void reportFileDownloadsWithItsRow() throws Exception {
		HttpClient c = ServerFixture.login();
		// The report must exist as a row in CO_TEMPLATE_REPORTV2 before its file can be
		// downloaded; the id 7 here matches the 7.xls and 7.pdf file names below.
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO CO_TEMPLATE_REPORTV2 (PRODUCT, REPORT_ID, TITLE, IS_TEMPLATE) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, "seculogic");
			ps.setInt(2, 7);
			ps.setString(3, "Weekly");
			ps.setBoolean(4, false);
			ps.executeUpdate();
		}
		Path dir = Files.createDirectories(Path.of(Config.getDataDir(), "report", "seculogic"));
		// A real xls export is stored as the report file, so the byte comparison at the download
		// checks a genuine spreadsheet passing through unchanged.
		byte[] xls = form(c, GW + "export/xls", "reqItem", SITES).body();
		Files.write(dir.resolve("7.xls"), xls);
		// This file only starts with the PDF header text; the server is expected to send it back
		// unchanged, not parse it.
		Files.write(dir.resolve("7.pdf"), "%PDF-1.4 report".getBytes());

		// The product is written "SecuLogic" and the id as "7.xls", yet this is expected to
		// resolve to report/seculogic/7.xls; the trailing Weekly.xls is the title.
		HttpResponse<byte[]> got = get(c, GW + "report/xls/SecuLogic/7.xls/Weekly.xls");
		assertEquals("application/vnd.ms-excel", got.headers().firstValue("Content-Type").get());
		assertArrayEquals(xls, got.body());
		HttpResponse<byte[]> pdf = get(c, GW + "report/pdf/seculogic/7/Weekly.pdf");
		// The header is expected to be exactly "attachment;", with no file name.
		assertEquals("attachment;", pdf.headers().firstValue("Content-Disposition").get());
		assertEquals("%PDF-1.4 report", new String(pdf.body()));
		// Id 8 has neither a row nor a file, and the request is expected to fail with 500.
		assertEquals(500, get(c, GW + "report/xls/seculogic/8/none.xls").statusCode());
	}

	@Test
	void uploadedSpreadsheetLoadsIntoI18N() throws Exception {
		HttpClient c = ServerFixture.login();
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(xls);
		WritableSheet sheet = wb.createSheet("dict", 0);
		// Row 0 is a title, row 1 gives the code column and one column per language, then the data
		// rows; the code "dup" is given twice so the load has to handle a duplicate.
		String[][] cells = { { "Dictionary" }, { "MSG_CODE", "KO", "EN" }, { "menu.home", "홈", "Home" }, { "dup", "a", "b" }, { "dup", "c", "d" } };
		for (int r = 0; r < cells.length; r++) {
			for (int col = 0; col < cells[r].length; col++) {
				sheet.addCell(new Label(col, r, cells[r][col]));
			}
		}
		// write must come before close, otherwise the workbook bytes never reach the stream.
		wb.write();
		wb.close();

		String boundary = "b7b7b7";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The multipart body is built by hand: boundary line, part headers, a blank line, the file
		// bytes, then the closing boundary ending in "--".
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"dataFile\"; filename=\"dict.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes());
		body.write(xls.toByteArray());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes());
		String up = new String(send(c, HttpRequest.newBuilder(URI.create(ServerFixture.BASE + GW + "upload"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body());
		// The upload answer uses the uploaded file name as its reqId.
		assertTrue(up.contains("\"reqId\":\"dict.xls\""), up);
		assertTrue(new File(Config.getDataDir(), "tmp/dict.xls").isFile());

		// The reset refers to the upload only by its file name, which is looked up in the tmp
		// folder checked just above.
		assertTrue(json(c, item("I18NResetProcessor", "\"dictFileName\":\"dict.xls\"")).contains("\"status\":\"OK\""));
		String en = json(c, item("I18NListProcessor", "\"lang\":\"en\""));
		// Each list row is language, code, text and a "true" flag.
		assertTrue(en.contains("[\"en\",\"menu.home\",\"Home\",\"true\"]"), en);
		// Neither row with the duplicated code is loaded, not even the first one.
		assertTrue(!en.contains("\"dup\""), en);
		assertTrue(json(c, item("I18NListProcessor", "\"lang\":\"ko\"")).contains("\"홈\""));
		// A name with a parent-directory step is refused before any file is read.
		assertTrue(json(c, item("I18NResetProcessor", "\"dictFileName\":\"../dict.xls\"")).contains("Invalid dictionary file name"));
	}

	@Test
	void menuLayoutPresetAndTabFilesLoadAndSave() throws Exception {
		HttpClient c = ServerFixture.login();
		String board = "\"product\":\"SecuLogic\",\"dashBoardName\":\"main\"";
		HttpResponse<byte[]> yaml = doV2(c, "text/x-yaml", item("GetMenuitemProcessor", board));
		// With no saved menu, the YAML answer is the default chart menu file.
		assertTrue(new String(yaml.body()).startsWith("# Default chart menu"));

		// A PRESET request in group mode answers with a group-mode message instead of presets.
		assertTrue(json(c, item("CDPMenuItem", board + ",\"menuType\":\"PRESET\",\"isGroupMode\":true")).contains("group mode"));
		json(c, item("CDPSaveUserChartPreset", board + ",\"data\":\"- id: mine\""));
		assertTrue(json(c, item("CDPMenuItem", board + ",\"menuType\":\"USER\"")).contains("[\"- id: mine\",\"yaml\"]"));
		// After one saved user preset, ALL is expected to return exactly two rows.
		assertTrue(json(c, item("CDPMenuItem", board + ",\"menuType\":\"ALL\"")).contains("\"rowCount\":2"));
		// A dashboard name that climbs out of its folder has to end with an ERROR status.
		assertTrue(json(c, item("CDPMenuItem", "\"product\":\"x\",\"dashBoardName\":\"../../..\",\"menuType\":\"ALL\"")).contains("\"status\":\"ERROR\""));

		String tab = board + ",\"tabbarId\":\"1\"";
		String load = item("CDPLoadCustomLayout", tab + ",\"loadDefault\":false");
		assertTrue(json(c, load).contains("# Default layout of tab 1"));
		json(c, item("CDPSaveCustomeLayout", tab + ",\"data\":\"rows: [[tps]]\""));
		assertTrue(json(c, load).contains("[\"rows: [[tps]]\",\"yaml\"]"));
		// With loadDefault true, the default layout comes back even though a custom layout was
		// just saved.
		assertTrue(json(c, item("CDPLoadCustomLayout", tab + ",\"loadDefault\":true")).contains("# Default layout of tab 1"));
		json(c, item("CDPResetLayout", tab));
		// After the reset, a normal load falls back to the default layout again.
		assertTrue(json(c, load).contains("# Default layout of tab 1"));

		assertTrue(json(c, item("MenuXml2JSONProcessor", "\"productName\":\"SecuLogic\"")).contains("configuration/server"));

		// Before anything is saved, the global tab layout loads as an empty JSON object of type
		// json.
		assertTrue(json(c, item("GlobalTabLayoutLoadProcessor", "")).contains("[\"{}\",\"json\"]"));
		// After Java and JSON unescaping, the saved value is the text {"tabs":[1]}.
		json(c, item("GlobalTabLayoutSaveProcessor", "\"data\":\"{\\\"tabs\\\":[1]}\""));
		assertTrue(json(c, item("GlobalTabLayoutLoadProcessor", "")).contains("[\"{\\\"tabs\\\":[1]}\",\"json\"]"));
	}

	@Test
	void captureWritesPngServedByChartImg() throws Exception {
		// The capture expects phantomjs under seculogic.home/plugin/phantomjs/linux/<data model>/,
		// where sun.arch.data.model is the JVM's bit width, such as "64".
		Path phantom = Path.of(System.getProperty("seculogic.home"), "plugin", "phantomjs", "linux",
				System.getProperty("sun.arch.data.model"), "phantomjs");
		Files.createDirectories(phantom.getParent());
		Files.copy(Path.of("stubs/phantomjs/phantomjs"), phantom, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// setExecutable returns false when the flag cannot be set, and without it the stub could
		// not be run.
		assertTrue(phantom.toFile().setExecutable(true));

		HttpClient c = ServerFixture.login();
		// viewParam and dataParam are JSON text nested inside the JSON body; the answer is a
		// relative URL under chart/img/.
		String url = ServerFixture.postJson(c, GW + "capture/url", "{\"viewParam\":\"{\\\"width\\\":320,\\\"height\\\":200}\",\"dataParam\":\"{}\"}").body();
		assertTrue(url.startsWith(GW + "chart/img/rpt_"), url);
		HttpResponse<byte[]> png = send(c, HttpRequest.newBuilder(URI.create(ServerFixture.BASE + url)));
		assertEquals("image/png", png.headers().firstValue("Content-Type").get());
		// The image width has to match the 320 passed in viewParam.
		assertEquals(320, ImageIO.read(new ByteArrayInputStream(png.body())).getWidth());
	}
}
