package com.vellelia.yigo.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Stand-in for the platform: file helpers. */
public class FileUtil {
	/** The path without trailing slashes. */
	public static String removeSlant(String path) {
		String p = path;
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
		return p;
	}

	public static byte[] File2byte(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
