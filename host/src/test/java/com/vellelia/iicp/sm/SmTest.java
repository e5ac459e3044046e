package com.vellelia.iicp.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.vellelia.iicp.HostTest;
import com.vellelia.yigo.struct.datatable.DataTable;

/** Calls of the sm services on a posted document (JSON text, or null), and query rows as text. */
abstract class SmTest extends HostTest {
	/** The service's result; fails on an error answer. */
	static Object svc(String name, String doc, Object... args) throws Exception {
		Answer a = service(name, JSON.parseObject(doc), args);
		assertEquals(200, a.status(), a.body());
		return a.result();
	}

	/** Every cell of the query's rows, row by row, joined by commas. */
	static String rows(String sql, Object... args) throws Throwable {
		DataTable dt = query(sql, args);
		StringBuilder sb = new StringBuilder();
		for (dt.beforeFirst(); dt.next();) {
			for (int c = 0; c < dt.getMetaData().getColumnCount(); c++) sb.append(sb.length() == 0 ? "" : ",").append(dt.getString(c));
		}
		return sb.toString();
	}
}
