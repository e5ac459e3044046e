/*
 * Gives the mobile tests shared helpers for folders, in-memory zips and the attachment endpoint.
 * mobileDir resolves a folder under the configured attachment root. pkg builds a one-entry JSON
 * package and hands it to zip, and unzip turns an archive back into a name-to-text map. download
 * and upload call the host's /yigo/attachment endpoint on the test server's port through one
 * shared HttpClient, and one reads the first column of a query.
 */
package com.vellelia.iicp.eam.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.vellelia.iicp.HostTest;
import com.vellelia.yigo.standin.Platform;

/** Helpers of the mobile tests: the package folders, zips, and the attachment endpoints' bytes. */
abstract class MobileFiles extends HostTest {
	/**
	 * Built once and reused by download and upload, since an HttpClient keeps its own connection
	 * pool.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	static Path mobileDir(String folder) {
		// Result is <attachment root>/EAM_MobileManage/<folder>, the layout the export, download
		// and upload jobs read and write.
		return Path.of(Platform.get().setting("iicp.attach.path", null), "EAM_MobileManage", folder);
	}

	/** A zip holding one entry per name. */
	static byte[] zip(Map<String, String> entries) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The stream must be closed before toByteArray, because closing writes the zip's central
		// directory; reading the buffer inside the try would give an archive ZipInputStream cannot
		// list.
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				// Each value is stored as UTF-8 text, in the map's iteration order.
				z.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
		}
		return b.toByteArray();
	}

	/** A package of one JSON file: {"data": [{table: rows}, …]} from table, rows pairs. */
	static byte[] pkg(Object... tableRows) throws IOException {
		// Arguments alternate table name and rows, so integer division counts the pairs; five
		// arguments give two tables and the odd last one is dropped.
		Object[] data = new Object[tableRows.length / 2];
		// Each element becomes a one-key object, so every table sits in its own object of the data
		// array.
		for (int i = 0; i < data.length; i++) data[i] = Map.of((String) tableRows[2 * i], tableRows[2 * i + 1]);
		// The archive always holds exactly one entry, named data.json.
		return zip(Map.of("data.json", JSON.toJSONString(Map.of("data", data))));
	}

	static Map<String, String> unzip(byte[] zip) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Each entry is read whole and decoded as UTF-8; LinkedHashMap keeps archive order,
			// and a repeated entry name keeps only the last text.
			for (ZipEntry e; (e = z.getNextEntry()) != null;) m.put(e.getName(), new String(z.readAllBytes(), StandardCharsets.UTF_8));
		}
		return m;
	}

	static HttpResponse<byte[]> download(String path, String range) throws Exception {
		// path goes into the query string as given, so callers pass plain file names that need no
		// escaping; sourceType is fixed at 1.
		HttpRequest.Builder r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/yigo/attachment?sourceType=1&path=" + path));
		// Without a range the whole file is asked for; otherwise the header is sent verbatim, such
		// as "bytes=100-199".
		if (range != null) r.header("Range", range);
		return HTTP.send(r.GET().build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** POST /yigo/attachment with the zip as multipart field "file". */
	static Answer upload(String fileName, byte[] zip) throws Exception {
		// A fixed boundary works only while the delimiter never occurs inside the zip bytes.
		String boundary = "----mobile7";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// One part named "file" carrying the upload name, then the raw zip, then the closing
		// delimiter with its trailing "--".
		b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		b.write(zip);
		b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/yigo/attachment"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(b.toByteArray())).build();
		HttpResponse<String> a = HTTP.send(r, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		return new Answer(a.statusCode(), a.body());
	}

	static Object one(String sql, Object... args) throws Throwable {
		// Reads column 0 of the query's result, the first column of its first row.
		return query(sql, args).getObject(0);
	}
}
