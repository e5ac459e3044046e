/*
 * Streams a file through MessageDigest to get its MD5 digest, and prints digests as lower-case
 * hex.
 */
package com.twmacinta.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the fast-md5 library (not served): hands on to java.security.MessageDigest. */
public class MD5 {
	public static byte[] getHash(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) md.update(buf, 0, n);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex. */
	public static String asHex(byte[] hash) {
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
