package com.quavilix.seculogic.servlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.file.Files;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Streams a PNG chart image from disk as it is (used for captured report charts).
 */
@Provider
@Produces("image/png")
public class PngChartProvider implements MessageBodyWriter<File> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return File.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(File file, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return file.length();
	}

	@Override
	public void writeTo(File file, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// A missing file throws NoSuchFileException, an IOException, before anything is written.
		Files.copy(file.toPath(), entityStream);
		entityStream.flush();
	}
}
