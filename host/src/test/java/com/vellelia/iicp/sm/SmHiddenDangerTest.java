/*
 * Drives the sm hidden-danger services with svc, which fails unless the answer has status 200, and
 * reads the results back with rows, which joins every cell of a query by commas. Each test seeds
 * its own rows, then calls services in the order the chain needs: escalation to an F bill, a G
 * bill built from that F bill, the rectification head, then the status and cleanup steps. The cron
 * tests call SMBackgroundTasks.cronExecution directly and check which overdue checks gained a
 * supervision bill.
 */
package com.vellelia.iicp.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.vellelia.iicp.sm.function.SMBackgroundTasks;

/** sm: hidden-danger rectification chain and the overdue supervision job. OIDs 120008xx, 120011xx, 120012xx. */
class SmHiddenDangerTest extends SmTest {
	/**
	 * Walks one hidden danger from escalation to closure; later steps read rows written by earlier
	 * ones, so the service calls cannot be reordered.
	 */
	@Test
	void rectificationChain() throws Throwable {
		// Three source details start with IsNowSolve 1 and RectStatus 10, so each later assertion
		// shows which step changed which detail.
		update("insert into PM_AQSCQRDetail(OID,IsNowSolve,RectStatus,RectNo) values (12000811,1,10,'R1'),(12000812,1,10,'R2'),(12000813,1,10,'R3')");
		update("insert into LeadCheckFromNewDetail(OID) values (12000831)");
		update("insert into EHiddenDanger(OID,No,ZGFS,Number,BillID,Rectification,IsNowSolve) values (12000801,'T12-YH1','2',5,12000811,'整改',1)");
		// 12000812 is linked twice through HiddenDangerCheckDtl: from the hidden danger 12000801
		// and from the check 12000821.
		update("insert into HiddenDangerCheckDtl(OID,SOID,MXOID) values (12000802,12000801,12000812),(12000822,12000821,12000812)");
		update("insert into HiddenDangerChecksHead(OID,No,ZGFS,Level,BillID,SafeCheckRecordDtlOID,RectificationGL) values (12000821,'T12-BZ21','2',1,12000813,12000831,'GL')");
		update("insert into SafeLsHead(OID,LightType,Status) values (12000841,1,2400),(12000842,2,2400),(12000843,1,1)");
		update("insert into SafeLsDetail(OID,SOID,DangerElement,safeMeasure) values (12000844,12000841,'高温','隔离'),(12000845,12000842,'粉尘','通风')");

		// The escalation sets IsNowSolve to 2 on the hidden danger, on its BillID detail 12000811
		// and on the detail 12000812 that its HiddenDangerCheckDtl row points to.
		svc("SMEscalationHiddenDangerCheckFNew", "{\"dataObject\":\"EHiddenDanger\",\"oid\":12000801}");
		assertEquals("2,2,2", rows("select e.IsNowSolve, d1.IsNowSolve, d2.IsNowSolve from EHiddenDanger e, PM_AQSCQRDetail d1, PM_AQSCQRDetail d2 where e.OID=12000801 and d1.OID=12000811 and d2.OID=12000812"));
		// The F bill is found by BZBILLID, so it must exist before its OID can be posted to the G
		// step.
		long f = query("select OID from HiddenDangerCheckFHead where BZBILLID=12000801").getLong(0);
		// The F bill takes Number 5 as it is, RectificationGL from the hidden danger's
		// Rectification text, and LY 2.
		assertEquals("5,整改,2", rows("select Number, RectificationGL, LY from HiddenDangerCheckFHead where OID=?", f));

		// The posted head row carries ZGFS "2"; the G bill is then found by its FCBILLID pointing
		// back to the F bill.
		svc("SMEscalationHiddenDangerCheckGNew", "{\"dataObject\":\"HiddenDangerCheckF\",\"oid\":" + f + ",\"tables\":{\"HiddenDangerCheckFHead\":[{\"OID\":" + f + ",\"ZGFS\":\"2\"}]}}");
		long g = query("select OID from HiddenDangerCheckGHead where FCBILLID=?", f).getLong(0);
		svc("SMEscalationUpdateHiddenDangerCheckG", "{\"dataObject\":\"HiddenDangerCheckG\",\"oid\":" + g + "}");
		// BZBILLID 12000801 shows the G bill is linked through the F bill to the original hidden
		// danger.
		assertEquals("12000801,10,2", rows("select BZBILLID, Status, IsNowSolve from HiddenDangerCheckGHead where OID=?", g));

		svc("SMEscalationUpdateHiddenDangerChecks", "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":12000821}");
		// With ZGFS '2', the head, its BillID detail 12000813, the detail reached through
		// HiddenDangerCheckDtl and the lead-check detail named by SafeCheckRecordDtlOID all end at
		// 88.
		assertEquals("88,2,88,88,88", rows("select h.Status, h.IsNowSolve, d2.RectStatus, d3.RectStatus, l.DangerCheckSrcStatus from HiddenDangerChecksHead h, PM_AQSCQRDetail d2, PM_AQSCQRDetail d3, LeadCheckFromNewDetail l where h.OID=12000821 and d2.OID=12000812 and d3.OID=12000813 and l.OID=12000831"));
		// A follow-up check is made with BZBILLID pointing at 12000821 and ZGBH set to the source
		// No; its Level goes from 1 to 2, JCJB is 2 and Status is 2300.
		assertEquals("T12-BZ21,2,2,2300", rows("select ZGBH, JCJB, Level, Status from HiddenDangerChecksHead where BZBILLID=12000821"));

		svc("SMEscalationUpdateHiddenDangerStatus", "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":12000821}");
		assertEquals("55,55", rows("select h.Status, l.DangerCheckSrcStatus from HiddenDangerChecksHead h, LeadCheckFromNewDetail l where h.OID=12000821 and l.OID=12000831"));
		svc("SMEscalationdeleteAQSCQR", "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":12000821}");
		// Only the BillID detail 12000813 is cleared; its RectNo 'R3' and RectStatus both become
		// null.
		assertEquals("null,null", rows("select RectStatus, RectNo from PM_AQSCQRDetail where OID=12000813"));

		// Neither lookup needs a real bill, so oid 0 is posted.
		String any = "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":0}";
		// Of the three SafeLsHead rows, the expected element 高温 belongs to the LightType 1 head
		// with status 2400; head 12000843 (status 1) has no details.
		assertEquals("高温", ((JSONArray) svc("SMEscalationgetDangerElement", any)).getJSONObject(0).getString("DangerElement"));
		// The expected measure 通风 comes from the LightType 2 head's detail.
		assertEquals("通风", ((JSONArray) svc("SMEscalationgetsafeMeasure2", any)).getJSONObject(0).getString("safeMeasure"));
	}

	/**
	 * ZGFS '3' is the counterpart of the '2' case above: the same update closes the check without
	 * making a follow-up.
	 */
	@Test
	void rectifiedWithoutClosedLoopMakesNoNewCheck() throws Throwable {
		update("insert into PM_AQSCQRDetail(OID,RectStatus) values (12000851,10),(12000852,10)");
		update("insert into HiddenDangerChecksHead(OID,No,ZGFS,Level,BillID) values (12000853,'T12-BZ53','3',1,12000851)");
		update("insert into HiddenDangerCheckDtl(OID,SOID,MXOID) values (12000854,12000853,12000852)");
		svc("SMEscalationUpdateHiddenDangerChecks", "{\"dataObject\":\"HiddenDangerChecks\",\"oid\":12000853}");
		// Status 44 lands on the head and on both its details, and SFWC becomes 2.
		assertEquals("44,44,44,2", rows("select h.Status, d1.RectStatus, d2.RectStatus, h.SFWC from HiddenDangerChecksHead h, PM_AQSCQRDetail d1, PM_AQSCQRDetail d2 where h.OID=12000853 and d1.OID=12000851 and d2.OID=12000852"));
		// No row carries the source No in ZGBH, so no follow-up check was created.
		assertEquals("0", rows("select count(*) from HiddenDangerChecksHead where ZGBH='T12-BZ53'"));
	}

	/**
	 * The five rows differ in one field each, so each row tests one condition: 12001103 is not yet
	 * due, 12001104 already has IsSuperviseHandle 1, and 12001105 has status 66 instead of 55.
	 */
	@Test
	void overdueChecksGetOneSupervisionBill() throws Throwable {
		update("""
				insert into HiddenDangerChecksHead(OID,No,Level,Status,IsSuperviseHandle,ZgDate,FCFZR,dep,Pdep) values
				(12001101,'T12-G1',3,55,2,20200101,12000203,12000520,12000523),(12001102,'T12-F2',2,55,2,20200101,12000203,12000520,12000523),
				(12001103,'T12-G3',3,55,2,29991231,0,0,0),(12001104,'T12-G4',3,55,1,20200101,0,0,0),(12001105,'T12-G5',3,66,2,20200101,0,0,0)""");
		// The pass runs twice; one supervision bill per check afterward shows that a second pass
		// adds no duplicate.
		SMBackgroundTasks.cronExecution();
		SMBackgroundTasks.cronExecution();
		// Level 3 maps to bill Level 2, CheckLevel 1 and the Pdep department 12000523; Level 2
		// maps to Level 1, CheckLevel 2 and department 0, although it has the same Pdep.
		assertEquals("12001101,2,1,12000523,12001102,1,2,0",
				rows("select CheckOid, Level, CheckLevel, Department from SuperviseHandleFormHead where CheckOid between 12001101 and 12001105 order by CheckOid"));
		// The two supervised checks flip from 2 to 1; 12001104 was already 1, and the not-due and
		// wrong-status rows keep 2.
		assertEquals("1,1,2,1,2", rows("select IsSuperviseHandle from HiddenDangerChecksHead where OID between 12001101 and 12001105 order by OID"));
	}

	/**
	 * Checks made from a leader's check record go through the same overdue pass as hand-made ones.
	 */
	@Test
	void leaderCheckHiddenDangersAreSupervisedWhenOverdue() throws Throwable {
		update("insert into LeadCheckFromNewHead(OID,SOID,No,DocumentNumber,CheckDate,Util,LeadDepartment) values (12001201,12001201,'T12-LD1','T12-LD1','2026-12-10 09:00:00',12001202,12001203)");
		update("insert into LeadCheckFromNewDetail(OID,SOID,IsTrouble,JCType,HaveTrouble) values (12001204,12001201,1,2,'漏油')");
		// The detail with IsTrouble 1 becomes a HiddenDangerChecksHead row whose
		// SafeCheckRecordOID is the record's OID.
		svc("SMSafetyProductionPlanLeadChecktoHiddenDangerG", "{\"dataObject\":\"LeadCheckFromNew\",\"oid\":12001201}");
		update("update HiddenDangerChecksHead set Status=55, ZgDate=20200101 where SafeCheckRecordOID=12001201"); // overdue in rectification
		SMBackgroundTasks.cronExecution();
		// The left join counts that check's supervision bills; "1,1" means it is flagged and has
		// exactly one bill.
		assertEquals("1,1", rows("select h.IsSuperviseHandle, count(s.OID) from HiddenDangerChecksHead h left join SuperviseHandleFormHead s on s.CheckOid=h.OID where h.SafeCheckRecordOID=12001201"));
	}
}
