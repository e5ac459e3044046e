/*
 * Runs each mobile package job of the host once and checks what it leaves behind. Every test seeds
 * its own rows, with OIDs in the 7001000 range. It then calls a service, the download endpoint or
 * the upload endpoint and inspects the zip written under the mobile folders, the HTTP response, or
 * the tables the job updated. table and oids read a package's data array back into OID lists, so
 * membership can be asserted per table.
 */
package com.vellelia.iicp.eam.mobile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The mobile package jobs of eam.mobile, each once over HTTP. OIDs 7001000-7001999. */
class MobileJobsTest extends MobileFiles {

	/** The rows of one table in a package's JSON. */
	static JSONArray table(String json, String table) {
		// Each element of data holds one table keyed by name; the first element with that key
		// wins.
		JSONArray data = JSON.parseObject(json).getJSONArray("data");
		for (int i = 0; i < data.size(); i++) if (data.getJSONObject(i).containsKey(table)) return data.getJSONObject(i).getJSONArray(table);
		throw new AssertionError("no table " + table);
	}

	static List<Long> oids(JSONArray rows) {
		// getLong gives null for a row without an OID, so such rows show up as null in the list.
		return rows.stream().map(r -> ((JSONObject) r).getLong("OID")).toList();
	}

	@Test
	void exportFileZipsTheJsonUnderItsMd5() throws Throwable {
		// Head 7001001 is in status 2400 and 7001005 in 1000; the asserts below expect only the
		// 2400 head to be exported.
		update("INSERT INTO EAM_ConstructionAssign_H (OID, SOID, No, Status) VALUES (7001001, 7001001, 'M7CA1', 2400), (7001005, 7001005, 'M7CA5', 1000)");
		update("INSERT INTO EAM_ConstructionAssign_D (OID, SOID, POID, SrcOID) VALUES (7001002, 7001001, 7001001, 7001003)");
		// History 7001003 points at the exported head and 7001004 at the other one, so only
		// 7001003 should follow it into the package.
		update("INSERT INTO EAM_ItemEquip_History (OID, SOID, NO, ConstructionOID) VALUES (7001003, 7001003, 'M7H3', 7001001), (7001004, 7001004, 'M7H4', 7001005)");

		String name = (String) service("EAMMobileExportFileexportFile").result();
		// Fourteen digits then .zip, which is also the stem of the single entry inside.
		assertTrue(name.matches("\\d{14}\\.zip"), name);
		Map<String, String> entries = unzip(Files.readAllBytes(mobileDir("PCEXPDATA").resolve(name)));
		assertEquals(1, entries.size());
		String entry = entries.keySet().iterator().next();
		String json = entries.get(entry);
		// MD5 of the JSON's UTF-8 bytes as 32 lowercase hex digits; signum 1 keeps the BigInteger
		// positive, and %032x restores leading zeros that BigInteger drops.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(json.getBytes("UTF-8"))));
		// The entry name is the zip name with ".zip" replaced by "_" plus that hash plus ".json",
		// so a changed byte in the JSON breaks the match.
		assertEquals(name.replace(".zip", "_" + md5 + ".json"), entry);
		assertTrue(oids(table(json, "EAM_ConstructionAssign_H")).contains(7001001L));
		assertTrue(!oids(table(json, "EAM_ConstructionAssign_H")).contains(7001005L));
		assertTrue(oids(table(json, "EAM_ItemEquip_History")).contains(7001003L));
		assertTrue(!oids(table(json, "EAM_ItemEquip_History")).contains(7001004L));
	}

