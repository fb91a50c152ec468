package com.quavilix.seculogic.servlet;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * Streams a PNG chart image from disk as it is (used for captured charts).
 */
@Provider
@Produces("image/png")
public class PngChartProvider extends ExcelFileProvider {
}
