/*
 * Turns a QuavilixResponse into the HTTP body by building the whole payload in memory with bytes()
 * and writing it in a single call.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.servlet.frontend.mapper.QuavilixResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a QuavilixResponse in its binary wire format (see QuavilixResponse.bytes()).
 */
@Provider
@Produces("application/elv")
public class QuavilixProvider implements MessageBodyWriter<QuavilixResponse> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Accepts every call without checking the type or the media type.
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
		// Serializing before writing means a failure leaves the stream untouched, with nothing
		// partial sent.
		byte[] data;
		try {
			data = quavilixResponse.bytes();
		} catch (IOException e) {
			// An IOException passes through as it is; any other exception is wrapped so that only
			// the declared exception types leave writeTo.
			throw e;
		} catch (Exception e) {
			throw new IOException("QuavilixResponse serialization failed", e);
		}
		entityStream.write(data);
		entityStream.flush();
	}
}
