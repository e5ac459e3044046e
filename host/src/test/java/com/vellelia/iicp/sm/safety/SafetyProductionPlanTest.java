/*
 * Tests the safety-production-plan services: turning plan lines into numbered executions and
 * counting them per unit, lookups of values, people, equipment and check contents, and the path
 * from a leader's check to a hidden-danger check and back. Numbers depend on today's date, so the
 * expected stems are built with LocalDate.now in the same formats the services use. Each test
 * seeds rows with sql, calls sm and reads results from query or from the rows of the answer.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Seeded OIDs sit in the 180050xx range; unit 18005010 holds the three generated executions.
 */
class SafetyProductionPlanTest extends SafetyTestBase {
	/**
	 * Plan lines become executions, and the per-unit report counts them afterward.
	 */
	@Test
	void planLinesBecomeNumberedExecutionsCountedPerUnit() throws Throwable {
		sql("INSERT INTO ESafetyProductPlan(OID,SOID,PlanName,Operator) VALUES (18005001,18005001,'年度计划18005',1)",
				"INSERT INTO SafetyProductPlanTotal(OID,SOID,WorkProject,JobNature,Work,Taol,ZRUnit,ZRPerson,StartDate,EntTime) VALUES"
						+ " (18005002,18005001,'wp1',1,'w1','t1',18005010,18005011,20200101,20200131),(18005003,18005001,'wp2',2,'w2','t2',18005010,18005012,20200101,20991231),"
						+ " (18005004,18005001,'wp3',2,'w3','t3',18005010,18005013,20200101,20991231)");
		Answer a = sm("SafetyProductionPlanCreateExecution", null, 18005001);
		assertEquals(200, a.status(), a.body());
		DataTable made = query("SELECT OID,No,ZRPlanPerson,EntTime,PlanName FROM SafetyPlanExecution WHERE ZRUnit=18005010 ORDER BY ZRPlanPerson");
		// One execution per plan line, all in the line's ZRUnit.
		assertEquals(3, made.size());
		// The number stem is JHZX followed by yyMMdd, for example JHZX260110 on 10 January 2026.
		String stem = "JHZX" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
		assertTrue(made.getString(0, "No").startsWith(stem), made.getString(0, "No"));
		assertEquals("年度计划18005", made.getString(0, "PlanName"));
		// Counts every number that already has today's stem, including the three just made.
		int taken = query("SELECT OID FROM SafetyPlanExecution WHERE No LIKE ?", stem + "%").size();
		// The next number is the stem plus taken+1 in three digits; with three taken, it ends in
		// 004.
		assertEquals(stem + String.format("%03d", taken + 1), sm("SafetyProductionPlangetNewNo", null, "SafetyPlanExecution", "JHZX").result());

		// Ordered by ZRPlanPerson, row 2 is line wp3, which ends in 2099.
		sm("SafetyProductionPlanjustSubmit", form("SafetyPlanExecution", made.getLong(2, "OID"), null));
		assertEquals(10, query("SELECT Status FROM SafetyPlanExecution WHERE OID=?", made.getLong(2, "OID")).getInt("Status"));
		// a unit whose plans are all done, and one whose open plan ends tomorrow
		sql("INSERT INTO SafetyPlanExecution(OID,No,ZRUnit,Status,EntTime) VALUES (18005005,'T18005-5',18005018,10,20200101),"
				+ " (18005006,'T18005-6',18005019,2403," + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + ")");
		// The report's rows are matched by Department, since their order is not asserted.
		a = sm("SafetyProductionPlanPlanExecution", form("PlanExecutionQuery", 0, null));
		JSONObject unit = null, done = null, due = null;
		for (Object r : rows(a, "PlanExecutionView")) {
			long dep = ((JSONObject) r).getLongValue("Department");
			if (dep == 18005010) unit = (JSONObject) r;
			if (dep == 18005018) done = (JSONObject) r;
			if (dep == 18005019) due = (JSONObject) r;
		}
		// Unit 18005010 has 3 plans: the submitted one is concluded, the other 2 are still doing,
		// and the one ending 20200131 is overtime; the ratio is 1/3 = 33.33%.
		assertEquals("3 2 1 1 33.33%", unit.getIntValue("ProjectApproval") + " " + unit.getIntValue("Doing") + " " + unit.getIntValue("ConcludTheMatter")
				+ " " + unit.getIntValue("OverTime") + " " + unit.getString("ConcludMatterRatio"), a.body());
		// All of that unit's plans are done, so the ratio is 100.0% with one decimal, as asserted.
		assertEquals("1 0 1 100.0%", done.getIntValue("ProjectApproval") + " " + done.getIntValue("Doing") + " " + done.getIntValue("ConcludTheMatter")
				+ " " + done.getString("ConcludMatterRatio"), a.body());
		// An open plan ending tomorrow counts as about to time out, not as overtime.
		assertEquals("1 0", due.getIntValue("ToTimeOut") + " " + due.getIntValue("OverTime"));
	}

