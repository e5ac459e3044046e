package com.vellelia.iicp.eam;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;

/** Helpers of the eam tests: table rows as JSON, dates relative to today, binary answers. */
abstract class EamTest extends HostTest {
	/** {"T": [rows]} from pairs of table key and rows. */
	static JSONObject tables(Object... keyAndRows) {
		JSONObject t = new JSONObject(true);
		for (int i = 0; i < keyAndRows.length; i += 2) t.put((String) keyAndRows[i], keyAndRows[i + 1]);
		return t;
	}

	/** Rows from JSON text, e.g. rows("{OID:1,No:'A'}", "{OID:2}"). */
	static JSONArray rows(String... rows) {
		JSONArray a = new JSONArray();
		for (String r : rows) a.add(JSON.parseObject(r));
		return a;
	}

	/** Today plus days, as stored date-time text. */
	static String day(int plusDays) {
		return LocalDate.now().plusDays(plusDays) + " 00:00:00";
	}

	static HttpResponse<byte[]> postBytes(String path, Object body) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))).build();
		return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofByteArray());
	}
}
