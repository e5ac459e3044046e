/*
 * Exercises the annual work plan and annual safety-process services on seeded plans,
 * consultations, executions and duties, and asserts on the values the services return and the rows
 * they write. Person lookups rely on Sys_operator rows that map employee IDs to operator OIDs, so
 * the answers are operator OIDs. A local rows overload formats two-column results as "a:b" pairs.
 */
package com.vellelia.iicp.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.vellelia.yigo.struct.datatable.DataTable;

/** sm: annual work plan issue and the safety-plan execution process. OIDs 120001xx-120004xx. */
class SmPlanTest extends SmTest {
	/**
	 * Each process question is asked of the same execution before and after the appoint and
	 * back-fill steps.
	 */
	@Test
	void annualSafetyProcess() throws Throwable {
		// Operators 12000301 to 12000303 stand for employees 12000201 to 12000203; every person
		// answer below is in operator OIDs.
		update("insert into Sys_operator(OID,EmpID) values (12000301,12000201),(12000302,12000202),(12000303,12000203)");
		// Both consultations hang under POID 12000101, the execution's DetailOID; only 12000111
		// has a RelationNo equal to the execution's No.
		update("insert into SafetyConsulting(OID,POID,NatureOfWork,DutyLeader,RelationNo) values (12000111,12000101,2,12000201,'T12-JH2'),(12000112,12000101,3,12000202,'')");
		update("insert into SafetyPlanExecution(OID,No,JobNature,IsAssign,DetailOID,Status) values (12000121,'T12-JH2',2,'1',12000101,2403)");
		update("insert into AssignDuties(OID,SOID,Executor,AssStatus) values (12000131,12000121,12000203,1),(12000132,12000121,12000201,1)");
		String doc = "{\"dataObject\":\"SafetyPlanExecution\",\"oid\":12000121}";
		assertEquals(false, svc("SMAnnualSafetyProcessIsDirect", doc));
		assertEquals(true, svc("SMAnnualSafetyProcessIsAppoint", doc));
		assertEquals(true, svc("SMAnnualSafetyProcessIsJointly", doc));
		assertEquals(true, svc("SMAnnualSafetyProcessIsConsult", doc));
		assertEquals(false, svc("SMAnnualSafetyProcessIsFinish", doc));
		// The two duty executors, 12000203 and 12000201, come back as their operators in duty
		// order, inside parentheses.
		assertEquals("(12000303,12000301)", svc("SMAnnualSafetyProcessGetAppointPerson", doc));
		// The nature-2 consultation's DutyLeader 12000201 maps to operator 12000301.
		assertEquals("(12000301)", svc("SMAnnualSafetyProcessGetJointlyPerson", doc));
		// The nature-3 consultation's leader 12000202 maps to 12000302.
		assertEquals("(12000302)", svc("SMAnnualSafetyProcessGetConsultPerson", doc));
		// Only the duty whose executor belongs to operator 12000303 moves to AssStatus 2.
		svc("SMAnnualSafetyProcessAppointDo", doc, 12000303);
		svc("SMAnnualSafetyProcessBackFillStatus", doc);
		assertEquals("12000131:2,12000132:1", rows(query("select OID, AssStatus from AssignDuties where SOID=12000121 order by OID")));
		// The back-fill copies the execution's status 2403 to the consultation whose RelationNo
		// matches the execution's No.
		assertEquals(2403, query("select RelationStatus from SafetyConsulting where OID=12000111").getInt(0));
		assertEquals(true, svc("SMAnnualSafetyProcessIsFinish", doc));
	}

	/**
	 * Reads only columns 0 and 1 of each row and ignores the rest; an empty table gives "".
	 */
	private static String rows(DataTable dt) {
		StringBuilder sb = new StringBuilder();
		// beforeFirst rewinds the cursor, so a table that was already read can be passed again.
		for (dt.beforeFirst(); dt.next();) sb.append(sb.length() == 0 ? "" : ",").append(dt.getObject(0)).append(':').append(dt.getObject(1));
		return sb.toString();
	}

