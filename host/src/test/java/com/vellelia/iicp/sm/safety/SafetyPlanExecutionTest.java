/*
 * Tests the safety-plan-execution services for uploaded file names, cleanup after delete or void,
 * and the checks on executors and rejecting operators. A file is written under the test's dir
 * first, because copyFileName looks the path up on disk. Workflow rows are seeded directly in
 * BPM_Log, BPM_Instance and WF_Participator so the rejection check can be traced by hand.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Each test's seeded rows use 180040xx OIDs.
 */
class SafetyPlanExecutionTest extends SafetyTestBase {
	@Test
	void uploadedFileNameDeleteAndVoidSteps() throws Throwable {
		// The file lies under solution/Data below dir, where copyFileName resolves the relative
		// path.
		Path file = dir.resolve("solution/Data/plan18004/a.pdf");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "x");
		// An existing file gives the prefix and the path joined by "/".
		assertEquals("P18004/plan18004/a.pdf", sm("SafetyPlanExecutioncopyFileName", null, "P18004", "plan18004/a.pdf").result());
		// A missing file makes the call return an error, not a name.
		assertEquals("原文件已删除,请重新上传!", sm("SafetyPlanExecutioncopyFileName", null, "P18004", "plan18004/none.pdf").error());

		// One log row with two mid-table rows: only the SafetyPlanExecution one should be removed.
		sql("INSERT INTO BPM_Log(OID,InstanceID,workItemID) VALUES (18004001,18004009,18004009)",
				"INSERT INTO PMidtableHead(OID,HOID,formkey) VALUES (18004002,18004001,'SafetyPlanExecution'),(18004003,18004001,'Other')",
				"INSERT INTO WasteofDestructionHead(OID,SOID,Status) VALUES (18004004,18004004,0)");
		// The argument is the log OID 18004001.
		sm("SafetyPlanExecutionDeleteafter", form("SafetyPlanExecution", 0, null), 18004001);
		assertEquals(0, query("SELECT OID FROM BPM_Log WHERE OID=18004001").size());
		assertEquals("Other", query("SELECT formkey FROM PMidtableHead WHERE HOID=18004001").getString("formkey"));
		// The 'Other' row is the only one left.
		assertEquals(1, query("SELECT OID FROM PMidtableHead WHERE HOID=18004001").size());
		// Voiding sets the bill's Status to -1.
		sm("SafetyPlanExecutionZfafterF", null, 18004004);
		assertEquals(-1, query("SELECT Status FROM WasteofDestructionHead WHERE OID=18004004").getInt("Status"));
	}

	/**
	 * planJudgeManagement answers by the given executor's Path in the posted AssignDuties.
	 */
	@Test
	void executorWithoutPathAndRejectingOperatorsAreFound() throws Throwable {
		String duties = "{\"AssignDuties\":[{\"Executor\":18004011,\"Path\":\"\"},{\"Executor\":18004012,\"Path\":\"a.pdf\"}]}";
		// The executor with an empty Path gives false.
		assertEquals(false, sm("SafetyPlanExecutionplanJudgeManagement", form("SafetyPlanExecution", 0, duties), 18004011).result());
		assertEquals(true, sm("SafetyPlanExecutionplanJudgeManagement", form("SafetyPlanExecution", 0, duties), 18004012).result());

		// rejected on the two named nodes: by the log's operator, or by the participator when the log has none
		sql("INSERT INTO BPM_Instance(OID,InstanceID,InstanceState,FormKey) VALUES (18004021,18004022,1,'SafetyPlanExecution')",
				"INSERT INTO BPM_Log(OID,InstanceID,workItemID,workItemName,auditResult,operatorID) VALUES (18004023,18004022,18004024,'部门负责人',-1,18004025),"
						+ "(18004026,18004022,18004027,'会签节点',-1,0),(18004028,18004022,18004029,'部门负责人',1,18004030)",
				"INSERT INTO WF_Participator(OID,WorkitemID,OperatorID) VALUES (18004031,18004027,18004032)",
				"INSERT INTO Sys_operator(OID,Code,Name) VALUES (18004025,'u18004025','张三'),(18004032,'u18004032','李四')");
		// The log's operatorID 18004025 rejected on a named node, so the answer is true.
		assertEquals(true, sm("SafetyPlanExecutionplanJudgeModify", null, 18004021, 18004025).result());
		// That log row has operatorID 0, so the rejector is found through WF_Participator by its
		// workItemID.
		assertEquals(true, sm("SafetyPlanExecutionplanJudgeModify", null, 18004021, 18004032).result());
		// 18004030 approved (auditResult 1), so the answer is false.
		assertEquals(false, sm("SafetyPlanExecutionplanJudgeModify", null, 18004021, 18004030).result());
	}
}
