/*
 * Covers each dashboard endpoint with rows inserted for it and checks the JSON it answers. The
 * endpoints covered are production days, meetings, the rotation tree and detail, firms, drill
 * plans, occupational danger, special work permits, hidden danger checks and safety checks.
 * Endpoints that read whole tables are checked by the difference from a read taken before
 * inserting, or by finding the test's own row by OID, code or number. `sorted` turns objects into
 * text with sorted keys, so key order in the answer doesn't matter.
 */
package com.vellelia.iicp.sm.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The ten safety dashboard endpoints of sm.web, each on rows made here (OIDs 13000000+). */
class SafeDashboardTest extends SmWebTestBase {

	@Test
	void safeProductionDaysListsEnabledCyclesWithTheirDays() throws Throwable {
		// The enabled cycle started ten days ago at 08:00, so SAFEDAYS is expected to be 10. The
		// second cycle has Enable 0 and must not be listed at all.
		update("INSERT INTO SM_ProductionDays (OID, Code, Name, StartDate, Enable, Sequence) VALUES (13000001, 'T13PD1', '炉一', ?, 1, 1), (13000002, 'T13PD2', '炉二', ?, 0, 2)",
				java.time.LocalDate.now().minusDays(10) + " 08:00:00", java.time.LocalDate.now().minusDays(5) + " 08:00:00");
		JSONArray rows = array("/sm/getSafeProductionDays");
		assertEquals(10, find(rows, "OID", 13000001).getIntValue("SAFEDAYS"));
		assertNull(find(rows, "OID", 13000002));
	}

	@Test
	void safeBrowserListsTheUsersMeetingsThroughTheLastDay() throws Throwable {
		// Two of the user's meetings fall on the first and last day of March 2031, the last at
		// 14:00. One meeting belongs to another operator and one falls on 1 April.
		update("INSERT INTO OA_Meeting_H (OID, No, Topic, StartTime, Status) VALUES (13000011, 'T13M1', '首日会', '2031-03-01 09:00:00', 2400), (13000012, 'T13M2', '末日会', '2031-03-31 14:00:00', 2400), (13000013, 'T13M3', '他人会', '2031-03-15 09:00:00', 2400), (13000014, 'T13M4', '次月会', '2031-04-01 08:00:00', 2400)");
		update("INSERT INTO OA_Meeting_D (OID, SOID, OperatorID) VALUES (13000015, 13000011, 1), (13000016, 13000012, 1), (13000017, 13000013, 13000999), (13000018, 13000014, 1)");
		JSONArray rows = array("/sm/safeBrowser?startTime=2031-03-01&endTime=2031-03-31");
		// Only the first two come back, in start order, so an end date of 2031-03-31 covers the
		// whole last day and no part of the next.
		assertEquals(List.of("T13M1", "T13M2"), column(rows, "NO"));
	}

	@Test
	void safeRotationSystemMarksChildrenWithOpenHiddenDangers() throws Throwable {
		// Parent 装置 has two children. Only 釜 has a hidden danger: status 55, with GX equal to its
		// OID.
		update("INSERT INTO SM_ProductPosition_H (OID, Code, Name, NodeType, ParentID) VALUES (13000021, 'T13P', '装置', 1, 0), (13000022, 'T13P2', '釜', 0, 13000021), (13000023, 'T13P1', '罐', 0, 13000021)");
		update("INSERT INTO HiddenDangerChecksHead (OID, No, Status, GX) VALUES (13000024, 'T13YH1', 55, 13000022)");
		JSONObject tree = object("/sm/getSafeRotationSystem");
		// The tree is keyed by the parent's "OID/Name", and each child prints as "OID/Name/mark",
		// with "red" only for the child with the hidden danger and null for the other. 罐 (code
		// T13P1) comes first though its OID is larger.
		assertEquals("[\"13000023/罐/null\",\"13000022/釜/red\"]", tree.getJSONArray("13000021/装置").toJSONString());
	}

