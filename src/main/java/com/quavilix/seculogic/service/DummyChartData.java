/*
 * Generates a synthetic table for chart testing: prepare parses the comma-separated column names
 * and per-column type specs from the request, and execute builds one result set whose column types
 * and rows come from those specs. prepare must run first, because execute reads the colNames,
 * colTypes and rowCount it fills. Each type spec is a keyword, optionally followed by ':' and a
 * parameter, such as a '|' list of text values or a repeat count for dates. With showMeta set,
 * only column metadata is returned and no rows are generated.
 */
package com.quavilix.seculogic.service;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.github.underscore.$;
import com.github.underscore.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.fluttercode.datafactory.impl.DataFactory;

public class DummyChartData extends AbstractProcessor {
	
	@ElParameter
	public String columnNames;
	@ElParameter(desc = "possible type is 'SEQ' 'NUMBER' 'TEXT' 'DATE' ")
	public String columnTypes;
	@ElParameter
	public int rowCount;

	String[] colNames;
	String[] colTypes;
	@Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
		super.prepare(reqItem, loginuser, ctxParam);
		columnNames = (String)reqItem.getReqParam().get("columnNames");
		if (columnNames == null) throw new Exception("'columnNames' required!");
		
		columnTypes = (String)reqItem.getReqParam().get("columnTypes");
		rowCount = (int)reqItem.getReqParam().get("rowCount");
		
		// StringUtils.split drops empty tokens, so "a,,b" gives two names. Types are padded with
		// "TEXT" up to the name count, so names "id,name,at" with types "SEQ" give [SEQ, TEXT,
		// TEXT], and no columnTypes at all makes every column TEXT.
		colNames = StringUtils.split(columnNames,',');
		String[] types = columnTypes == null ? new String[0] : StringUtils.split(columnTypes,',');
		colTypes = Arrays.copyOf(types, Math.max(types.length, colNames.length));
		for (int t = 0; t < colTypes.length; t++) if (colTypes[t] == null) colTypes[t] = "TEXT";
		
	}
	@Override
	public QuavilixResponseItem execute() throws Exception {
		DataFactory df = new DataFactory();
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		QuavilixResultSet ers = new QuavilixResultSet("DummyTabularData");
		ers.setColumnList(Arrays.asList(colNames));
		
		ers.setColumnTypeList($.chain(colTypes)
				.map(new Function1<String, String> ()   {
					@Override
					public String apply(String s) {
						// Only the keyword before ':' is mapped, so "DATE:3" reports Date, and
						// keywords not listed, such as S_TEXT, report String.
						return StringUtils.split(s,':')[0];
					}
				})
				.map(new Function1<String, String> ()   {
					@Override
					public String apply(String s) {
						if (s.equalsIgnoreCase("SEQ"))
							return "Integer";
						else if (s.equalsIgnoreCase("TEXT"))
							return "String";
						else if (s.equalsIgnoreCase("DATE"))
							return "Date";
						else if (s.equalsIgnoreCase("NUMBER"))
							return "Float";
						else
							return "String";
					}
				}).value()
			);
					
		
		resItem.addResultSet(ers);
		
		
		if (this.showMeta) {
			return makeMetaResult(resItem, this);
		} else  {
			for (int i = 0; i < rowCount; i++) {
				ArrayList<String> row = new ArrayList<>(colNames.length);
				// Dates start rowCount five-second steps before now, so rowCount 10 starts 50
				// seconds back and the sequence ends near the current time.
				Date beginDate = new Date(new Date().getTime() - (rowCount * 5000));
				for (int c = 0; c < colNames.length; c++) {
					if (colTypes[c].startsWith("SEQ"))
						row.add(""+(i+1));
					else if (colTypes[c].startsWith("TEXT")) {
						try {
							// A spec without ':' throws on index 1 and falls back to a random
							// name; "TEXT:A|B" cycles A, B, A, B by row index.
							String[] seqText = colTypes[c].split(":")[1].split("\\|");
							System.out.println(colTypes[c]+" seqText "+Arrays.toString(seqText));
							row.add(seqText[ i % seqText.length ] );
						} catch (Exception e) {
							row.add(df.getName());
						}
					} else if (colTypes[c].startsWith("S_TEXT")) {
						row.add("");
					} else if (colTypes[c].startsWith("NUMBER")) {
						int no = df.getNumberBetween(0, 100);
						// Draws below 50 become 0, so roughly half of the cells are zero.
						if (no < 50) no = 0;
						row.add(""+no);
					} else if (colTypes[c].startsWith("DATE")) {
						if (colTypes[c].endsWith("RANDOM")) {
							row.add(""+df.getDateBetween(new Date(new Date().getTime()-9000000), new Date()).getTime());
						} else {
							int everyN = 1;
							try {
								everyN = Integer.parseInt(colTypes[c].split(":")[1]);
							} catch (Exception e) {
							}
							// i/everyN is integer division, so with "DATE:2" rows 0 and 1 share
							// beginDate and rows 2 and 3 get beginDate+5000 ms; "DATE:0" throws
							// ArithmeticException; values are epoch milliseconds as text.
							row.add(""+ (  new Date(beginDate.getTime()+((int)Math.floor(i/everyN)*5000))).getTime());
						}
					} else {
						row.add("");
					}
				}
				ers.addRow(row);
			}

		}
		
		return resItem;
	}
}
