package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;

/** Helpers of the eam maintenance tests (OIDs 4000000-4999999). */
abstract class MaintainTestBase extends HostTest {
	/** Calls an EAM service on a document and answers its result; fails on an error answer. */
	static Object eam(String name, JSONObject document, Object... args) throws Exception {
		Answer a = service("EAM" + name, document, args);
		assertEquals(200, a.status(), a.body());
		return a.result();
	}

	/** The first cell of a query, as text (null for none). */
	static String cell(String sql, Object... args) throws Throwable {
		var t = query(sql, args);
		return t.size() == 0 ? null : t.getString(0);
	}

	/** Now moved by days, as the stand-in stores date-times. */
	static String days(int n) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + n * 86400000L));
	}

	static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The alert status the jobs take for a code: the first row with it (two parts seed these codes). */
	static String alert(String code) throws Throwable {
		return cell("select oid from EAM_AlertStatus_H where code=?", code);
	}

	// work-order and maintain statuses of the eam seed rows
	static final String INITIAL = "10441", ASSIGNED = "10442", FINISHED = "10443", CANCED = "10444";
	static final String M_INITIAL = "10433", REPAIRED = "10434", PARTIAL = "10472";
}
