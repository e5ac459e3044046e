package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.struct.datatable.DataTable;

class SafetyReportTest extends SafetyTestBase {
	@Test
	void kpiPerGroupWithDutyPersonDeductionAndNoCarryOver() throws Throwable {
		// group 1: two members, duty person with a fractional Person3, code 8 halves; group 2: one member, no violations
		sql("INSERT INTO Sys_operator(OID,Code,Name) VALUES (18006001,'u18006001','班长甲')",
				"INSERT INTO Sec_ClassGroupDict(OID,SOID,Name,dep,ParentID,Enable) VALUES (18006011,18006011,'一班',18006000,0,1),(18006012,18006012,'二班',18006000,0,1)",
				"INSERT INTO Safe_DangerWorkDaysDetail(OID,SOID,Name,Month,Department,ClassGroup,Post,ClassName,SFBZ,Person,Person2,Person3,Person4) VALUES"
						+ " (18006021,18006020,18006031,201801,18006000,18006011,0,18006001,0,100,50,2.5,1000),(18006022,18006020,18006032,201801,18006000,18006011,0,18006001,0,80,40,3,800),"
						+ " (18006023,18006020,18006033,201801,18006000,18006012,0,18006001,0,60,0,1,500)",
				"INSERT INTO StatisticsDtl(OID,SOID,GroupFactory,DutyPerson,YearMonth,Expalin,TypeA,TypeB,TypeC) VALUES (18006041,18006040,18006011,18006031,'201801','8',0,1,0)");
		Answer a = sm("SafetyReportsetKPI", null, 18006000, 201801);
		JSONArray kpi = a.rows();
		assertEquals(2, kpi.size(), a.body());
		JSONObject g1 = kpi.getJSONObject(0), g2 = kpi.getJSONObject(1);
		assertEquals("一班 班长甲 2", g1.getString("ClassGroupName") + " " + g1.getString("PrintName") + " " + g1.getIntValue("personCount"));
		// pool (1800-1000)*0.5 less 150*0.5*0.8; duty person 1000*0.5 less 40%; per unit of the others' Person3 (5-2)
		assertEquals(340.0, g1.getDoubleValue("LastMoney"));
		assertEquals(300.0, g1.getDoubleValue("PersonMoneys"));
		assertEquals("11333%", g1.getString("PercentText"));
		assertEquals(6, g1.getIntValue("TotalPeccancy"));
		// the single member's group shows no pool of the group before it
		assertEquals(0.0, g2.getDoubleValue("LastMoney"));

		// a duty person who is not in the group's month stops the report
		sql("INSERT INTO StatisticsDtl(OID,SOID,GroupFactory,DutyPerson,YearMonth,Expalin,TypeA,TypeB,TypeC) VALUES (18006042,18006040,18006011,18006039,'201802','',1,0,0)",
				"INSERT INTO Safe_DangerWorkDaysDetail(OID,SOID,Name,Month,Department,ClassGroup,Person4) VALUES (18006024,18006020,18006031,201802,18006000,18006011,1),(18006025,18006020,18006032,201802,18006000,18006011,1)");
		assertEquals("安全问题检查登记中出现班组不存在的责任人！", sm("SafetyReportsetKPI", null, 18006000, 201802).error());
	}

	@Test
	void payIsDistributedOncePerDepartmentAndMonth() throws Throwable {
		sql("INSERT INTO Safe_DangerWorkDaysHead(OID,SOID,YearMonth,DepH,IsDistribut) VALUES (18006051,18006051,'201803',18006052,1),(18006053,18006053,'201803',18006054,0)",
				"INSERT INTO Safe_DangerWorkDaysDetail(OID,SOID,Name,Month,ClassGroup,Post,SFBZ,Person4) VALUES"
						+ " (18006055,18006053,18006061,201803,18006057,0,0,1000),(18006056,18006053,18006062,201803,18006057,0,1,600),(18006058,18006051,18006063,201803,18006059,0,0,700)",
				"INSERT INTO SafetyGradeDetail(OID,SOID,Dep,Team,ConfirmPeople,YearMonth,ClauseType) VALUES (18006071,18006070,18006054,18006057,18006061,'201803',2)");
		// row 1: its department is already distributed; row 2 has no department and a frequency of 6
		Answer a = sm("SafetyReportupdateEndMoneyU", form("Safe_SinceStandardB", 0, """
				{"Safe_SinceStandardBDetail":[{"Department":18006052,"ClassGroup2":18006059,"TotalPeccancy":3},{"Department":0,"ClassGroup2":18006057,"TotalPeccancy":6}]}"""), "201803", 0);
		assertEquals(1, a.result(), a.body());
		DataTable money = query("SELECT EndMoney FROM Safe_DangerWorkDaysDetail WHERE OID IN (18006055,18006056,18006058) ORDER BY OID");
		// 6 points keep 60%; the member without points keeps all; the distributed department is not touched
		assertEquals("600 600 0", money.getInt(0, "EndMoney") + " " + money.getInt(1, "EndMoney") + " " + money.getInt(2, "EndMoney"));
		assertEquals(2, query("SELECT SUM(IsDistribut) AS n FROM Safe_DangerWorkDaysHead WHERE YearMonth='201803'").getInt("n"));
		assertEquals("核算并分发时，年月不能为空", sm("SafetyReportupdateEndMoneyU", form("Safe_SinceStandardB", 0, null), "", 0).error());
	}
}
