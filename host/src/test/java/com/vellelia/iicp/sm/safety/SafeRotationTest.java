/*
 * Tests the safety-rotation services behind rectification, the check-library maintenance bill,
 * shift windows and the links between a check detail and the bills built on it. Each test seeds
 * rows with sql or update, calls a service through sm, optionally with a form carrying posted
 * tables, then reads the stored rows with query. Several steps depend on earlier ones: the
 * maintenance bill is filled from the library, written back, marked done, then rewritten, and the
 * team update is called twice so the second call sees the team the first call left.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Every seeded OID sits in the 180010xx range, so assertions can filter by OID without touching
 * other rows.
 */
class SafeRotationTest extends SafetyTestBase {
	/**
	 * Row 1 already carries check number YH18001 and ZGZT 1; row 2 is selected but unassigned; row
	 * 3 is not selected.
	 */
	private static final String GRID = """
			{"SubDetailOfRect":[
			 {"OID":18001001,"IsSelect":1,"CheckNo":"YH18001","HiddenDangerStatus":10,"ZGZT":1,"JB":"2","Type":"1","GY":5,"GX":6,"JCYS":"a","JCNR":"b","NOTE":"c"},
			 {"OID":18001002,"IsSelect":1,"CheckNo":"","HiddenDangerStatus":0,"ZGZT":0,"JB":"3","Type":"2","GY":7,"GX":8,"JCYS":"d","JCNR":"e","NOTE":"f"},
			 {"OID":18001003,"IsSelect":0,"CheckNo":"","HiddenDangerStatus":0,"ZGZT":0,"JB":"4","Type":"2","GY":7,"GX":8,"JCYS":"g","JCNR":"h","NOTE":"i"}]}""";

	/**
	 * The selected row that has no check joins the check named on the already-linked row.
	 */
	@Test
	void selectedRowsJoinTheirHiddenDangerCheckAndMarkTheSource() throws Throwable {
		sql("INSERT INTO HiddenDangerChecksHead(OID,SOID,No,BillID,Status,IsNowSolve) VALUES (18001010,18001010,'YH18001',18001001,2300,0)",
				"INSERT INTO PM_AQSCQRDetail(OID,SOID,ZGZT) VALUES (18001001,18001000,0),(18001002,18001000,0),(18001003,18001000,0)");
		// For this grid, the level check answers 0 and the ZGZT check answers 1.
		assertEquals(0, sm("SafeRotationCheckJb", form("PM_AQSCQR", 0, GRID)).result());
		assertEquals(1, sm("SafeRotationCheckZGZT", form("PM_AQSCQR", 0, GRID)).result());
		Answer a = sm("SafeRotationaddHiddenDangerCheckDtl", form("PM_AQSCQR", 0, GRID));
		assertEquals(200, a.status(), a.body());
		DataTable dtl = query("SELECT SOID,JBMX,TypeMX,GYMX,NOTEMX FROM HiddenDangerCheckDtl WHERE MXOID IN (18001002,18001003)");
		// One detail row means 18001003, which is not selected, got none.
		assertEquals(1, dtl.size());
		// The new detail belongs to the existing check 18001010, whose No and BillID both match
		// grid row 1.
		assertEquals(18001010L, dtl.getLong("SOID"));
		// JBMX and GYMX are copied from the grid row's JB "3" and GY 7.
		assertEquals("3", dtl.getString("JBMX"));
		assertEquals(7L, dtl.getLong("GYMX"));
		DataTable src = query("SELECT ZGZT,RectNo,RectStatus FROM PM_AQSCQRDetail WHERE OID=18001002");
		assertEquals(1, src.getInt("ZGZT"));
		assertEquals("YH18001", src.getString("RectNo"));
		// The source row takes the check's No and its status 2300.
		assertEquals(2300, src.getInt("RectStatus"));
	}

