/*
 * Drives the patrol services against seeded patrol item rows, reading the outcome with cell. A
 * notice turns selected items into registers with one entry per item line. Register callbacks copy
 * alert status and end date back to the item, and register saves give new lines their keys and
 * group lines under entries. Maintain-item lines are validated, and a maintain notice pushes a
 * work order history with its steps and materials.
 */
package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Patrol notices, registers and maintain-item notices (OIDs 4300000-4399999). */
class PatrolTest extends MaintainTestBase {
	@Test
	void patrolNoticeMakesARegisterAndMarksTheItemRunning() throws Throwable {
		// The item is WARNING before the notice and carries PlanTime 2 and department, team and
		// employee that the register must copy.
		update("insert into EAM_PatrolItem_H(OID,SOID,No,ItemName,PlanTime,PreviousDate,IntervalPeriod,AlertStatusID,DepartmentID,TeamID,EmployeeID) values(4300001,4300001,'XJ43-1','巡检A',2,'2026-12-01 00:00:00',1,?,4300011,4300012,4300013)", alert("WARNING"));
		update("insert into EAM_PatrolItem_D(OID,SOID,PositionID,ProductPositionID,AssetCardNO,AssetCardName,Item,Part,Standard,Tool) values"
				+ "(4300002,4300001,4300021,4300022,'A43-1','泵','温度','轴承','<60','测温枪'),(4300003,4300001,4300021,4300022,'A43-1','泵','振动','电机','<5','测振仪')");
		// Only rows with SelectField 1 are acted on, so 4300099 is skipped. The date argument
		// becomes the register's PlanDate.
		Object r = eam("EquipmentEEquipment", form("EAM_PatrolNotice", 0, "{\"EAM_PatrolNotice_H\":[{\"SelectField\":0,\"OID\":4300099,\"No\":\"none\"},"
				+ "{\"SelectField\":1,\"OID\":4300001,\"No\":\"XJ43-1\"}]}"), "2026-12-20");
		// The answer 1 counts the single selected row.
		assertEquals(1, r);
		// the item (saved under EAM_MaintainItem, which shares its head table) is RUNNING
		assertEquals(alert("RUNNING"), cell("select AlertStatusID from EAM_PatrolItem_H where OID=4300001"));
		String reg = cell("select OID from EAM_PatrolRegister_H where PatrolItemNO='XJ43-1'");
		// The new register has Status 100, with PlanDate at midnight of the given day.
		assertEquals("巡检A|4300011|2026-12-20 00:00:00|4300012|2|100|4300013", cell("select ItemName||'|'||DepartmentID||'|'||PlanDate||'|'||TeamID||'|'||PlanTime||'|'||Status||'|'||EmployeeID from EAM_PatrolRegister_H where OID=?", reg));
		// one entry row per item line; each line is its entry's child with the same OID
		assertEquals("2", cell("select count(*) from EAM_PatrolRegister_E where SOID=?", reg));
		// A line belongs to its entry when both its OID and its POID equal the entry's OID.
		assertEquals("温度,振动", cell("select group_concat(d.Item) from (select Item from EAM_PatrolRegister_D d join EAM_PatrolRegister_E e on e.OID=d.OID and d.POID=e.OID where d.SOID=? order by d.OID) d", reg));
	}

