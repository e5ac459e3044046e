package com.vellelia.iicp.sm.safety;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;

/** Calls of the sm safety services on posted forms; rows made with SQL. OIDs 18000000-18999999. */
abstract class SafetyTestBase extends HostTest {
	/** The by-name service SM + name, on that form (or none), with those arguments. */
	static Answer sm(String name, JSONObject form, Object... args) throws Exception {
		return service("SM" + name, form, args);
	}

	static void sql(String... statements) throws Throwable {
		for (String s : statements) update(s);
	}

	/** The rows of a table of the answered document. */
	static JSONArray rows(Answer a, String table) {
		return a.json().getJSONObject("document").getJSONObject("tables").getJSONArray(table);
	}
}