	/**
	 * Covers the whole round trip of a maintenance bill against the library view.
	 */
	@Test
	void maintenanceBillIsFilledFromAndWrittenBackToTheLibrary() throws Throwable {
		// The head's GY, GX, DW, JB and Type match library rows 21 and 22; row 23 differs only in
		// GX.
		sql("INSERT INTO PM_AQSCQRWHHead(OID,SOID,No,SFWC,Status,GY,GX,DW,JB,Type,CheckName,CheckRate) VALUES (18001020,18001020,'WH18001',0,0,18001091,18001092,18001093,2,1,'日检','3')",
				"INSERT INTO HiddenTroubleView(OID,SOID,GY,GX,JB,Type,Department,ClassGroup,WorkShop,AssetsName,JCFF,CheckPCg,Person,CPMC,Post) VALUES"
						+ " (18001021,18001021,18001091,18001092,2,1,18001093,31,32,'泵','18001081',33,34,35,36),"
						+ " (18001022,18001022,18001091,18001092,2,1,18001093,41,42,'阀','',43,44,45,46),"
						+ " (18001023,18001023,18001091,18001099,2,1,18001093,51,52,'别处','',53,54,55,56)");
		Answer a = sm("SafeRotationselectPM_AQSCQRWH", form("PM_AQSCQRWH", 18001020, null));
		JSONArray got = rows(a, "PM_AQSCQRWHDetail");
		// Two rows come back, so the GX mismatch in 18001023 excludes it.
		assertEquals(2, got.size(), a.body());
		assertEquals("泵", got.getJSONObject(0).getString("AssetsName"));
		// billid holds the library OID, which the write-back below uses to find the row to change.
		assertEquals(18001021L, got.getJSONObject(0).getLongValue("billid"));
		// JCPC is filled from the library's CheckPCg.
		assertEquals(33L, got.getJSONObject(0).getLongValue("JCPC"));

		// the same library rows on a check bill, then the product of the check methods' types
		a = sm("SafeRotationselectAQSCQR", form("PM_AQSCQR", 0, null), 18001091, 18001092, "1", "2", 18001093, 0, 0, 0, 0, 36);
		// Of the two library rows matching the head values, only 18001021 has 36 in Post, and one
		// row comes back.
		assertEquals(1, a.rows().size(), a.body());
		assertEquals(31L, a.rows().getJSONObject(0).getLongValue("AffTeam"));
		sql("INSERT INTO JCmethed(OID,Type) VALUES (18001081,2),(18001082,3),(18001083,0)");
		// The types of methods 18001081 and 18001082 are 2 and 3, and their product is 6.
		assertEquals(6, sm("SafeRotationAQSCQR", null, "18001081,18001082").result());
		// A type 0 in the list makes the product 0; the space after the comma is accepted.
		assertEquals(0, sm("SafeRotationAQSCQR", null, "18001081, 18001083").result());

		// write back: row 1 changes its library row, row 2 deletes its own, row 3 makes a new one
		sql("INSERT INTO PM_AQSCQRWHDetail(OID,SOID,Sequence,AssetsName,ClassGroup,WorkShop,JCmethed,JCPC,JCR,billid,SF) VALUES"
				+ " (18001024,18001020,1,'泵改',37,38,'m',39,40,18001021,0),(18001025,18001020,2,'阀',41,42,'',43,44,18001022,1),(18001026,18001020,3,'新',61,62,'n',63,64,0,0)");
		// Row 24 (billid 21, SF 0) updates its library row, row 25 (SF 1) deletes library row 22,
		// and row 26 (billid 0) creates a new one.
		a = sm("SafeRotationDeletePM_AQSCQRWH", form("PM_AQSCQRWH", 18001020, null));
		assertEquals(200, a.status(), a.body());
		// The head is marked 2400 after the write-back.
		assertEquals(2400, query("SELECT Status FROM PM_AQSCQRWHHead WHERE OID=18001020").getInt("Status"));
		assertEquals("泵改", query("SELECT AssetsName FROM HiddenTroubleView WHERE OID=18001021").getString("AssetsName"));
		assertEquals(0, query("SELECT OID FROM HiddenTroubleView WHERE OID=18001022").size());
		// The new library row's OID was written into the detail's billid.
		long made = query("SELECT billid FROM PM_AQSCQRWHDetail WHERE OID=18001026").getLong("billid");
		DataTable lib = query("SELECT SOID,WHOID,Department,CheckName,CheckPCg FROM HiddenTroubleView WHERE OID=?", made);
		// The new library row is its own SOID and points back to detail 18001026 through WHOID.
		assertEquals(made, lib.getLong("SOID"));
		assertEquals(18001026L, lib.getLong("WHOID"));
		// Department and CheckName come from the head (DW and CheckName), not from the detail.
		assertEquals(18001093L, lib.getLong("Department"));
		assertEquals("日检", lib.getString("CheckName"));

		// the bill is done, then rewritten from the form and opened again
		sm("SafeRotationuseSql", null, 18001020);
		// useSql marks the head done with SFWC 1.
		assertEquals(1, query("SELECT SFWC FROM PM_AQSCQRWHHead WHERE OID=18001020").getInt("SFWC"));
		a = sm("SafeRotationsaveDetailData", form("PM_AQSCQRWH", 0, "{\"PM_AQSCQRWHDetail\":[{\"AssetsName\":\"重写\",\"billid\":18001021,\"SF\":0,\"Post\":47}]}"), 18001020);
		assertEquals(200, a.status(), a.body());
		DataTable bill = query("SELECT h.SFWC,h.Status,d.AssetsName,d.billid,d.Post FROM PM_AQSCQRWHHead h JOIN PM_AQSCQRWHDetail d ON d.SOID=h.OID WHERE h.OID=18001020");
		// The posted single row replaces the three stored details.
		assertEquals(1, bill.size());
		// Both flags are back at 0 after the rewrite; the sum checks both in one assertion.
		assertEquals(0, bill.getInt("SFWC") + bill.getInt("Status"));
		assertEquals("重写", bill.getString("AssetsName"));
		assertEquals(47L, bill.getLong("Post"));
	}