	@Test
	void registerAlertBackfillRowKeysAndValidation() throws Throwable {
		update("insert into EAM_PatrolItem_H(OID,SOID,No,AlertStatusID,IntervalPeriod,PreviousDate) values(4300101,4300101,'XJ43-2',?,3,'2026-10-01 00:00:00')", alert("RUNNING"));
		// Alert finds the item by PatrolItemNO and copies the register's AlertStatusID onto it.
		eam("PatrolRegisterAlertAlert", form("EAM_PatrolRegister", 0, "{\"EAM_PatrolRegister_H\":[{\"PatrolItemNO\":\"XJ43-2\",\"AlertStatusID\":" + alert("OVERDUE") + "}]}"));
		assertEquals(alert("OVERDUE"), cell("select AlertStatusID from EAM_PatrolItem_H where OID=4300101"));
		// Backfill sets the item NORMAL, moves PreviousDate to the register's EndDate and resets
		// IntervalPeriod from 3 to 0.
		eam("PatrolRegisterBackfillBackfill", form("EAM_PatrolRegister", 0, "{\"EAM_PatrolRegister_H\":[{\"PatrolItemNO\":\"XJ43-2\",\"EndDate\":\"2026-12-16 17:00:00\"}]}"));
		assertEquals(alert("NORMAL") + "|2026-12-16 17:00:00|0", cell("select AlertStatusID||'|'||PreviousDate||'|'||IntervalPeriod from EAM_PatrolItem_H where OID=4300101"));

		update("insert into EAM_PatrolRegister_H(OID,SOID,NO) values(4300110,4300110,'XJDJ43')");
		// each new line takes a key of its own, also its POID, and the register saves
		var body = call(form("EAM_PatrolRegister", 4300110, "{\"EAM_PatrolRegister_D\":[{\"OID\":-1,\"AssetCardNO\":\"A\"},{\"OID\":-2,\"AssetCardNO\":\"C\"},"
				+ "{\"OID\":4300120,\"POID\":4300120,\"AssetCardNO\":\"B\"}]}"));
		// The save flag makes the service persist the document as well as answer it.
		body.put("save", true);
		Answer a = post("/yigo/service/EAMPatrolRegisterSavePatrolRegister", body);
		assertEquals(200, a.status(), a.body());
		assertEquals("2|2", cell("select count(distinct OID)||'|'||sum(OID=POID) from EAM_PatrolRegister_D where SOID=4300110"));
		var d = a.json().getJSONObject("document").getJSONObject("tables").getJSONArray("EAM_PatrolRegister_D");
		// The line that already had a key keeps 4300120 as both its OID and POID.
		assertEquals("4300120/4300120", d.getJSONObject(2).getLong("OID") + "/" + d.getJSONObject(2).getLong("POID"));

		// lines group by position, unit, card number and name: the first line's OID keys its group
		a = post("/yigo/service/EAMPatrolRegisterSaveLoadDetailTableE", call(form("EAM_PatrolRegister", 0, "{\"EAM_PatrolRegister_E\":["
				+ "{\"OID\":-1,\"PositionID\":1,\"ProductPositionID\":2,\"AssetCardNO\":\"A\",\"AssetCardName\":\"泵\"},{\"OID\":-2,\"PositionID\":1,\"ProductPositionID\":2,\"AssetCardNO\":\"B\",\"AssetCardName\":\"阀\"}],"
				+ "\"EAM_PatrolRegister_D\":[{\"OID\":4300131,\"POID\":0,\"PositionID\":1,\"ProductPositionID\":2,\"AssetCardNO\":\"A\",\"AssetCardName\":\"泵\"},"
				+ "{\"OID\":4300132,\"POID\":0,\"PositionID\":1,\"ProductPositionID\":2,\"AssetCardNO\":\"B\",\"AssetCardName\":\"阀\"},"
				+ "{\"OID\":4300133,\"POID\":0,\"PositionID\":1,\"ProductPositionID\":2,\"AssetCardNO\":\"A\",\"AssetCardName\":\"泵\"}]}")));
		// This service answers its tables under "result", not under "document".
		var t = a.json().getJSONObject("result").getJSONObject("tables");
		// Lines A/泵 and B/阀 form two groups, so the entries take 4300131 and 4300132, the OIDs of
		// each group's first line.
		assertEquals("4300131,4300132", t.getJSONArray("EAM_PatrolRegister_E").getJSONObject(0).getLong("OID") + "," + t.getJSONArray("EAM_PatrolRegister_E").getJSONObject(1).getLong("OID"));
		// The third line matches group A/泵, so its POID becomes 4300131.
		assertEquals(4300131L, t.getJSONArray("EAM_PatrolRegister_D").getJSONObject(2).getLong("POID"));

		// each maintain item line needs a device, a step and a material
		String lines = "\"EAM_MaintainItem_D\":[{\"OID\":-11},{\"OID\":-12}],\"EAM_AssociateDevices\":[{\"OID\":-21,\"POID\":-11},{\"OID\":-22,\"POID\":-12}],"
				+ "\"EAM_AssociateSteps\":[{\"OID\":-31,\"POID\":-11},{\"OID\":-32,\"POID\":-12}],\"EAM_ReplaceMaterial\":[{\"OID\":-41,\"POID\":-11}";
		// With material -42 added, every line -11 and -12 has a device, a step and a material, and
		// the check answers 1.
		assertEquals(1, eam("PatrolRegisterSverSver", form("EAM_MaintainItem", 0, "{" + lines + ",{\"OID\":-42,\"POID\":-12}]}")));
		// Without it, line -12 has no material and the check answers 0.
		assertEquals(0, eam("PatrolRegisterSverSver", form("EAM_MaintainItem", 0, "{" + lines + "]}")));
	}

