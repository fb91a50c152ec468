/*
 * Static wrappers: copy overwrites an existing target through Files.copy, and readAll drains a
 * gzip stream fully into memory as decompressed bytes.
 */
package com.quavilix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;

public class FileUtil {

	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static byte[] readAll(GZIPInputStream in) throws IOException {
		return in.readAllBytes();
	}
}