	/**
	 * Shift times are hhmm integers, so 2200-600 wraps past midnight.
	 */
	@Test
	void nightShiftBeforeDayShiftStillCoversNow() throws Throwable {
		// a cross-day night shift listed first must not end the scan: together the two shifts cover the whole day
		sql("INSERT INTO BcTime(OID,SOID,starttime,endtime,KQTY) VALUES (18001031,18001030,2200,600,1),(18001032,18001030,600,2200,0)");
		// The bill is created now, so it falls inside one of the two shifts whatever the time.
		update("INSERT INTO PM_AQSCQRHead(OID,SOID,No,CreateTime) VALUES (18001035,18001035,'Q18001',?)", new Date());
		long today = Long.parseLong(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		// Dates are yyyymmdd numbers; today's date with shift group 18001030 answers 1.
		assertEquals(1, sm("SafeRotationgetBcTime", null, "1", today, 18001030).result());
		// The same window test applies to the bill's creation time.
		assertEquals(1, sm("SafeRotationgetCreateTime", null, "1", today, 18001035, 18001030).result());
		// a day that holds no shift window of now
		assertEquals(0, sm("SafeRotationgetBcTime", null, "1", today + 20000, 18001030).result());
	}

	/**
	 * Each Query service looks up a bill through the source detail in its BillID; the update
	 * services then write statuses and numbers back to those details.
	 */
	@Test
	void linkedChecksAreFoundAndTheirStatusesWrittenBack() throws Throwable {
		// All four details start with ZGZT 0, so the sum below shows the change.
		sql("INSERT INTO PM_AQSCQRDetail(OID,SOID,ZGZT) VALUES (18001041,0,0),(18001042,0,0),(18001043,0,0),(18001044,0,0)",
				"INSERT INTO EHiddenDanger(OID,SOID,BillID,LY) VALUES (18001045,18001045,18001041,1)",
				"INSERT INTO HiddenDangerCheckFHead(OID,SOID,BillID,LY) VALUES (18001046,18001046,18001042,1)",
				"INSERT INTO HiddenDangerCheckGHead(OID,SOID,BillID,LY,YJZT) VALUES (18001047,18001047,18001043,1,0)",
				"INSERT INTO HiddenDangerChecksHead(OID,SOID,No,BillID,Status) VALUES (18001048,18001048,'YH18048',18001044,2400)",
				"INSERT INTO EEmergencyPlan(OID,SOID,NO,BILLID) VALUES (18001049,18001049,'YA18049',18001048)");
		assertEquals(18001045L, ((Number) sm("SafeRotationQuery1", null, 18001041).result()).longValue());
		assertEquals(18001046L, ((Number) sm("SafeRotationQuery2", null, 18001042).result()).longValue());
		assertEquals(18001047L, ((Number) sm("SafeRotationQuery3", null, 18001043).result()).longValue());
		// 18001049 is not a detail with a G head, so Query3 answers 0.
		assertEquals(0, ((Number) sm("SafeRotationQuery3", null, 18001049).result()).longValue());
		sm("SafeRotationupdateSql1", null, 18001047);
		// updateSql1 sets the G head's YJZT from 0 to 2.
		assertEquals(2, query("SELECT YJZT FROM HiddenDangerCheckGHead WHERE OID=18001047").getInt("YJZT"));
		sm("SafeRotationupdateSql3", form("EHiddenDanger", 18001045, null));
		sm("SafeRotationupdateSql4", form("HiddenDangerCheckF", 18001046, null));
		sm("SafeRotationupdateSql5", form("HiddenDangerCheckG", 18001047, null));
		sm("SafeRotationupdateZGZT", form("HiddenDangerChecks", 18001048, null));
		sm("SafeRotationupdateSql6", form("EEmergencyPlan", 18001049, null));
		// The sum of ZGZT goes from 0 to 4 after the five write-back calls.
		assertEquals(4, query("SELECT SUM(ZGZT) AS n FROM PM_AQSCQRDetail WHERE OID BETWEEN 18001041 AND 18001044").getInt("n"));
		// The check's No becomes the source detail's RectNo.
		assertEquals("YH18048", query("SELECT RectNo FROM PM_AQSCQRDetail WHERE OID=18001044").getString("RectNo"));
		// The emergency plan is linked to the check through BILLID, and its NO is copied into the
		// check's DocumentNumberGK.
		assertEquals("YA18049", query("SELECT DocumentNumberGK FROM HiddenDangerChecksHead WHERE OID=18001048").getString("DocumentNumberGK"));

		// the team follows the procedure's operators: added while the procedure stays, rebuilt when it changes
		sql("INSERT INTO SM_Team_H(OID,SOID,GXD) VALUES (18001051,18001051,5)", "INSERT INTO SM_PersonDetail(OID,SOID,NameP) VALUES (18001052,18001051,901)");
		// The head names the team and the procedure; each detail row adds one operator.
		String proc = "{\"PM_WorkprocedureHead\":[{\"ClassGroupH\":18001051,\"GX\":%d}],\"PM_WorkprocedureDetail\":[%s]}";
		sm("SafeRotationupdateTeam", form("PM_Workprocedure", 0, String.format(proc, 5, "{\"OPT\":901},{\"OPT\":902}")));
		// With the same procedure (5), 902 is added and 901 is kept, giving two members.
		assertEquals(2, query("SELECT OID FROM SM_PersonDetail WHERE SOID=18001051").size());
		sm("SafeRotationupdateTeam", form("PM_Workprocedure", 0, String.format(proc, 6, "{\"OPT\":903}")));
		DataTable team = query("SELECT NameP FROM SM_PersonDetail WHERE SOID=18001051");
		// A new procedure (6) replaces all members with the posted ones.
		assertEquals(1, team.size());
		assertEquals(903L, team.getLong("NameP"));
		// The team's GXD follows the new procedure.
		assertEquals(6L, query("SELECT GXD FROM SM_Team_H WHERE OID=18001051").getLong("GXD"));
	}
}
