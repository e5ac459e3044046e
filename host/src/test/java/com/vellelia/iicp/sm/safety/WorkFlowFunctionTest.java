/*
 * Seeds bills with their migration, read, instance, log, work item and participator rows for one
 * user. It then counts bills per form through the read and to-audit services, with no filter and
 * with each filter alone. The `counts` helper turns each answer into space-separated "FormKey=n"
 * pairs, so an assertion compares the whole result at once.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorkFlowFunctionTest extends SafetyTestBase {
	/**
	 * The same id is seeded as the ReadUser of both reads and as the OperatorID of every
	 * participator row.
	 */
	private static final long USER = 18008051;

	/**
	 * Arguments go to the service in the order user, start, end, department, topic, employee; the
	 * tests pass "" or 0 where a filter is left unset.
	 */
	private static String counts(String method, Object start, Object end, Object dep, Object topic, Object emp) throws Exception {
		Answer a = sm("WorkFlowFunction" + method, null, USER, start, end, dep, topic, emp);
		// On a status other than 200 the body itself is returned, so the failing assertion shows
		// the error text instead of counts.
		if (a.status() != 200) return a.body();
		StringBuilder s = new StringBuilder();
		// The read service names its count column "Amount" and the audit service "amount", hence
		// the check on the method name's ending.
		for (int i = 0; i < a.rows().size(); i++) s.append(a.rows().getJSONObject(i).getString("FormKey")).append('=').append(a.rows().getJSONObject(i).getIntValue(method.endsWith("Read") ? "Amount" : "amount")).append(' ');
		return s.toString().trim();
	}

	@Test
	void readAndToAuditBillsAreCountedPerFormWithEachFilter() throws Throwable {
		// bills A1, A2 (read), C1, C2 (to audit), D1 (to audit, but its work item is finished)
		sql("INSERT INTO BPM_Migration(OID,BillOID,BillKey,BillCreatTime,DeptID,Topic,EmpID) VALUES"
				+ " (18008001,18008011,'FormA','2026-12-05 10:00:00',18008021,'隐患整改通知',18008031),(18008002,18008012,'FormA','2026-11-05 10:00:00',18008022,'安全计划',18008032),"
				+ " (18008003,18008013,'FormC','2026-12-07 10:00:00',18008021,'隐患排查',18008031),(18008004,18008014,'FormC','2026-11-07 10:00:00',18008022,'安全计划',18008032),"
				+ " (18008005,18008015,'FormD','2026-12-08 10:00:00',18008021,'隐患',18008031)",
				"INSERT INTO OA_Read(OID,BillKey,BillOID,ReadUser) VALUES (18008041,'FormA',18008011,18008051),(18008042,'FormA',18008012,18008051)",
				"INSERT INTO BPM_Instance(OID,InstanceID,InstanceState,FormKey) VALUES (18008011,18008061,1,'FormA'),(18008013,18008063,1,'FormC'),(18008014,18008064,1,'FormC'),(18008015,18008065,1,'FormD')",
				"INSERT INTO BPM_Log(OID,InstanceID,workItemID) VALUES (18008071,18008061,18008081),(18008073,18008063,18008083),(18008074,18008064,18008084),(18008075,18008065,18008085)",
				"INSERT INTO WF_Workitem(WorkitemID,WorkitemState) VALUES (18008081,1),(18008083,1),(18008084,1),(18008085,3)",
				"INSERT INTO BPM_WorkitemInfo(WorkitemID) VALUES (18008081),(18008083),(18008084),(18008085)",
				"INSERT INTO WF_Participator(OID,WorkitemID,OperatorID) VALUES (18008091,18008081,18008051),(18008093,18008083,18008051),(18008094,18008084,18008051),(18008095,18008085,18008051)");
		// A1 is dated December and A2 November 2026. A start of 2026-12-01 leaves A1 and the same
		// date as end leaves A2. Department 18008022 leaves A2, the topic filter matches A1's
		// longer topic, and employee 18008031 leaves A1.
		assertEquals("FormA=2", counts("GetFormNumberRead", "", "", 0, "", 0));
		assertEquals("FormA=1", counts("GetFormNumberRead", "2026-12-01", "", 0, "", 0));
		assertEquals("FormA=1", counts("GetFormNumberRead", "", "2026-12-01", 0, "", 0));
		assertEquals("FormA=1", counts("GetFormNumberRead", "", "", 18008022, "", 0));
		assertEquals("FormA=1", counts("GetFormNumberRead", "", "", 0, "隐患", 0));
		assertEquals("FormA=1", counts("GetFormNumberRead", "", "", 0, "", 18008031));
		// A topic no bill contains gives no rows, so the joined text is empty.
		assertEquals("", counts("GetFormNumberRead", "", "", 0, "没有", 0));

		// Only FormC's two bills are expected here; D1's work item has state 3 while the others
		// have state 1. The filters then split C1 (December, department 18008021, employee
		// 18008031) from C2 as for the read counts.
		assertEquals("FormC=2", counts("GetFormNumberAudit", "", "", 0, "", 0));
		assertEquals("FormC=1", counts("GetFormNumberAudit", "2026-12-01", "", 0, "", 0));
		assertEquals("FormC=1", counts("GetFormNumberAudit", "", "2026-12-01", 0, "", 0));
		assertEquals("FormC=1", counts("GetFormNumberAudit", "", "", 18008022, "", 0));
		assertEquals("FormC=1", counts("GetFormNumberAudit", "", "", 0, "隐患", 0));
		assertEquals("FormC=1", counts("GetFormNumberAudit", "", "", 0, "", 18008031));
	}
}
