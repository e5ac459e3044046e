/*
 * Drives sm form steps through svc and checks their effects with rows, which joins every value of
 * every row with commas. The void steps mark destruction heads, the delete step removes a log and
 * its HiddenDangerChecks rows, and a save step writes one mid-table row for a checks bill. Display
 * helpers and the solution path are compared directly. Job transfer entry and quit write
 * department person rows, with quit run twice to show no duplicate. Drill selection reads values
 * from the selected grid rows.
 */
package com.vellelia.iicp.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;


/** sm: after-save and void steps, display values, job transfer, drill selection. OIDs 120007xx-120010xx. */
class SmFormStepsTest extends SmTest {
	@Test
	void afterSaveVoidAndDisplaySteps() throws Throwable {
		// Both heads start at status 1 and are expected at -1 after the two void steps.
		update("insert into WasteofDestructionHead(OID,Status) values (12000701,1),(12000702,1)");
		update("insert into BPM_Log(OID) values (12000703)");
		// The log has a HiddenDangerChecks row and an Other row; after the delete step only the
		// Other row and no log remain.
		update("insert into PMidtableHead(OID,HOID,formkey) values (12000705,12000703,'HiddenDangerChecks'),(12000706,12000703,'Other')");
		update("insert into HiddenDangerChecksHead(OID,No,ZGBH,Creator,CreateTime) values (12000704,'T12-BZ1','ZG-7',12000303,'2026-05-01 08:00:00')");
		String checks = "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":12000704}";
		svc("SMCommonFunctionZfafter", "{\"dataObject\":\"WasteofDestruction\",\"oid\":12000701}", 12000701);
		svc("SMCommonFunctionZfafterF", null, 12000702);
		svc("SMCommonFunctionDeleteafter", checks, 12000703);
		svc("SMCommonFunctionSaveafterAq", checks, "HiddenDangerChecksHead");
		// Run twice; the expected values below hold a single row, so the second run adds no
		// duplicate.
		svc("SMCommonFunctionSaveafterAq", checks, "HiddenDangerChecksHead");
		assertEquals("-1,-1", rows("select Status from WasteofDestructionHead where OID in (12000701,12000702)"));
		assertEquals("0,Other", rows("select (select count(*) from BPM_Log where OID=12000703), group_concat(formkey) from PMidtableHead where HOID=12000703"));
		// The mid row takes its document number from ZGBH plus the bill's creator, creation time
		// and form key.
		assertEquals("ZG-7,12000303,2026-05-01 08:00:00,HiddenDangerChecks", rows("select DocumentNo, Creator, CreateTime, formkey from PMidtableHead where HOID=12000704"));

