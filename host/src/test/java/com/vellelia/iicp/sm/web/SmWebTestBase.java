package com.vellelia.iicp.sm.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.iicp.HostTest;

/** Calls of the /sm dashboard endpoints and reading their answers. */
abstract class SmWebTestBase extends HostTest {

	static JSONArray array(String path) throws Exception {
		Answer a = get(path);
		assertEquals(200, a.status(), a.body());
		return JSON.parseArray(a.body());
	}

	static JSONObject object(String path) throws Exception {
		Answer a = get(path);
		assertEquals(200, a.status(), a.body());
		return a.json();
	}

	/** The first row whose key has this value, or null. */
	static JSONObject find(JSONArray rows, String key, Object value) {
		for (int i = 0; i < rows.size(); i++) {
			if (String.valueOf(value).equals(rows.getJSONObject(i).getString(key))) return rows.getJSONObject(i);
		}
		return null;
	}

	static List<String> column(JSONArray rows, String key) {
		return rows.stream().map(r -> ((JSONObject) r).getString(key)).toList();
	}

	/** JSON text with the keys sorted and nulls written, to compare whole answers. */
	static String sorted(Object json) {
		return JSON.toJSONString(json, SerializerFeature.MapSortField, SerializerFeature.WriteMapNullValue);
	}
}
