/*
 * Pins down the rules behind the dashboard endpoints on rows inserted with SQL. It covers the
 * paging of the meeting list, the hidden danger level filter and overdue counting, and the drill
 * plan answer when no department is found. It also covers level lists and checks without a
 * department in the safety check, both temporary power kinds, the department named for a position,
 * and date formatting from several threads. Each test uses its own OIDs and years far from others,
 * so the endpoints' filters only meet its rows, except where a count is taken before and after.
 */
package com.vellelia.iicp.sm.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.sm.web.controller.safe.HiddenDangerChecks;
import com.vellelia.iicp.sm.web.controller.safe.SafeFirm;

/** The rules and branches the dashboard endpoints rest on (OIDs 13100000+). */
class SafeDashboardRulesTest extends SmWebTestBase {

	/** The page's limit values bind after the statement's own three values: ten rows, in order. */
	@Test
	void meetingPageHoldsTheFirstTenOfTheUsersMeetings() throws Throwable {
		// Eleven meetings on the first eleven days of May 2035, all for operator 1, with numbers
		// T13P01 to T13P11. Only ten should come back, from T13P01 to T13P10, which also pins the
		// order.
		for (int i = 1; i <= 11; i++) {
			update("INSERT INTO OA_Meeting_H (OID, No, StartTime, Status) VALUES (?, ?, ?, 2400)", 13100000 + i, String.format("T13P%02d", i), String.format("2035-05-%02d 09:00:00", i));
			update("INSERT INTO OA_Meeting_D (OID, SOID, OperatorID) VALUES (?, ?, 1)", 13100100 + i, 13100000 + i);
		}
		List<String> nos = column(array("/sm/safeBrowser?startTime=2035-05-01&endTime=2035-05-31"), "NO");
		assertEquals(10, nos.size());
		assertEquals("T13P01", nos.get(0));
		assertEquals("T13P10", nos.get(9));
	}