	@Test
	void safeRotationSystemDetailGivesPositionsQuotasAndRecentDangers() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000031, 'T13D3', '详情车间')");
		update("INSERT INTO SM_Duty_H (OID, Code, Name) VALUES (13000032, 'T13DU', '巡检工')");
		update("INSERT INTO SM_Position_H (OID, Name, Workshop_Hazard_Level, Spot_Hazard_Level, Major_Hazard_Leve) VALUES (13000033, '巡检岗', '一级', '二级', '否')");
		update("INSERT INTO SM_Position_Detail (OID, SOID, ProductPositionID, DepartmentID, DutyID, TotalPerson, NecessityDec, CheckPersonNum, DangerName, FireDangeLev, TotalQuantityD) VALUES (13000034, 13000033, 13000030, 13000031, 13000032, 4, '必要', 1, '中毒', '甲', 3)");
		update("INSERT INTO HiddenDangerChecksHead (OID, No, Status, GX, dep, JCJB, Level, LY, Type, JCDate, ZgDate, ZGFS, GLGL) VALUES (13000035, 'T13YH2', 2300, 13000030, 13000031, '1', '2', 4, '2', 20310301, 20310310, '1', 3), (13000036, 'T13YH3', 88, 13000030, 13000031, '1', '2', 4, '2', 20310301, 0, '1', 3)");
		// The OID passed is the detail's ProductPositionID, not the OID of any row.
		JSONObject d = object("/sm/getSafeRotationSystemDetail?OID=13000030");
		// One row per position detail, with department, head and duty resolved to names;
		// TotalPerson comes back as the number 4 but TotalQuantityD as the text "3".
		assertEquals("[[\"详情车间\",\"巡检岗\",\"巡检工\",4,\"必要\",1,\"中毒\",\"甲\",\"3\"]]", d.getJSONArray("WorkShopInfo").toJSONString());
		// The hazard levels are read from the position head that owns the detail.
		assertEquals("[[\"巡检岗\",\"一级\",\"二级\",\"否\"]]", d.getJSONArray("QuotaInfo").toJSONString());
		// Only check 13000035 (status 2300) is listed; 13000036 with status 88 is left out. Coded
		// fields come back as display texts, dates as yyyyMMdd text, and the check's OID and Type
		// at the end.
		assertEquals("[[\"班组上报\",\"自建\",\"作业人员\",\"详情车间\",\"20310301\",null,null,null,\"自行整改\",\"20310310\",\"资金不到位\",null,\"T13YH2\",\"已输入\",13000035,\"2\"]]",
				d.getJSONArray("RecentHiddenInfo").toJSONString());
	}

	@Test
	void safeFirmListsActiveFirmsAndCountsThisYearsJoins() throws Throwable {
		// Counts are taken before inserting, since the endpoint counts every active firm in the
		// database.
		JSONObject before = object("/sm/safeFirm");
		update("INSERT INTO SM_Supplier_H (OID, Code, Name) VALUES (13000041, 'T13S', '乙公司')");
		// Three archive rows of one supplier: one joined on 1 February this year with no
		// LeaveTime, one joined in 2020 and leaving in 2099, one that left in 2021.
		update("INSERT INTO EArchiveInforHead (OID, Status, FirmName, Type, QualificationGrade, JoinTime, LeaveTime) VALUES (13000042, 2400, 13000041, '施工', '一级', ?, NULL), (13000043, 2400, 13000041, '检修', '二级', '2020-02-01 00:00:00', '2099-01-01 00:00:00'), (13000044, 2400, 13000041, '运输', '三级', '2020-02-01 00:00:00', '2021-01-01 00:00:00')",
				java.time.Year.now() + "-02-01 00:00:00");
		JSONObject after = object("/sm/safeFirm");
		// The two firms not yet gone raise count by 2, and only the one joined this year raises
		// add by 1.
		assertEquals(2, after.getLongValue("count") - before.getLongValue("count"));
		assertEquals(1, after.getLongValue("add") - before.getLongValue("add"));
		JSONObject firm = find(after.getJSONArray("list"), "Type", "施工");
		assertEquals("乙公司", firm.getString("FirmName"));
		// BillDate is the join time cut to yyyy-MM-dd.
		assertEquals(java.time.Year.now() + "-02-01", firm.getString("BillDate"));
	}

	@Test
	void emergencyDrillPlanSumsHalfYearsPerDepartment() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000051, 'T13D5', '演练车间')");
		// Only head 13000052 has status 2400; the status 0 head's 9/9 row must not be added.
		update("INSERT INTO EmergencyDrillPlan1Head (OID, Status, PlantYear) VALUES (13000052, 2400, 2032), (13000053, 0, 2032)");
		update("INSERT INTO EmergencyDrillPlanDetail (OID, SOID, Util, DrillDate, DillNum, FinDillNum) VALUES (13000054, 13000052, 13000051, 1, 3, 2), (13000055, 13000052, 13000051, 2, 4, 1), (13000056, 13000053, 13000051, 1, 9, 9)");
		JSONObject r = object("/sm/emergencyDrillPlan?Years=2032");
		assertEquals("Y", r.getString("success"));
		JSONObject dep = r.getJSONArray("dataList").getJSONObject(0);
		assertEquals("演练车间", dep.getString("Department"));
		// DrillDate 1 goes to the first half (plan 3, done 2) and DrillDate 2 to the second half
		// (plan 4, done 1), each printed as plan/done.
		assertEquals("3/2", dep.getString("DepFirstHalfYear"));
		assertEquals("4/1", dep.getString("DepSecondHalfYear"));
		// The totals sum both halves: plan 3+4=7, done 2+1=3.
		assertEquals(7, r.getIntValue("SumPlan"));
		assertEquals(3, r.getIntValue("SumFinish"));
	}

	@Test
	void occupationDangerCountsSitesUnderTheRootType() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000061, 'T13D6', '职业车间')");
		// 苯 is a child of the root type 毒物 (code T13W); sites are counted under the root's code.
		update("INSERT INTO DangerTypeDictHead (OID, Code, Name, Enable, ParentID) VALUES (13000062, 'T13W', '毒物', 1, 0), (13000063, 'T13W01', '苯', 1, 13000062)");
		// Links the department to duty 13000065 and workshop 13000066, the same ids the site and
		// its rows use.
		update("INSERT INTO SM_Department_Person (OID, SOID, DutyID, WorkShop) VALUES (13000064, 13000061, 13000065, 13000066)");
		update("INSERT INTO SM_OccHealthSpace_H (OID, Status, Site_Dept, PositionID) VALUES (13000067, 2400, 13000061, 13000066)");
		// Both site rows name 苯; one has no ExpiringDate and one expired in 2020.
		update("INSERT INTO SM_OccHealthSpace_D (OID, SOID, DutyID, DangerTypeDictID, ExpiringDate) VALUES (13000068, 13000067, 13000065, 13000063, NULL), (13000069, 13000067, 13000065, 13000063, '2020-01-01 00:00:00')");
		JSONObject m = find(object("/sm/getOccupationDanger").getJSONArray("dangerAmountByType"), "depCode", "T13D6");
		// Only one of the two rows is counted, and the type shows as the root's code with the
		// English name "poison".
		assertEquals(1, m.getIntValue("dangerAmount"));
		assertEquals("T13W", m.getString("dangerType"));
		assertEquals("poison", m.getString("dangerTypeEnglish"));
	}

	@Test
	void specialWorkListsOpenPermitsAndCountsThem() throws Throwable {
		// Counts are read before inserting, so the +1 checks hold whatever permits exist.
		JSONObject before = object("/sm/getSpecialWork").getJSONArray("Count").getJSONObject(0);
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000071, 'T13D7', '作业车间')");
		// Fire permit T13DH1 (status 2400, IsOutUnit 1) should be listed; T13DH2 (status 0) should
		// not.
		update("INSERT INTO EApplicationForFire (OID, No, Status, FireGoal, ZYZ_ApplicantUnit, IsOutUnit, ApplicantUnit) VALUES (13000072, 'T13DH1', 2400, '焊接', 13000071, 1, 13000071), (13000073, 'T13DH2', 0, '切割', 13000071, 0, 13000071)");
		update("INSERT INTO SM_WorkApplytime (OID, SOID, EndTime) VALUES (13000074, 13000072, '2099-01-01 00:00:00'), (13000075, 13000073, '2099-01-01 00:00:00')");
		update("INSERT INTO BrokenCircuitHead (OID, No, Status, WorkReason, ApplicationUnit, IsOutsideData, WorkingUnit) VALUES (13000076, 'T13ZD1', 2400, '占道', 13000071, 0, 13000071)");
		// The road permit has one time row ending 2099 and one ending 2020.
		update("INSERT INTO BrokenCircuitDtls (OID, SOID, EndTime) VALUES (13000077, 13000076, '2099-01-01 00:00:00'), (13000078, 13000076, '2020-01-01 00:00:00')");
		JSONObject r = object("/sm/getSpecialWork");
		JSONObject fire = find(r.getJSONObject("DetailTable").getJSONArray("DHCOUNT"), "NO", "T13DH1");
		// IsOutUnit 1 shows as "是", both unit ids resolve to the department name, FireGoal shows
		// as WORKREASON, TYPE is filled with the permit kind, and INTERESTED is null.
		assertEquals("{\"APPLICANTUNIT\":\"作业车间\",\"INTERESTED\":null,\"ISOUTUNIT\":\"是\",\"NO\":\"T13DH1\",\"TYPE\":\"动火\",\"WORKINGUNIT\":\"作业车间\",\"WORKREASON\":\"焊接\"}",
				sorted(fire));
		assertNull(find(r.getJSONObject("DetailTable").getJSONArray("DHCOUNT"), "NO", "T13DH2"));
		// IsOutsideData 0 shows as "否".
		assertEquals("否", find(r.getJSONObject("DetailTable").getJSONArray("ZDCOUNT"), "NO", "T13ZD1").getString("ISOUTUNIT"));
		JSONObject after = r.getJSONArray("Count").getJSONObject(0);
		assertEquals(1, after.getIntValue("DHCOUNT") - before.getIntValue("DHCOUNT"));
		// The road permit with two time rows still raises ZDCOUNT by only 1.
		assertEquals(1, after.getIntValue("ZDCOUNT") - before.getIntValue("ZDCOUNT"));
	}

	@Test
	void hiddenDangerChecksCountsPerDepartmentAndRefusesBadMonthOrLevel() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000081, 'T13D8', '隐患车间')");
		// Two checks fall in March 2033 and one in April. Of the March ones, 13000082's deadline
		// is in 2020 and 13000083's is in 2099.
		update("INSERT INTO HiddenDangerChecksHead (OID, No, Status, SSDW, JCJB, Level, JCDate, ZgDate) VALUES (13000082, 'T13H1', 55, 13000081, '1', '3', 20330305, 20200101), (13000083, 'T13H2', 66, 13000081, '2', '1', 20330306, 20991231), (13000084, 'T13H3', 2300, 13000081, '1', '1', 20330405, 20991231)");
		JSONObject r = object("/sm/hiddenDangerChecks?level=0&years=2033&month=3");
		// level=0 keeps both JCJB '1' and '2', month=3 drops the April check, so Sum is 2; the
		// 2020 deadline gives overdatenum 1.
		assertEquals("[{\"Department\":\"隐患车间\",\"Making\":1,\"Sum\":2,\"overdatenum\":1}]",
				sorted(r.getJSONArray("dataList")));
		// Month 13 and level 5 are refused with success "N" and a message.
		assertEquals("{\"msg\":\"月份错误\",\"success\":\"N\"}", sorted(object("/sm/hiddenDangerChecks?level=0&years=2033&month=13")));
		assertEquals("{\"msg\":\"级别错误\",\"success\":\"N\"}", sorted(object("/sm/hiddenDangerChecks?level=5&years=2033&month=3")));
	}

	@Test
	void safetyCheckTotalsAndDetailsPerDepartment() throws Throwable {
		update("INSERT INTO SM_Department_H (OID, Code, Name) VALUES (13000091, 'T13D9', '检查车间')");
		update("INSERT INTO SYS_Operator (OID, Code, Name) VALUES (13000092, 'T13OP', '李四')");
		// Head 13000093 has JB 2 and head 13000094 has JB 3.
		update("INSERT INTO PM_AQSCQRHead (OID, DW, JB, CheckName, CheckNo) VALUES (13000093, 13000091, 2, '周检', 'T13CK1'), (13000094, 13000091, 3, '季检', 'T13CK2')");
		// All four details fall in June 2034: SFHG 0 (unqualified), 1 (qualified) and 3 for the JB
		// 2 head, and 1 for the JB 3 head.
		update("INSERT INTO PM_AQSCQRDetail (OID, SOID, SJJCDate, SFHG, CheckProject, NOTE, SJJCR, RectNo, RectStatus) VALUES (13000095, 13000093, '2034-06-05 00:00:00', 0, '电气', '漏电', 13000092, 'T13ZG', 55), (13000096, 13000093, '2034-06-06 00:00:00', 1, '消防', NULL, 13000092, NULL, NULL), (13000097, 13000093, '2034-06-07 00:00:00', 3, '其他', NULL, 13000092, NULL, NULL), (13000098, 13000094, '2034-06-08 00:00:00', 1, '消防', NULL, 13000092, NULL, NULL)");
		// The level list "1,2" keeps the JB 2 head and drops the JB 3 one.
		JSONObject r = object("/sm/safetyCheck?InspectionLevel=1,2&Years=2034&Months=6");
		// SFHG 3 counts as neither, so TOTALS is 2 (1 qualified, 1 unqualified).
		assertEquals("[{\"DEPARTMENTNAME\":\"检查车间\",\"QUALIFIEDNUM\":1,\"TOTALS\":2,\"UNQUALIFIEDNUM\":1}]",
				sorted(r.getJSONArray("Detail")));
		// MoreInfo is keyed by department name and holds the two results of the kept head, the
		// qualified one first.
		JSONArray more = r.getJSONObject("MoreInfo").getJSONArray("检查车间");
		assertEquals(2, more.size());
		assertEquals("合格", more.getJSONObject(0).getString("CHECKRESULT"));
		JSONObject failed = more.getJSONObject(1);
		assertEquals("不合格", failed.getString("CHECKRESULT"));
		// RectStatus 55 shows as "整改中", SJJCR resolves to the operator's name, and the head's
		// CheckName comes back as CHECKORDERNAME.
		assertEquals("整改中", failed.getString("RECTSTATUS"));
		assertEquals("李四", failed.getString("CHECKMAN"));
		assertEquals("周检", failed.getString("CHECKORDERNAME"));
	}
}
