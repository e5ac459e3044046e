/*
 * Covers the pm project-ledger and one-ledger sync services and two small host endpoints. project
 * writes a ledger head with derived numbers and fixed amount and date. view wraps rows of a view
 * table into the document the sync services take. Each test posts a service call and then queries
 * the copies in the EAM_ and CM_ tables, checking which rows were copied and which were kept out.
 */
package com.vellelia.iicp.pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;

class PmTest extends HostTest {
	/**
	 * INSERT OR REPLACE lets a rerun overwrite the row; OID is also SOID, No is "PL"+oid, ProjNo
	 * "P"+oid and Name "项目"+oid.
	 */
	private static void project(long oid, int status, int assetAbout, String oneLedgerNo) throws Throwable {
		update("INSERT OR REPLACE INTO PM_ProjectLedger_H(OID,SOID,No,ProjNo,Name,Status,AssetAbout,OneLedgerNO,TotalAmount,BillDate) VALUES (?,?,?,?,?,?,?,?,?,?)",
				oid, oid, "PL" + oid, "P" + oid, "项目" + oid, status, assetAbout, oneLedgerNo, 1200.5, "2026-12-01 00:00:00");
	}

	private static JSONObject view(String table, String rows) {
		// Builds {"<table>": rows} from the row JSON text and passes it to document with 0.
		return document(table, 0, JSON.parseObject("{\"" + table + "\":" + rows + "}"));
	}

	@Test
	void approvedSelectedProjectsGoToEamAndCmWithBudgetAndOneLedger() throws Throwable {
		// 9000001 is approved with AssetAbout 1 and a one-ledger number; 9000002 is not approved;
		// 9000003 is approved with AssetAbout 0.
		project(9000001, 2400, 1, "OL-9000001");
		project(9000002, 1000, 1, "");
		project(9000003, 2400, 0, "");
		// The budget and one-ledger rows are the ones expected to follow 9000001 into
		// CM_ProjectLedger_Budget and EAM_OneLedger_H.
		update("INSERT OR REPLACE INTO PM_ProjectLedger_Budget(OID,SOID,POID,Sequence,Annual,OneLedgerNO,Amount) VALUES (9000011,9000001,9000001,1,'2026','OL-9000001',600)");
		update("INSERT OR REPLACE INTO PM_OneLedger_H(OID,SOID,No,Description,Status,Annual,Amount) VALUES (9000021,9000021,'OL-9000001','一号文',2400,2026,5000)");
		Answer a = post("/yigo/service/PMSyncProjectsyncProject", call(view("PM_ProjectLedgerView",
				"[{\"OID\":9000001,\"selectfield\":1,\"Status\":2400},{\"OID\":9000002,\"selectfield\":1,\"Status\":1000},{\"OID\":9000003,\"selectfield\":1,\"Status\":2400}]"), 1));
		assertEquals(true, a.result(), a.body());
		assertEquals("项目9000001", query("SELECT Name FROM EAM_ProjectLedger_H WHERE OID=9000001").getString("Name"));
		assertEquals(600, query("SELECT Amount FROM CM_ProjectLedger_Budget WHERE OID=9000011 AND SOID=9000001").getInt("Amount"));
		assertEquals("一号文", query("SELECT Description FROM EAM_OneLedger_H WHERE OID=9000021").getString("Description"));
		// Status 1000 keeps 9000002 out even though it was selected.
		assertEquals(0, query("SELECT OID FROM CM_ProjectLedger_H WHERE OID=9000002").size());
		// AssetAbout 0 goes to CM only
		assertEquals(1, query("SELECT OID FROM CM_ProjectLedger_H WHERE OID=9000003").size());
		assertEquals(0, query("SELECT OID FROM EAM_ProjectLedger_H WHERE OID=9000003").size());

		// a second sync updates the copies
		update("UPDATE PM_ProjectLedger_H SET Name='改名' WHERE OID=9000001");
		// The second call sends only the OID; the copy in CM must pick up the new name from the
		// source row.
		post("/yigo/service/PMSyncProjectsyncProject", call(view("PM_ProjectLedgerView", "[{\"OID\":9000001}]"), 0));
		assertEquals("改名", query("SELECT Name FROM CM_ProjectLedger_H WHERE OID=9000001").getString("Name"));
	}

	@Test
	void projectWithUnknownOneLedgerFailsWithItsNumber() throws Throwable {
		project(9000004, 2400, 0, "OL-NONE");
		Answer a = post("/yigo/service/PMSyncProjectsyncProject", call(view("PM_ProjectLedgerView", "[{\"OID\":9000004}]"), 0));
		// The error names the project by ProjNo, P9000004, and nothing is copied to CM.
		assertEquals("项目P9000004同步失败", a.error());
		assertEquals(0, query("SELECT OID FROM CM_ProjectLedger_H WHERE OID=9000004").size());
	}

	@Test
	void approvedOneLedgersGoToEamAndCm() throws Throwable {
		update("INSERT OR REPLACE INTO PM_OneLedger_H(OID,SOID,No,Description,Status,Annual,Amount) VALUES (9000022,9000022,'OL-9000022','二号文',2400,2026,300)");
		// 9000023 is neither selected nor approved and must not be copied.
		update("INSERT OR REPLACE INTO PM_OneLedger_H(OID,SOID,No,Description,Status,Annual,Amount) VALUES (9000023,9000023,'OL-9000023','未审',1000,2026,300)");
		Answer a = post("/yigo/service/PMSyncOneLedgersyncOneLedger", call(view("PM_OneLedgerView",
				"[{\"OID\":9000022,\"selectfield\":1,\"Status\":2400},{\"OID\":9000023,\"selectfield\":0,\"Status\":1000}]"), 1));
		assertEquals(true, a.result(), a.body());
		assertEquals(300, query("SELECT Amount FROM CM_OneLedger_H WHERE OID=9000022").getInt("Amount"));
		assertEquals(0, query("SELECT OID FROM EAM_OneLedger_H WHERE OID=9000023").size());
	}

	@Test
	void sendJsonAnswersItsNo() throws Exception {
		// The formula answers the No field of the JSON text it is given.
		assertEquals("X-1", post("/yigo/formula/com.vellelia.iicp.pm.DevDemo.sendJson", call(null, "{\"No\":\"X-1\"}")).result());
	}

	@Test
	void reloadFormCommandNamesReloadedAndMissingForms() throws Exception {
		Answer a = post("/yigo/cmd/ReloadForm/ReloadForm", JSON.parseObject("{\"formKeys\":\"PM_OneLedger,XX_None\"}"));
		// Each key is reported as reloaded or NOT EXIST, each followed by a space, so the result
		// ends with one.
		assertEquals("PM_OneLedger reload. XX_None NOT EXIST! ", a.result());
	}
}