	@Test
	void demoExportFileIsReachedByItsOwnNameAndGivesTheFullPath() throws Throwable {
		update("INSERT INTO EAM_Department_H (OID, SOID, Code, Name) VALUES (7001010, 7001010, 'M7D', 'Dept')");
		String path = (String) service("EAMMobileDemoexportFile").result();
		// The demo job returns a full path rather than a bare name, lying under the attachment
		// root two levels above PCEXPDATA.
		assertTrue(path.endsWith(".zip") && path.startsWith(mobileDir("PCEXPDATA").getParent().getParent().toString()), path);
		String json = unzip(Files.readAllBytes(Path.of(path))).values().iterator().next();
		JSONArray data = JSON.parseObject(json).getJSONArray("data");
		// Compares the table order of the data array, reading the single key of each element.
		assertEquals(List.of("EAM_Department_H", "EAM_Team_H", "EAM_Department_Person"),
				data.stream().map(o -> ((JSONObject) o).keySet().iterator().next()).toList());
		assertTrue(oids(table(json, "EAM_Department_H")).contains(7001010L));
	}

	@Test
	void getOIDFromDictFindsTheCodeOrGivesZero() throws Throwable {
		// The OID is looked up, not fixed, so the service must return the same value for the code;
		// an unknown code must give 0.
		Object canceled = one("SELECT OID FROM EAM_MaintainStatus_H WHERE Code = '90_CANCELED'");
		assertEquals(canceled, ((Number) service("EAMMobileExportFilegetOIDFromDict", "EAM_MaintainStatus_H", "90_CANCELED").result()).longValue());
		assertEquals(0, ((Number) service("EAMMobileExportFilegetOIDFromDict", "EAM_MaintainStatus_H", "M7-none").result()).longValue());
	}

	@Test
	void downloadGivesThePackageWholeOrByRange() throws Exception {
		byte[] bytes = new byte[3000];
		// i*7 cut to a byte makes neighbouring bytes differ, so a slice taken at the wrong offset
		// fails the array compare.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		Files.createDirectories(mobileDir("PCEXPDATA"));
		// Written straight into PCEXPDATA, the folder the download endpoint is expected to serve
		// by bare name.
		Files.write(mobileDir("PCEXPDATA").resolve("m7-dl.zip"), bytes);

		HttpResponse<byte[]> whole = download("m7-dl.zip", null);
		assertEquals(200, whole.statusCode());
		assertArrayEquals(bytes, whole.body());
		HttpResponse<byte[]> part = download("m7-dl.zip", "bytes=100-199");
		assertEquals(206, part.statusCode());
		// Ranges are inclusive: 100-199 is 100 bytes, matching copyOfRange with its exclusive end
		// 200, and the total size follows the slash.
		assertEquals("bytes 100-199/3000", part.headers().firstValue("Content-Range").orElse(null));
		assertArrayEquals(Arrays.copyOfRange(bytes, 100, 200), part.body());
		// An open range runs to the last byte, 2999, giving ten bytes.
		HttpResponse<byte[]> tail = download("m7-dl.zip", "bytes=2990-");
		assertEquals("bytes 2990-2999/3000", tail.headers().firstValue("Content-Range").orElse(null));
		assertArrayEquals(Arrays.copyOfRange(bytes, 2990, 3000), tail.body());
	}