	/**
	 * Issues a plan and checks the executions made from its selected lines, the links written
	 * back, and the status back-fill.
	 */
	@Test
	void annualWorkPlanIssue() throws Throwable {
		update("insert into ESafetyProductPlan(OID,No,PlanName,PlanDate,DepartmentAll,Status) values (12000400,'T12-AQJH','年度计划','2026-01-01 00:00:00',12000490,1)");
		update("""
				insert into SafetyProductPlanTotal(OID,SOID,SelectField,RelationNo,ZRUnit,ZRPerson,WorkProject,StartDate,EntTime) values
				(12000401,12000400,1,'',12000491,12000492,'项目',20260101,20261231),(12000402,12000400,0,'',0,0,'p2',0,0)""");
		update("""
				insert into SafetyConsulting(OID,SOID,POID,SelectField,NatureOfWork,RelationNo,DutyUnit,DutyLeader) values
				(12000411,12000400,12000401,1,2,'',12000493,12000494),(12000412,12000400,12000401,1,3,'',0,0)""");
		String doc = "{\"dataObject\":\"ESafetyProductPlan\",\"oid\":12000400}";
		assertEquals(3, svc("SMAnnualWorkPlanIsSelect", doc));
		assertEquals(1, svc("SMAnnualWorkPlanIssued", doc, 12000303));
		svc("SMAnnualWorkPlanIsCompleted", doc);
		svc("SMAnnualWorkPlanSetOrder", doc);
		// Ordered by JobNature, row 0 is the plan line's execution and row 1 is the nature-2
		// consultation's; the nature-3 line makes none.
		DataTable ex = query("select JobNature, ZRPerson1, DetailOID, SourceNo, OID, No from SafetyPlanExecution where BillOID=12000400 order by JobNature");
		// rows(ex) prints only JobNature:ZRPerson1, although six columns are selected.
		assertEquals("1:12000492,2:12000494", rows(ex));
		// The plan line points back to its execution by BillOID and takes that execution's No as
		// RelationNo.
		assertEquals(ex.getLong(0, "OID") + ":" + ex.getString(0, "No"), rows(query("select BillOID, RelationNo from SafetyProductPlanTotal where OID=12000401")));
		// Both consultations are marked IsDown 1, but only the nature-2 one gets RelationStatus
		// 14.
		assertEquals("1:14,1:null", rows(query("select IsDown, RelationStatus from SafetyConsulting where SOID=12000400 order by OID")));
		assertEquals(101, query("select Status from ESafetyProductPlan where OID=12000400").getInt(0));
		// The status is set directly, so the back-fill has a finished value to copy.
		update("update SafetyPlanExecution set Status=2403 where OID=?", ex.getLong(1, "OID"));
		svc("SMAnnualWorkPlanBackFill", "{\"dataObject\":\"SafetyPlanExecution\",\"oid\":" + ex.getLong(1, "OID") + "}");
		assertEquals(2403, query("select RelationStatus from SafetyConsulting where OID=12000411").getInt(0));
	}

	/**
	 * Each case is IsAssign, posted duty rows, the expected IsAssign/Query answer, and the
	 * expected IsAssigned answer.
	 */
	@Test
	void assignCheckReadsTheDuties() throws Throwable {
		// "1" with no duty gives 9 and 2, "1" with one duty gives 1 and 1, "2" with no duty gives
		// 1 and 1, and "2" with a duty gives 99 and 1.
		for (String[] c : new String[][] {{"1", "", "9", "2"}, {"1", "{\"Executor\":1}", "1", "1"}, {"2", "", "1", "1"}, {"2", "{\"Executor\":1}", "99", "1"}}) {
			// Only posted tables are read here, so oid 0 needs no stored bill.
			String doc = "{\"dataObject\":\"SafetyPlanExecution\",\"oid\":0,\"tables\":{\"SafetyPlanExecution\":[{\"IsAssign\":\"" + c[0] + "\"}],\"AssignDuties\":[" + c[1] + "]}}";
			assertEquals(Integer.valueOf(c[2]), svc("SMAnnualWorkPlanIsAssign", doc));
			assertEquals(Integer.valueOf(c[2]), svc("SMAnnualWorkPlanQuery", doc));
			assertEquals(Integer.valueOf(c[3]), svc("SMAnnualWorkPlanIsAssigned", doc));
		}
	}
}
