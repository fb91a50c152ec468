/*
 * Declares the JAX-RS application rooted at "api/3.0/" and lists the resource classes, body
 * providers and the Jersey multipart feature the runtime should load. For writers such as
 * AvroProvider and CSVProvider, the requested media type chooses among them through their
 * @Produces values.
 */
package com.quavilix.seculogic.servlet;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

@ApplicationPath("api/3.0/")
public class QuavilixApiApp extends Application {

	@Override
	public Set<Class<?>> getClasses() {
		// The runtime reads this set only as a collection of classes, so insertion order is
		// irrelevant and a duplicate entry collapses to one.
		Set<Class<?>> s = new HashSet<Class<?>>();
		s.add(ConfigServiceServlet.class);
		s.add(PolicyServiceServlet.class);
		s.add(CommonServiceServlet3.class);
		s.add(ExcelProvider.class);
		s.add(AvroProvider.class);
		s.add(CSVProvider.class);
		s.add(WordProvider.class);

		s.add(PlainMenuProvider.class);
		s.add(QuavilixProvider.class);

		s.add(ExcelFileProvider.class);
		s.add(PngChartProvider.class);

		// Add support for multipart data (easier file upload)
		s.add(MultiPartFeature.class);
		return s;
	}

}