	/** JCJB is text compared with a number; an open check without rectification date counts as overdue. */
	@Test
	void hiddenDangerLevelFilterAndOverdueRules() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13100201, 'T13R2', '规则车间')");
		// Two checks have JCJB '2' and one has '1', so level=2 gives Sum 2. Of the two, 13100203's
		// deadline is 2099, which leaves 13100202, with ZgDate 0 and status 2300, as the one
		// overdue.
		update("INSERT INTO HiddenDangerChecksHead (OID, No, Status, SSDW, JCJB, Level, JCDate, ZgDate) VALUES (13100202, 'T13R1', 2300, 13100201, '2', '1', 20360105, 0), (13100203, 'T13R2', 55, 13100201, '2', '1', 20361105, 20991231), (13100204, 'T13R3', 55, 13100201, '1', '1', 20360105, 20200101)");
		// month=0 takes the whole year 2036.
		JSONObject dep = object("/sm/hiddenDangerChecks?level=2&years=2036&month=0").getJSONArray("dataList").getJSONObject(0);
		assertEquals("规则车间", dep.getString("Department"));
		assertEquals(2, dep.getIntValue("Sum"));
		assertEquals(1, dep.getIntValue("Making"));
		assertEquals(1, dep.getIntValue("overdatenum"));
	}

	/** A year without departments answers only msg and success. */
	@Test
	void emergencyDrillPlanWithoutDepartmentsAnswersOnlySuccess() throws Throwable {
		// The detail's Util 13100399 has no SM_Department_H row, which is how this year ends up
		// without departments.
		update("INSERT INTO EmergencyDrillPlan1Head (OID, Status, PlantYear) VALUES (13100301, 2400, 2037)");
		update("INSERT INTO EmergencyDrillPlanDetail (OID, SOID, Util, DrillDate, DillNum, FinDillNum) VALUES (13100302, 13100301, 13100399, 1, 2, 1)");
		JSONObject r = object("/sm/emergencyDrillPlan?Years=2037");
		assertEquals("Y", r.getString("success"));
		assertFalse(r.containsKey("dataList"));
	}

	/** A level list that is not digits and commas is dropped; a check without department is keyed "null". */
	@Test
	void safetyCheckIgnoresABadLevelListAndKeysNoDepartmentAsNull() throws Throwable {
		update("INSERT INTO PM_AQSCQRHead (OID, DW, JB, CheckName, CheckNo) VALUES (13100401, 0, 4, '无部门检查', 'T13CK9')");
		update("INSERT INTO PM_AQSCQRDetail (OID, SOID, SJJCDate, SFHG) VALUES (13100402, 13100401, '2038-07-01 00:00:00', 0)");
		// The decoded level text contains a parenthesis and spaces, so it is not digits and commas
		// and is dropped. The JB 4 check is then counted with its SFHG 0 detail as one
		// unqualified.
		JSONObject r = object("/sm/safetyCheck?InspectionLevel=1)%20or%20(1=1&Years=2038&Months=7");
		assertEquals(1, r.getJSONArray("Count").getJSONObject(0).getIntValue("SUM4UNQUALIFIEDNUM"));
		// With DW 0 the check's details are listed in MoreInfo under the text key "null".
		assertEquals("T13CK9", r.getJSONObject("MoreInfo").getJSONArray("null").getJSONObject(0).getString("CHECKNO"));
	}

	/** Both temporary-power kinds land under LSCOUNT (the union of parenthesized selects). */
	@Test
	void specialWorkCountsBothTemporaryPowerKindsTogether() throws Throwable {
		// The count is read before inserting, so the +2 check holds whatever permits other tests
		// or data left in the tables.
		int before = object("/sm/getSpecialWork").getJSONArray("Count").getJSONObject(0).getIntValue("LSCOUNT");
		update("INSERT INTO ETemporaryPowerApproveHead (OID, No, Status, HomeworkFor, IsOutUnit) VALUES (13100501, 'T13LS1', 2400, '照明', 0)");
		update("INSERT INTO ETemporaryPowerDtls (OID, SOID, EndTime) VALUES (13100502, 13100501, '2099-01-01 00:00:00')");
		update("INSERT INTO SpeicalPowerHead (OID, No, Status, HomeworkFor, IsOutUnit) VALUES (13100503, 'T13LS2', 2400, '检修', 1)");
		update("INSERT INTO SpeicalPowerDtls (OID, SOID, EndTime) VALUES (13100504, 13100503, '2099-01-01 00:00:00')");
		JSONObject r = object("/sm/getSpecialWork");
		List<String> types = column(r.getJSONObject("DetailTable").getJSONArray("LSCOUNT"), "TYPE");
		// One permit of each table is added; exactly one listed row has this TYPE, and LSCOUNT
		// rises by both.
		assertEquals(1, types.stream().filter("二级临时用电"::equals).count());
		assertEquals(before + 2, r.getJSONArray("Count").getJSONObject(0).getIntValue("LSCOUNT"));
	}

	/** A position's department is named though no hidden danger of the node is on it. */
	@Test
	void positionDepartmentIsNamedWithoutHiddenDangerOnIt() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13100601, 'T13R6', '岗位车间')");
		// SOID 0 links the detail to no position head, and no hidden danger row names the
		// department; the name must still come back.
		update("INSERT INTO SM_Position_Detail (OID, SOID, ProductPositionID, DepartmentID, DutyID, TotalPerson, CheckPersonNum, TotalQuantityD) VALUES (13100602, 0, 13100603, 13100601, 0, 1, 1, 1)");
		assertEquals("岗位车间", object("/sm/getSafeRotationSystemDetail?OID=13100603").getJSONArray("WorkShopInfo").getJSONArray(0).getString(0));
	}

	/** A closed check without rectification date is not overdue. */
	@Test
	void closedCheckWithoutDeadlineIsNotOverdue() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13100701, 'T13R7', '完成车间')");
		// Status 66 with ZgDate 0 is expected to count 0 overdue, unlike the status 2300 check
		// with ZgDate 0 in the level test.
		update("INSERT INTO HiddenDangerChecksHead (OID, No, Status, SSDW, JCJB, Level, JCDate, ZgDate) VALUES (13100702, 'T13R7', 66, 13100701, '1', '1', 20390105, 0)");
		assertEquals(0, object("/sm/hiddenDangerChecks?level=0&years=2039&month=0").getJSONArray("dataList").getJSONObject(0).getIntValue("overdatenum"));
	}

	/** Concurrent requests each get their own dates' text. */
	@Test
	void dateTextsStayRightUnderConcurrentCalls() throws Throwable {
		List<Thread> threads = new ArrayList<>();
		AtomicInteger wrong = new AtomicInteger();
		for (int t = 0; t < 4; t++) {
			// Four dates 400000000000 ms apart; the expected text and number of each are computed
			// once on this thread before any worker starts.
			Date d = new Date(1000000000000L + t * 400000000000L);
			String day = SafeFirm.stampToString(d);
			long n = HiddenDangerChecks.formatDate(d);
			// Each worker formats its own date 20000 times, counting every result that differs
			// from the expected one and every runtime exception as wrong.
			threads.add(new Thread(() -> {
				for (int i = 0; i < 20000; i++) {
					try {
						if (!day.equals(SafeFirm.stampToString(d)) || n != HiddenDangerChecks.formatDate(d)) wrong.incrementAndGet();
					} catch (RuntimeException e) {
						wrong.incrementAndGet();
					}
				}
			}));
		}
		for (Thread t : threads) t.start();
		for (Thread t : threads) t.join();
		// Any wrong result from any thread fails the test.
		assertEquals(0, wrong.get());
	}
}
