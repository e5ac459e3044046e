/*
 * Runs the bd part's dictionary sync against the shared test host. Rows go into the main BD_
 * tables by SQL, the sync services are called over HTTP, and each module copy (EAM_, SM_, and a YY
 * module added at run time) is read back. All tests share one database, so each uses its own OIDs,
 * and those that leave clashing rows or extra config undo them in finally blocks. One test starts
 * a second host process to watch its start-up fail.
 */
package com.vellelia.iicp.bd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;
import com.vellelia.iicp.bd.cache.BdCache;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.cfg.ModuleConfig;
import com.vellelia.iicp.bd.util.BdCacheUtil;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.struct.datatable.DataTable;

class BdTest extends HostTest {
	/**
	 * INSERT OR REPLACE keeps reruns from failing on an existing OID. SOID equals OID, and TLeft
	 * is the OID's last three digits: 1000002 gives 2.
	 */
	private static void department(long oid, String code, String name, long parent, int enable) throws Throwable {
		update("INSERT OR REPLACE INTO BD_Department_H(OID,SOID,Code,Name,ParentID,TLeft,Enable) VALUES (?,?,?,?,?,?,?)", oid, oid, code, name, parent, (int) (oid % 1000), enable);
	}

	@Test
	void startStopsOnModuleCopyLackingMainColumn() throws Exception {
		// A separate JVM on the same class path, with its own database and an empty include list
		// for a module ZZ. A failing start there cannot stop the shared host, and its output lands
		// in zz.log for the check below.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.vellelia.yigo.standin.Host", "--server.port=0", "--iicp.db.url=jdbc:sqlite:" + dir.resolve("zz.db"),
				"--iicp.bd.modules.ZZ.include=").redirectErrorStream(true).redirectOutput(dir.resolve("zz.log").toFile()).start();
		// waitFor answers false if the process still runs after 120 seconds, so the test fails
		// instead of hanging.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertNotEquals(0, p.exitValue());
		String log = new String(java.nio.file.Files.readAllBytes(dir.resolve("zz.log")), StandardCharsets.UTF_8);
		// The log must name column Name, object ZZ_Department and table ZZ_Department_H. Only the
		// last 3000 characters go into the failure message.
		assertTrue(log.contains("数据列：“Name”，和业务模块的数据对象：“ZZ_Department”，数据源表：“ZZ_Department_H”"), log.length() > 3000 ? log.substring(log.length() - 3000) : log);
	}

	@Test
	void syncCopiesMainRecordsIntoEachModuleKeepingOIDs() throws Throwable {
		// A parent department, a child under it, and a team row of the child. syncMain must carry
		// all three into each module.
		department(1000001, "BD-A", "总部", 0, 1);
		department(1000002, "BD-B", "车间", 1000001, 1);
		update("INSERT OR REPLACE INTO BD_TeamSetting(OID,SOID,POID,Sequence,TeamID,Code,Name,Enable) VALUES (1000011,1000002,1000002,1,1000011,'BT1','甲班',1)");
		// The drop-down service answers key and caption, comma-joined, and here only the
		// department item.
		assertEquals("BD_Department,部门", service("BDSyncDictFunctiongetSyncDictDropItem").result());
		// syncMain answers JSON text of changed row counts nested by module, item caption and
		// module table. The two departments must count for EAM_Department_H.
		JSONObject changed = JSON.parseObject((String) service("BDSyncDictFunctionsyncMain").result());
		assertTrue(changed.getJSONObject("EAM").getJSONObject("部门").getIntValue("EAM_Department_H") >= 2, changed.toJSONString());
		for (String m : new String[] {"EAM", "SM"}) {
			DataTable dt = query("SELECT Code, Name, ParentID FROM " + m + "_Department_H WHERE OID=?", 1000002L);
			assertEquals("车间", dt.getString("Name"));
			assertEquals(1000001L, dt.getLong("ParentID"));
			assertEquals("BT1", query("SELECT Code FROM " + m + "_TeamSetting WHERE OID=1000011 AND SOID=1000002").getString("Code"));
		}
		// a changed name goes on; a record gone from the main dictionary is marked Enable -1 in the module
		update("UPDATE BD_Department_H SET Name='车间二' WHERE OID=1000002");
		// A team row that exists only in the EAM copy, with no matching BD_TeamSetting row.
		update("INSERT OR REPLACE INTO EAM_TeamSetting(OID,SOID,POID,Sequence,TeamID,Code,Name) VALUES (1000012,1000002,1000002,2,1000012,'BT2','旧班')");
		// A lower-case prefix still reaches the service: the rename asserted next appears only if
		// this sync ran.
		service("bdSyncDictFunctionsyncMainByItemKey", "BD_Department");
		assertEquals("车间二", query("SELECT Name FROM EAM_Department_H WHERE OID=1000002").getString("Name"));
		assertEquals(-1, query("SELECT Enable FROM EAM_TeamSetting WHERE OID=1000012").getInt("Enable"));
	}

	@Test
	void syncRefusesCodeHeldInModuleUnderAnotherOID() throws Throwable {
		// The module holds code BD-X under OID 1000999 while the main dictionary gives BD-X to
		// 1000003. The sync must fail with HTTP 500 naming the code and the module's OID.
		update("INSERT OR REPLACE INTO SM_Department_H(OID,SOID,Code,Name,Enable) VALUES (1000999,1000999,'BD-X','旧',1)");
		department(1000003, "BD-X", "新", 0, 1);
		try {
			Answer a = service("BDSyncDictFunctionsyncMainByItemKey", "BD_Department");
			assertEquals(500, a.status());
			assertTrue(a.error().contains("BD-X（1000999），代码已存在，但对象标识不一致"), a.body());
		} finally {
			update("DELETE FROM SM_Department_H WHERE OID=1000999");
			update("DELETE FROM BD_Department_H WHERE OID=1000003");
		}
	}

	@Test
	void rebuildAddsTemplateColumnsToModuleTables() throws Throwable {
		Answer a = service("BDDictTableRebuilddictTableRebuild");
		assertEquals(200, a.status(), a.body());
		DataTable cols = query("SELECT name FROM pragma_table_info('SM_TeamSetting') WHERE name IN ('BdOid','BdSoid')");
		assertEquals(2, cols.size());
	}

	@Test
	void teamSaveGivesNewRowsAnOIDAndRefusesRepeatedCode() throws Throwable {
		department(1000004, "BD-T", "班组部门", 0, 1);
		JSONObject tables = JSON.parseObject("{\"BD_TeamSetting\":[{\"Code\":\"TT1\",\"Name\":\"一班\"}]}");
		// The formula endpoint with save set stores one new team row. The returned rows show it
		// got a TeamID equal to its new OID.
		Answer a = post("/yigo/formula/com.vellelia.iicp.bd.DepartmentFunctions.SaveTeamFunction",
				JSON.parseObject("{\"args\":[\"BD_TeamSetting\"],\"save\":true}").fluentPut("document", document("BD_Department", 1000004, tables)));
		assertEquals(200, a.status(), a.body());
		JSONObject row = a.rows().getJSONObject(0);
		assertTrue(row.getLongValue("TeamID") > 0);
		assertEquals(row.getLongValue("TeamID"), row.getLongValue("OID"));
		assertEquals("TT1", query("SELECT Code FROM BD_TeamSetting WHERE OID=? AND SOID=1000004", row.getLong("OID")).getString("Code"));

		tables = JSON.parseObject("{\"BD_TeamSetting\":[{\"Code\":\"TT1\",\"Name\":\"二班\"}]}");
		// The same code TT1, posted again for the same department through the service endpoint, is
		// refused.
		a = post("/yigo/service/BDDepartmentFunctionsSaveTeamFunction", call(document("BD_Department", 1000004, tables), "BD_TeamSetting"));
		assertEquals("班组代码不可以重复，请修改", a.error());
	}

	@Test
	void syncSkipsMainTableThatModuleCopyLacks() throws Throwable {
		// Adds a module YY with default config and drops the cached module map so the next sync
		// sees it. The finally block removes both again so later tests keep the usual module set.
		BdConfigManager.getBdConfig().getModules().put("YY", new ModuleConfig());
		Platform.get().runInContext(BdCacheUtil::removeModuleMap);
		try {
			department(1000005, "BD-Y", "缺表", 0, 1);
			// the first sync makes the YY copy, the second updates it
			for (int i = 0; i < 2; i++) {
				Answer a = service("BDSyncDictFunctionsyncMainByItemKey", "BD_Department");
				assertEquals(200, a.status(), a.body());
			}
			assertEquals("缺表", query("SELECT Name FROM YY_Department_H WHERE OID=1000005").getString("Name"));
		} finally {
			BdConfigManager.getBdConfig().getModules().remove("YY");
			Platform.get().runInContext(BdCacheUtil::removeModuleMap);
		}
	}

	@Test
	void moduleMapIsCachedOnlyOnceWhole() {
		// A fresh BdCache rather than the shared one; a null context makes its load throw.
		BdCache cache = new BdCache();
		// a load that throws partway leaves nothing cached: the next call loads again
		assertThrows(NullPointerException.class, () -> cache.getModuleMap(null));
		// The same exception again shows the failed load left no empty or partial map cached.
		assertThrows(NullPointerException.class, () -> cache.getModuleMap(null));
	}
}
