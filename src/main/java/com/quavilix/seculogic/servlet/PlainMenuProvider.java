/*
 * Writes a QuavilixResponse for the text/x-yaml media type as the raw result strings of its items,
 * UTF-8 encoded and in list order. No separator goes between items, and the stream is neither
 * flushed nor closed here.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
@Produces("text/x-yaml")
public class PlainMenuProvider implements MessageBodyWriter<QuavilixResponse> {
	public PlainMenuProvider() {
        super();
    }
    @Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    	// Prints the selection arguments to standard output on every call, then accepts
    	// unconditionally.
    	System.out.println("isWriteable -----------------------");
    	System.out.println(type              ) ;
    	System.out.println(genericType       ); 
    	System.out.println(annotations       );
    	System.out.println(mediaType         );
		return true;
	}

	@Override
	public long getSize(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return 0;
	}

	@Override
	public void writeTo(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		ArrayList<QuavilixResponseItem> responseList = quavilixResponse.getResponseList();
		for (int i = 0; i < responseList.size(); i++) {
			QuavilixResponseItem quavilixResponseItem = responseList.get(i);
			// A null raw result throws NullPointerException, leaving the body cut off after the
			// items already written.
			byte[] bytes = quavilixResponseItem.getRawResult().getBytes(StandardCharsets.UTF_8);
			entityStream.write(bytes);
		}
	}
}