	/**
	 * Each lookup service is called with arguments only, except GetEqmName and PutInfo, which read
	 * posted tables.
	 */
	@Test
	void valuesPeopleEquipmentAndCheckContentsAreLookedUp() throws Throwable {
		sql("INSERT INTO Sys_operator(OID,Code,Name) VALUES (18005021,'u18005021','王五')",
				"INSERT INTO SinceStandardBasicInforHead(OID,SOID,name,ClassGroup) VALUES (18005022,18005022,18005021,7),(18005023,18005023,18005021,8)",
				"INSERT INTO BK_Department(OID,SOID,personInCharge) VALUES (18005024,18005024,18005021)",
				"INSERT INTO EAM_AssetCard_H(OID,SOID,No,Name,EquipStatusID,DepartmentID) VALUES (18005025,18005025,'EQ1','泵',1,18005020),(18005026,18005026,'EQ2','阀',1,18005020)",
				"INSERT INTO CheckContentBillHead(OID,SOID,Status) VALUES (18005031,18005031,2400),(18005032,18005032,0)",
				"INSERT INTO CheckContentBillDetail(OID,SOID,CheckContent,ExpirationDate) VALUES (18005033,18005031,'有效18005',NULL),"
						+ "(18005034,18005031,'过期18005','2020-01-01 00:00:00'),(18005035,18005031,'将来18005','2099-01-01 00:00:00'),(18005036,18005032,'未生效18005',NULL)");
		// The SQL's ? marks take the comma-separated values in order.
		assertEquals("王五", sm("SafetyProductionPlandbQueryValue", null, "select Name from Sys_operator where Code = ? and OID = ?", "u18005021,18005021").result());
		// With no matching row the answer is null.
		assertEquals(null, sm("SafetyProductionPlandbQueryValue", null, "select Name from Sys_operator where OID = 18005029", "").result());
		// Two rows name person 18005021, with ClassGroup 7 and 8, and the answer expected is 8.
		assertEquals(8, sm("SafetyProductionPlandbSafetyProductPlan1", null, 18005021).result());
		// Returns true for a non-zero OID and false for 0.
		assertEquals(true, sm("SafetyProductionPlanIsOIDNull", null, 18005021).result());
		assertEquals(false, sm("SafetyProductionPlanIsOIDNull", null, 0).result());
		// The department's personInCharge is the answer.
		assertEquals(18005021, sm("SafetyProductionPlangetPersonNo", null, 18005024).result());
		// The assets of the posted DW department come back as "No,No Name" pairs separated by ";".
		assertEquals("EQ1,EQ1 泵;EQ2,EQ2 阀", sm("SafetyProductionPlanGetEqmName", form("PM_AQSCQRWH", 0, "{\"PM_AQSCQRWHHead\":[{\"DW\":18005020}]}")).result());

		String bill = "{\"SafetyPlanExecution\":[{\"OID\":18005040,\"DocumentNumber\":\"JHZX18005\",\"Creator\":18005021,\"CreateTime\":\"2026-12-01 08:00:00\"}]}";
		sm("SafetyProductionPlanSaveafter", form("SafetyPlanExecution", 0, bill), "SafetyPlanExecution", "计划内容");
		// The second save must not add a second mid-table row.
		sm("SafetyProductionPlanSaveafter", form("SafetyPlanExecution", 0, bill), "SafetyPlanExecution", "计划内容");
		DataTable note = query("SELECT DocumentNo,DocumentName,formkey FROM PMidtableHead WHERE HOID=18005040");
		assertEquals(1, note.size());
		// DocumentNo is the bill's DocumentNumber; DocumentName is the fixed label, not the passed
		// text.
		assertEquals("JHZX18005 安全计划执行", note.getString("DocumentNo") + " " + note.getString("DocumentName"));

		// Only contents of released bills (status 2400) that have not expired replace the posted
		// detail rows.
		JSONArray put = rows(sm("SafetyProductionPlanPutInfo", form("LeadCheckFromNew", 0, "{\"LeadCheckFromNewDetail\":[{\"CheckContent\":\"旧\"}]}")), "LeadCheckFromNewDetail");
		String contents = put.toJSONString();
		assertTrue(contents.contains("有效18005") && contents.contains("将来18005"), contents);
		// The expired row, the unreleased bill's row and the old posted row '旧' are all gone.
		assertFalse(contents.contains("过期18005") || contents.contains("未生效18005") || contents.contains("旧"), contents);
	}