	@Test
	void maintainNoticePushMakesAWorkOrderAndResetsTheNoticesDevice() throws Throwable {
		// The item is both patrol head and maintain item. Its detail 4300202 owns two devices, one
		// step and one material.
		update("insert into EAM_PatrolItem_H(OID,SOID,No,ItemName) values(4300201,4300201,'JX43-1','年检')");
		update("insert into EAM_MaintainItem_D(OID,SOID,AlertDays) values(4300202,4300201,5)");
		update("insert into EAM_AssociateDevices(OID,SOID,POID,AssetCardNO,AlertStatusID,MaintainStatusID) values(4300211,4300201,4300202,'A43-81',?,?),(4300212,4300201,4300202,'A43-82',?,?)",
				alert("NORMAL"), REPAIRED, alert("OVERDUE"), REPAIRED);
		update("insert into EAM_AssociateSteps(OID,SOID,POID,Step,Content,Standard,Danger,Description) values(4300221,4300201,4300202,'1','拆检','无磨损','高温','说明')");
		update("insert into EAM_ReplaceMaterial(OID,SOID,POID,Code,Name,Model,Qty,Unit) values(4300231,4300201,4300202,'BRG','轴承','6205',2,'个')");
		// The unselected notice row is ignored. The arguments give the bill date, the work order
		// status INITIAL and the work order type 10462.
		Object r = eam("MaintainItemMaintainItemPush", form("EAM_MaintainNotice", 0, "{\"EAM_MaintainNotice_H\":[{\"SelectField\":0,\"SrcOID\":4300201},"
				+ "{\"SelectField\":1,\"SrcOID\":4300201,\"No\":\"JX43-1\",\"ItemName\":\"年检\",\"ParticularYear\":2026,\"MaintainDtlOID\":4300202,\"ItemEquipDtlOID\":4300212,"
				+ "\"AssetCardNO\":\"A43-82\",\"PlanDate\":\"2026-12-20 00:00:00\",\"AlertStatusID\":" + alert("OVERDUE") + ",\"MaintainStatusID\":" + REPAIRED + "}]}"),
				"2026-12-18", INITIAL, 10462);
		assertEquals(1, r);
		String wo = cell("select OID from EAM_PatrolItemHistory_H where SrcOID=4300201");
		// The work order copies the notice's number, name, year, device line and card, with
		// SrcType OVERHAUL.
		assertEquals("2026-12-18 00:00:00|" + INITIAL + "|10462|JX43-1|年检|2026|4300212|A43-82|OVERHAUL", cell("select BillDate||'|'||WorkOrderStatusID||'|'||WorkOrderTypeID||'|'||SrcNo||'|'||SrcItemName||'|'||SrcParticularYear||'|'||ItemEquipDtlOID||'|'||AssetCardNO||'|'||SrcType from EAM_PatrolItemHistory_H where OID=?", wo));
		// Steps are copied with MaintainOID pointing at the new work order.
		assertEquals("拆检|" + wo, cell("select Content||'|'||MaintainOID from EAM_PatrolItemHistory_Step where SOID=?", wo));
		assertEquals("BRG|2|" + wo, cell("select Code||'|'||Qty||'|'||MaintainOID from EAM_PatrolItemHistory_Item where SOID=?", wo));
		// the notice's device is the one reset, not the item's first device
		assertEquals(alert("RUNNING") + "|" + M_INITIAL, cell("select AlertStatusID||'|'||MaintainStatusID from EAM_AssociateDevices where OID=4300212"));
		// Device 4300211 was not named by the notice, so it keeps NORMAL and REPAIRED.
		assertEquals(alert("NORMAL") + "|" + REPAIRED, cell("select AlertStatusID||'|'||MaintainStatusID from EAM_AssociateDevices where OID=4300211"));
	}
}
