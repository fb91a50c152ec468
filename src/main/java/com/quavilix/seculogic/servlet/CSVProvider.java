/*
 * Renders a QuavilixResponse as a downloadable CSV file, "grid.csv", for "text/csv". writeTo walks
 * every response item and each of its result sets in order and appends a block per result set to
 * one buffer. A block is a name line, a creation-time line, a header row, the data rows and a
 * blank line. The buffer is written to the stream in one call at the end.
 */
package com.quavilix.seculogic.servlet;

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

@Provider
@Produces("text/csv")
public class CSVProvider implements MessageBodyWriter<QuavilixResponse> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return true;
	}

	@Override
	public long getSize(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {

		return 0;
	}

	@Override
	public void writeTo(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {

		// Headers are set before any byte is written, so they still reach the client.
		httpHeaders.putSingle("Content-Disposition", "attachment; filename=grid.csv");
		httpHeaders.putSingle("Cache-Control", "max-age=0");

		StringBuffer buff = new StringBuffer();
		ArrayList<QuavilixResponseItem> responseList = quavilixResponse.getResponseList();
		// Both responseList and each resultsetList must be non-null, because the loops call size()
		// on them directly.
		for (int resIdx = 0; resIdx < responseList.size(); resIdx++) {
			QuavilixResponseItem responseItem = responseList.get(resIdx);
			ArrayList<QuavilixResultSet> resultsetList = responseItem.getResultsetList();
			for (int rsltIdx = 0; rsltIdx < resultsetList.size(); rsltIdx++) {
				QuavilixResultSet resultSet = resultsetList.get(rsltIdx);
				convertAResultset(resultSet, buff);
			}
		}

		// getBytes() without an argument encodes with the platform default charset.
		entityStream.write(buff.toString().getBytes());
		entityStream.flush();
	}

	private void convertAResultset(QuavilixResultSet resultSet, StringBuffer outBuff) {

		outBuff.append(resultSet.getName() + "\n");
		outBuff.append("Create Time : " + resultSet.getCreationDate() + "\n");

		// Each cell, the last included, is followed by a comma, so columns a and b give the line
		// "a,b,".
		for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
			// String.valueOf turns a null column name into the text "null".
			outBuff.append(escape(String.valueOf(resultSet.getColumnName(cellIdx))) + ",");
		}
		outBuff.append("\n");

		List<List<String>> rows = resultSet.getRows();
		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			List<?> dataRow = rows.get(rowIdx);
			for (int cellIdx = 0; cellIdx < resultSet.getColumnCount(); cellIdx++) {
				// Each row must have at least getColumnCount() cells, and none may be null, or
				// this line throws.
				String cont = dataRow.get(cellIdx).toString(); 
				outBuff.append(escape(cont));
				outBuff.append(",");
			}
			outBuff.append("\n");
		}
		outBuff.append("\n");
	}

	/**
	 * Quotes a value only if it contains a double quote, a comma or a newline. Inner quotes are
	 * doubled and newlines become a literal backslash followed by n, so the value a"b,c becomes
	 * "a""b,c".
	 */
	private String escape(String orgStr) {
		CharSequence cs1 = "\"";
		CharSequence cs2 = ",";
		CharSequence cs3 = "\n";

		if (!(orgStr.contains(cs1) || orgStr.contains(cs2) || orgStr.contains(cs3))) {
			return orgStr;
		}

		String tmpStr = orgStr.replaceAll("\"", "\"\"");
		tmpStr = tmpStr.replaceAll("\n", "\\\\n");

		return "\"" + tmpStr + "\"";
	}
}