	/**
	 * Of the three details, only 18005055 has both IsTrouble 1 and a non-empty HaveTrouble:
	 * 18005056 has IsTrouble 0 and 18005057 has an empty HaveTrouble.
	 */
	@Test
	void leaderCheckTroublesBecomeHiddenDangerChecksClosedBackOnTheDetail() throws Throwable {
		sql("INSERT INTO LeadCheckFromNewHead(OID,SOID,No,DocumentNumber,CheckDate,CheckNameStr,Util,LeadDepartment,CheckPerson) VALUES"
				+ " (18005051,18005051,'LD18005','LD18005','2026-12-10 09:00:00','带班检查',18005052,18005053,18005054)",
				"INSERT INTO LeadCheckFromNewDetail(OID,SOID,IsTrouble,JCType,CheckContent,CheckElements,CheckStandard,CheckCase,HaveTrouble) VALUES"
						+ " (18005055,18005051,1,2,'c1','e1','s1','case1','漏油'),(18005056,18005051,0,1,'c2','e2','s2','case2','渗水'),(18005057,18005051,1,1,'c3','e3','s3','case3','')");
		Answer a = sm("SafetyProductionPlanLeadChecktoHiddenDangerG", form("LeadCheckFromNew", 18005051, null));
		assertEquals(200, a.status(), a.body());
		DataTable check = query("SELECT OID,No,Status,Type,dep,JCDate,Problems,LY FROM HiddenDangerChecksHead WHERE SafeCheckRecordOID=18005051");
		// One check for one qualifying detail.
		assertEquals(1, check.size());
		// Problems comes from HaveTrouble, Type from JCType, dep from LeadDepartment and JCDate
		// from CheckDate as yyyymmdd; Status 2300 and LY 4 are set by the service.
		assertEquals("漏油 2300 2 18005053 20261210 4", check.getString("Problems") + " " + check.getInt("Status") + " " + check.getString("Type") + " "
				+ check.getLong("dep") + " " + check.getLong("JCDate") + " " + check.getInt("LY"));
		DataTable src = query("SELECT HiddenDangerChecksNo,DangerCheckSrcOID,DangerCheckSrcStatus FROM LeadCheckFromNewDetail WHERE OID=18005055");
		// The source detail gets the new check's No and OID back.
		assertEquals(check.getString("No"), src.getString("HiddenDangerChecksNo"));
		assertTrue(check.getString("No").startsWith("YHPC"), check.getString("No"));
		assertEquals(check.getLong("OID"), src.getLong("DangerCheckSrcOID"));

		// the rectification is finished: its head closes and the source detail shows it
		sql("INSERT INTO HiddenDangerCheckGHead(OID,SOID,Status,SafeCheckRecordDtlOID) VALUES (18005058,18005058,2300,18005055)");
		// The G head links to the source detail through SafeCheckRecordDtlOID.
		sm("SafetyProductionPlanupdateTime", form("HiddenDangerCheckG", 18005058, null));
		assertEquals(10, query("SELECT Status FROM HiddenDangerCheckGHead WHERE OID=18005058").getInt("Status"));
		// WCDate is today as a yyyymmdd number.
		assertEquals(Long.parseLong(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)), query("SELECT WCDate FROM HiddenDangerCheckGHead WHERE OID=18005058").getLong("WCDate"));
		// The source detail's status follows the G head's 10.
		assertEquals(10, query("SELECT DangerCheckSrcStatus FROM LeadCheckFromNewDetail WHERE OID=18005055").getInt("DangerCheckSrcStatus"));
	}
}
