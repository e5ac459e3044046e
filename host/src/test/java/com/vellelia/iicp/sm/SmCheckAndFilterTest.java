/*
 * Exercises sm's document-number check, the safety-check task filter and list, and the dictionary
 * filters driven by bill-key settings. keySet writes an approved setting for an operator with
 * department and position lists and an expiry. The tests seed department and position trees, then
 * call the formula, services or dictionary endpoints through judge, svc and dict and compare the
 * messages, filter text or returned OIDs. Expired settings and operators without a setting are
 * checked to give nothing.
 */
package com.vellelia.iicp.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.vellelia.iicp.HostTest;

/** sm: document-number check, safety-check task list, dictionary filters. OIDs 120000xx-120006xx. */
class SmCheckAndFilterTest extends HostTest {
	private static Answer judge(String args) throws Exception {
		// The args JSON text is wrapped as {"args": ...}, the body the formula endpoint reads.
		return post("/yigo/formula/JudgeDocMentNumber", JSON.parseObject("{\"args\":" + args + "}"));
	}

	private static Answer svc(String name, String body) throws Exception {
		return post("/yigo/service/" + name, JSON.parseObject(body));
	}

	private static List<Long> dict(String path) throws Exception {
		// OIDs in the order the dictionary endpoint returns them.
		return get("/yigo/dict/" + path).rows().stream().map(r -> ((com.alibaba.fastjson.JSONObject) r).getLong("OID")).toList();
	}

	@Test
	void documentNumberRules() throws Throwable {
		// Unit 12000002 has factory code '07', which the valid number D1207123 carries in its
		// fourth and fifth places.
		update("insert into DepDetail(OID,ClassDep,Code) values (12000001,12000002,'07')");
		assertEquals(200, judge("[\"D1207123\",12000002]").status());
		// Each bad number breaks one rule in turn: length eight, leading D, digits in places two
		// and three, then the unit's factory code.
		assertEquals("单据编号长度必须为八位！", judge("[\"D12\",0]").error());
		assertEquals("单据编号首位必须为字母D！", judge("[\"X1207123\",0]").error());
		assertEquals("单据编号第二位第三位必须为数字！", judge("[\"D1A07123\",0]").error());
		assertEquals("单据编号第四位第五位必须为正确分厂号！", judge("[\"D1208123\",12000002]").error());
		// Unit 12000003 has no DepDetail row, so its code is reported missing.
		assertEquals("该单位不存在分厂号！", judge("[\"D1207123\",12000003]").error());
	}

	private static void keySet(long oid, long operator, String dept, String gy, String gx, String expires) throws Throwable {
		update("insert into SM_BillKeySet_H(OID,SOID,Status) values (?,?,2400)", oid, oid);
		// Detail OID is oid+1 under the head; JB '1,2' and Type '3' are fixed, while department,
		// GY and GX are comma lists where "0" is passed for no list.
		update("insert into SM_BillKeySet_D(OID,SOID,OperatorID,JB,Type,DeptID,GY,GX,ExpiringDate) values (?,?,?,'1,2','3',?,?,?,?)", oid + 1, oid, operator, dept, gy, gx, expires);
	}

