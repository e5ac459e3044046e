package com.vellelia.iicp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.standin.Host;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Starts the host once per test run on a fresh database and a free port; the tests call it over
 * HTTP as its users do, and make or read their rows with SQL.
 */
public abstract class HostTest {
	private static ConfigurableApplicationContext app;
	protected static int port;
	protected static Path dir;
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeAll
	static synchronized void startHost() throws Exception {
		if (app != null) return;
		dir = Files.createTempDirectory("iicp-test");
		app = new SpringApplicationBuilder(Host.class).run("--server.port=0",
				"--iicp.db.url=jdbc:sqlite:" + dir.resolve("test.db"),
				"--iicp.solution.path=" + dir.resolve("solution"));
		port = Integer.parseInt(app.getEnvironment().getProperty("local.server.port"));
	}

	/** An HTTP answer: status and body. */
	public record Answer(int status, String body) {
		public JSONObject json() {
			return JSON.parseObject(body);
		}

		public Object result() {
			return json().get("result");
		}

		public JSONArray rows() {
			return json().getJSONArray("result");
		}

		public String error() {
			return json().getString("error");
		}
	}

	protected static Answer get(String path) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Cookie", "clientID=test").GET().build();
		HttpResponse<String> a = HTTP.send(r, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		return new Answer(a.statusCode(), a.body());
	}

	protected static Answer post(String path, Object body) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Cookie", "clientID=test")
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : JSON.toJSONString(body))).build();
		HttpResponse<String> a = HTTP.send(r, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		return new Answer(a.statusCode(), a.body());
	}

	/** A by-name service called with these arguments and no document. */
	protected static Answer service(String name, Object... args) throws Exception {
		return post("/yigo/service/" + name, call(null, args));
	}

	/** A by-name service called on a posted document, with these arguments. */
	protected static Answer service(String name, JSONObject document, Object... args) throws Exception {
		return post("/yigo/service/" + name, call(document, args));
	}

	/** A call body: the arguments, and the document (null for none). */
	protected static JSONObject call(JSONObject document, Object... args) {
		JSONObject body = new JSONObject();
		body.put("args", JSONArray.parseArray(JSON.toJSONString(args)));
		if (document != null) body.put("document", document);
		return body;
	}

	/** A posted document: its data object, an OID to load (0 for none) and table rows. */
	protected static JSONObject document(String dataObject, long oid, JSONObject tables) {
		JSONObject d = new JSONObject();
		d.put("dataObject", dataObject);
		d.put("oid", oid);
		d.put("tables", tables);
		return d;
	}

	/** A posted form: data object, OID to load (0: new) and its tables as JSON text (null: none). */
	protected static JSONObject form(String dataObject, long oid, String tables) {
		return document(dataObject, oid, tables == null ? null : JSON.parseObject(tables));
	}

	protected static DataTable query(String sql, Object... args) throws Throwable {
		return Platform.get().runInContext(ctx -> ctx.getDBManager().execPrepareQuery(sql, args));
	}

	protected static int update(String sql, Object... args) throws Throwable {
		return Platform.get().runInContext(ctx -> ctx.getDBManager().execPrepareUpdate(sql, args));
	}
}
