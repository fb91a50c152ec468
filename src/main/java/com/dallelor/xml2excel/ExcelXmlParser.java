package com.dallelor.xml2excel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads grid XML: a &lt;rows&gt; root holding &lt;row&gt;&lt;cell&gt;...&lt;/cell&gt;&lt;/row&gt; elements (as written by
 * com.dallelor.format.xml.DallelorGridXML) and optional header/footer sections such as
 * &lt;head&gt;&lt;columns&gt;&lt;column sort="str"&gt;Name&lt;/column&gt;&lt;/columns&gt;&lt;/head&gt;.
 */
public class ExcelXmlParser {

	private Element root;

	/**
	 * DOCTYPE declarations are refused, so external entities in the posted XML are never resolved.
	 */
	public void setXML(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		root = db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * One array per header line of the given section ("head" or "foot"). Each &lt;columns&gt; child is a
	 * line; &lt;column&gt; elements placed directly in the section form a single line. A missing section
	 * gives an empty array.
	 */
	public ExcelColumn[][] getColumnsInfo(String mode) {
		NodeList sections = root.getElementsByTagName(mode);
		if (sections.getLength() == 0) {
			return new ExcelColumn[0][];
		}
		Element section = (Element) sections.item(0);

		List<Element> lines = children(section, "columns");
		if (lines.isEmpty()) {
			lines.add(section);
		}

		ExcelColumn[][] columns = new ExcelColumn[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			List<Element> cols = children(lines.get(i), "column");
			columns[i] = new ExcelColumn[cols.size()];
			for (int j = 0; j < cols.size(); j++) {
				columns[i][j] = new ExcelColumn(cols.get(j));
			}
		}
		return columns;
	}

	/**
	 * Every &lt;row&gt; in document order; rows nested in rows (tree grids) come after their parent.
	 */
	public ExcelRow[] getGridContent() {
		NodeList rowNodes = root.getElementsByTagName("row");
		ExcelRow[] rows = new ExcelRow[rowNodes.getLength()];
		for (int i = 0; i < rows.length; i++) {
			List<Element> cells = children((Element) rowNodes.item(i), "cell");
			ExcelCell[] rowCells = new ExcelCell[cells.size()];
			for (int j = 0; j < rowCells.length; j++) {
				rowCells[j] = new ExcelCell(cells.get(j));
			}
			rows[i] = new ExcelRow(rowCells);
		}
		return rows;
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