		// Display helpers map "超期" to a red colour code, "0" to false and a yyyyMM value to its
		// two-digit month.
		assertEquals("#ff1a1a", svc("SMCustomGetValueGetYesOrNoValue", null, "超期"));
		assertEquals(false, svc("SMCustomGetValueGetUtilValue", null, "0"));
		assertEquals("05", svc("SMCustomGetValueGetMonthValue", null, "202605"));
		assertEquals(dir.resolve("solution").toString(), svc("SMGetPathgetSolutionPath", null));
	}

	private static final String ENTRY = "{\"dataObject\":\"SM_PersonnelEntry\",\"oid\":0,\"tables\":{\"SM_PersonnelEntry_H\":[{\"Site_Dept\":12000901}],\"SM_PersonnelEntry_D\":["
			+ "{\"EmployeeID\":12000911,\"PositionID\":12000921,\"New_Duty\":12000931,\"TeamID\":12000941,\"Entry_date\":\"2026-02-01\"},"
			+ "{\"EmployeeID\":12000912,\"PositionID\":12000922,\"New_Duty\":12000932,\"TeamID\":12000942,\"Entry_date\":\"2026-02-02\"}]}}";
	private static final String QUIT = "{\"dataObject\":\"SM_PersonnelQuit\",\"oid\":0,\"tables\":{\"SM_PersonnelQuit_H\":[{\"Site_Dept\":12000901}],\"SM_PersonnelQuit_D\":["
			+ "{\"EmployeeID\":12000911,\"Old_Entry\":12000931,\"New_Duty\":12000939,\"TeamID\":12000941,\"Quit_Date\":\"2026-03-01\"},"
			+ "{\"EmployeeID\":12000913,\"Old_Entry\":12000933,\"New_Duty\":12000939,\"TeamID\":12000943,\"Entry_date\":\"2026-01-05\",\"Quit_Date\":\"2026-03-02\"}]}}";

	@Test
	void jobTransferEntryAndQuit() throws Throwable {
		update("insert into BD_Department_H(OID) values (12000901)");
		// Employee 12000911 is already in the department with duty 12000931; entry must update
		// that row, not add a second.
		update("insert into BD_Department_Person(OID,SOID,EmployeeID,WorkShop,DutyID,TeamID,Entry_date) values (12000902,12000901,12000911,12000921,12000931,12000941,'2025-01-01 00:00:00')");
		svc("SMJobTransferFunctionEntryDecideFun", ENTRY);
		assertEquals("12000911,12000931,2026-02-01 00:00:00,12000912,12000932,2026-02-02 00:00:00",
				rows("select EmployeeID, DutyID, Entry_date from BD_Department_Person where SOID=12000901 order by EmployeeID"));
		// Quit stamps ExpiringDate with the quit date; 12000913 had no row, so one is written with
		// Old_Entry as its duty.
		svc("SMJobTransferFunctionQuitDecideFun", QUIT);
		assertEquals("12000911,12000931,2026-03-01 00:00:00,12000913,12000933,2026-03-02 00:00:00",
				rows("select EmployeeID, DutyID, ExpiringDate from BD_Department_Person where SOID=12000901 and ExpiringDate is not null order by EmployeeID"));
	}

	@Test
	void quitRecordedOnceWhenRunAgain() throws Throwable {
		update("insert into BD_Department_H(OID) values (12000951)");
		svc("SMJobTransferFunctionQuitDecideFun", QUIT.replace("12000901", "12000951"));
		svc("SMJobTransferFunctionQuitDecideFun", QUIT.replace("12000901", "12000951"));
		// Two identical quit runs leave exactly one row per employee.
		assertEquals("12000911,12000931,12000913,12000933", rows("select EmployeeID, DutyID from BD_Department_Person where SOID=12000951 order by EmployeeID"));
	}

	@Test
	void drillPlanSelection() throws Throwable {
		// Rows 12001002 and 12001003 are selected; the getters are expected to return the values
		// of 12001003, the last selected row.
		String grid = "{\"dataObject\":\"EmergencyDrillPlanCX\",\"oid\":0,\"tables\":{\"EmergencyDrillPlanCXDetail\":["
				+ "{\"OID\":12001001,\"POID\":12001000,\"SelectField\":0,\"Util\":12000520,\"DrillClass1\":1},"
				+ "{\"OID\":12001002,\"POID\":12001000,\"SelectField\":1,\"Util\":12000521,\"DrillClass1\":2},"
				+ "{\"OID\":12001003,\"POID\":12001009,\"SelectField\":1,\"Util\":12000522,\"DrillClass1\":3}]}}";
		assertEquals(true, svc("SMPushDownFormgetSelectID", grid));
		assertEquals(12000522, svc("SMPushDownFormgetUtil", grid));
		assertEquals(3, svc("SMPushDownFormgetDrillClass1", grid));
		assertEquals(12001003, svc("SMPushDownFormgetOID", grid));
		assertEquals(12001009, svc("SMPushDownFormgetPOID", grid));
		// The data list returns all three rows, selected or not.
		assertEquals(3, ((com.alibaba.fastjson.JSONArray) svc("SMPushDownFormsetDataList", grid)).size());
		// Clearing every selection makes getSelectID false and getUtil null.
		String none = grid.replace("\"SelectField\":1", "\"SelectField\":0");
		assertEquals(false, svc("SMPushDownFormgetSelectID", none));
		assertEquals(null, svc("SMPushDownFormgetUtil", none));
	}
}