	@Test
	void safetyCheckTaskList() throws Throwable {
		// Operator 12000510 has unit 12000520 until far ahead; 12000511's setting already expired.
		keySet(12000500, 12000510, "12000520", "0", "0", "2099-01-01 00:00:00");
		keySet(12000502, 12000511, "0", "0", "0", "2000-01-01 00:00:00");
		// 12000520 is the root of 12000521 and 12000522; 12000523 is a separate root.
		update("insert into SM_Department_H(OID,ParentID) values (12000520,0),(12000521,12000520),(12000522,12000521),(12000523,0)");
		// RW2 sits under the other root and RW4 has status 1; RW3 lies in the tree with JB 1 but
		// has no CheckRate.
		update("""
				insert into PM_AQSCQRWHHead(OID,No,CheckName,LastDate,CheckRate,DW,JB,Type,Status) values
				(12000530,'T12-RW1','日检','2026-03-01 00:00:00','1',12000522,1,3,2400),(12000531,'T12-RW2','日检','2026-03-01 00:00:00','1',12000523,2,3,2400),
				(12000532,'T12-RW3','周检','2026-03-01 00:00:00',NULL,12000521,1,3,2400),(12000533,'T12-RW4','日检','2026-03-01 00:00:00','1',12000522,1,3,1)""");
		String doc = "\"document\":{\"dataObject\":\"PM_AQSCQRWH\",\"oid\":0}";
		assertTrue(svc("SMBillFilterSafeCheckFilter", "{\"args\":[12000510]," + doc + "}").result().toString()
				.endsWith("JB in (1,2)and type in (3)and DW in (12000520,12000521,12000522)order by No desc"));
		// Under descending No, RW3 and RW4 would sort before RW1, so RW1 being first shows neither
		// is listed.
		assertEquals("T12-RW1", svc("SMBillFiltersetSearchList", "{\"args\":[12000510]," + doc + "}").rows().getJSONObject(0).getString("No"));
		// With the query fields of the duty grid filled, only one task is left.
		assertEquals(1, svc("SMBillFiltersetSearchList", "{\"args\":[12000510],\"document\":{\"dataObject\":\"SafetyCheckDuties\",\"oid\":0,\"tables\":"
				+ "{\"SafetyCheckDuties\":[{\"CheckName_Q\":\"检\",\"CheckRate\":\"1, 2\",\"LastTimeHead\":\"2026-01-01\",\"QDW\":12000522}]}}}").rows().size());
		// an expired setting grants nothing
		assertEquals("", svc("SMBillFilterSafeCheckFilter", "{\"args\":[12000511]," + doc + "}").result());
		assertEquals(0, svc("SMBillFiltersetSearchList", "{\"args\":[12000511]," + doc + "}").rows().size());
	}

	@Test
	void dictionaryFilters() throws Throwable {
		// Department 12000640, crafts 12000620 and 12000624, processes "12000621, 12000622" with a
		// space after the comma.
		keySet(12000600, 12000610, "12000640", "12000620,12000624", "12000621, 12000622", "2099-01-01 00:00:00");
		keySet(12000602, 12000611, "0", "0", "0", "2099-01-01 00:00:00");
		update("insert into SM_Department_H(OID,ParentID) values (12000640,0),(12000641,12000640),(12000642,12000641)");
		update("""
				insert into SM_ProductPosition_H(OID,ParentID,NodeType) values (12000620,0,1),(12000621,12000620,0),(12000622,12000620,0),
				(12000623,12000621,0),(12000624,12000621,1),(12000625,12000630,0)""");
		// The setting's unit and its direct child are listed, but not its grandchild 12000642.
		assertEquals(List.of(12000640L, 12000641L), dict("SM_Department?filter=CheckUnitsDictFilter&args=12000610"));
		// The operator whose lists are "0" sees the whole department tree, grandchild included.
		assertTrue(dict("SM_Department?filter=CheckUnitsDictFilter&args=12000611").containsAll(List.of(12000640L, 12000642L)));
		// Under parent 12000621 only 12000623 is kept; 12000624 is also a child but has NodeType
		// 1.
		assertEquals(List.of(12000623L), dict("SM_ProductPosition?filter=CheckProcessDictFilter&args=12000610,12000621"));
		assertEquals(List.of(12000620L, 12000624L), dict("SM_ProductPosition?filter=CraftDictFilter&args=12000610"));
		// An operator with no setting gets an empty list.
		assertEquals(List.of(), dict("SM_ProductPosition?filter=CraftDictFilter&args=12000699"));
	}

	@Test
	void processFilterKeepsNodeTypeAndCraftFilterForgetsEarlierValues() throws Throwable {
		keySet(12000650, 12000660, "0", "12000670", "12000671", "2099-01-01 00:00:00");
		keySet(12000652, 12000661, "0", "0", "0", "2099-01-01 00:00:00");
		update("insert into SM_ProductPosition_H(OID,ParentID,NodeType) values (12000670,0,1),(12000671,12000670,0),(12000672,12000671,0),(12000673,12000671,1)");
		// without a parent: the listed process nodes and their children, of node type 0 only
		assertEquals(List.of(12000671L, 12000672L), dict("SM_ProductPosition?filter=CheckProcessDictFilter&args=12000660,0"));
		// the same filter instance after a call that bound an id list
		assertEquals(List.of(12000670L), dict("SM_ProductPosition?filter=CraftDictFilter&args=12000660"));
		// With "0" as the craft list the filter lists nodes of NodeType 1, such as 12000673, and
		// leaves out process node 12000671.
		List<Long> all = dict("SM_ProductPosition?filter=CraftDictFilter&args=12000661");
		assertTrue(all.contains(12000673L) && !all.contains(12000671L));
	}
}