	@Test
	void uploadImportsThePackageBacksItUpAndRefusesItTwice() throws Throwable {
		// Status OIDs come from the dictionaries, so the asserts hold whatever OIDs the seed data
		// gave them.
		Object finished = one("SELECT OID FROM EAM_WorkOrderStatus_H WHERE Code = 'FINISHED'");
		Object canceled = one("SELECT OID FROM EAM_MaintainStatus_H WHERE Code = '90_CANCELED'");
		update("INSERT INTO EAM_ConstructionAssign_H (OID, SOID, No, Status) VALUES (7001101, 7001101, 'M7CA2', 2400)");
		// The pushed detail links the head to Remain 7001103 by SrcOID with source type REMAIN.
		update("INSERT INTO EAM_ConstructionAssign_D (OID, SOID, POID, IsPush, SourceType, SourceInitType, SrcOID) VALUES (7001102, 7001101, 7001101, 1, 'REMAIN', '', 7001103)");
		// Remain 7001104 in status 100 refers back to the head only by SrcNo and SrcBillOID; the
		// test expects the upload to raise it to 2400.
		update("INSERT INTO EAM_Remain_H (OID, SOID, NO, Status, SrcNo, SrcBillOID) VALUES (7001103, 7001103, 'M7R3', 2400, '', 0), (7001104, 7001104, 'M7R4', 100, 'M7CA2', 7001101)");
		update("INSERT INTO EAM_PatrolRegister_H (OID, SOID, NO, Status, PatrolItemNO) VALUES (7001110, 7001110, 'M7PR', 100, '')");
		update("INSERT INTO EAM_PatrolRegister_D (OID, SOID, POID, Result) VALUES (7001111, 7001110, 7001110, 0)");
		// Head goes to 2500 as canceled with feedback, the patrol detail carries its result as
		// text and is expected stored as 1, and the Remain row with OID 0 is expected to be
		// inserted as a new row.
		byte[] zip = pkg("EAM_ConstructionAssign_H", List.of(Map.of("OID", 7001101, "SOID", 7001101, "Status", 2500, "MaintainStatusID", canceled, "Feedback", "ok")),
				"EAM_ConstructionAssign_D", List.of(Map.of("OID", 7001102, "SOID", 7001101, "MaintainStatusID", canceled)),
				"EAM_PatrolRegister_H", List.of(Map.of("OID", 7001110, "SOID", 7001110, "Status", 2400, "Notes", "fine")),
				"EAM_PatrolRegister_D", List.of(Map.of("OID", 7001111, "SOID", 7001110, "Result", "符合")),
				"EAM_Remain_H", List.of(Map.of("OID", 0, "NO", "M7NEW", "Status", 100)));

		Answer a = upload("m7-up.zip", zip);
		assertEquals(200, a.status(), a.body());
		String summary = (String) a.result();
		// The summary holds one line per table with its count and ends with the success line and
		// CRLF.
		assertTrue(summary.contains("施工单头表：EAM_ConstructionAssign_H 更新了1 条") && summary.contains("巡检登记表头表：EAM_PatrolRegister_H 更新了1 条")
				&& summary.contains("遗留工单头表：EAM_Remain_H 更新了1 条") && summary.endsWith("数据同步成功！！\r\n"), summary);
		assertEquals("ok", one("SELECT Feedback FROM EAM_ConstructionAssign_H WHERE OID = 7001101 AND Status = 2500"));
		// Updating the head also marks its row in the _Mid table as handled.
		assertEquals("Y", one("SELECT IsHandle FROM EAM_ConstructionAssign_H_Mid WHERE OID = 7001101"));
		// The linked Remain picks up the finished work-order status and the canceled maintain
		// status sent on the head.
		assertEquals(finished, one("SELECT WorkOrderStatusID FROM EAM_Remain_H WHERE OID = 7001103"));
		assertEquals(canceled, one("SELECT MaintainStatusID FROM EAM_Remain_H WHERE OID = 7001103"));
		assertEquals(2400, ((Number) one("SELECT Status FROM EAM_Remain_H WHERE OID = 7001104")).intValue());
		assertEquals(1, ((Number) one("SELECT Result FROM EAM_PatrolRegister_D WHERE OID = 7001111")).intValue());
		assertEquals(2400, ((Number) one("SELECT Status FROM EAM_PatrolRegister_H WHERE OID = 7001110")).intValue());
		assertEquals(1, query("SELECT OID FROM EAM_Remain_H WHERE NO = 'M7NEW' AND Status = 100").size());
		// The uploaded bytes are kept unchanged in PCIMPDATA_BAK under the upload's file name.
		assertArrayEquals(zip, Files.readAllBytes(mobileDir("PCIMPDATA_BAK").resolve("m7-up.zip")));

		// Sending the same file name again is refused with status 500 and the already-loaded
		// message.
		Answer again = upload("m7-up.zip", zip);
		assertEquals(500, again.status());
		assertEquals("当前压缩包已被载入，请重新选择", again.error());
	}
}
