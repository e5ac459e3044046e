/*
 * Tests the fault work order, key part and item equipment services by seeding tables, calling each
 * service by name or by a raw post, and reading the outcome back with cell(). The first test
 * follows the remains of a fault report through listing, grid sync and status confirmation from
 * fault, construction and patrol bills. The next two release a mechanism order from the selected
 * key parts, check the lookups around it, and show that a release with no selected part fails and
 * writes nothing. The last test reads a meter's latest readings, joins grid values through a
 * formula, and lists and saves a machine's key parts.
 */
package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Remains of fault work orders, key parts and mechanism orders, item equipment meters (OIDs 4400000-4499999). */
class FaultPartsTest extends MaintainTestBase {
	@Test
	void remainsAreListedSyncedAndConfirmed() throws Throwable {
		update("insert into EAM_FaultReport_H(OID,SOID,No) values(4400010,4400010,'GZ44-1')");
		update("insert into EAM_Remain_H(OID,SOID,No,SrcNo,SrcBillOID,SrcDtlOID,Status,Content,AssetCardOID,MaintainStatusID) values"
				+ "(4400021,4400021,'YL44-1','GZ44-1',4400010,4400011,100,'old',4400001,?),(4400022,4400022,'YL44-2','GZ44-1',4400010,4400011,100,'gone',4400001,?),"
				+ "(4400023,4400023,'YL44-3','X',1,1,2400,'open',4400001,?),(4400024,4400024,'YL44-4','X',1,1,2400,'done',4400001,?)", M_INITIAL, M_INITIAL, PARTIAL, REPAIRED);
		// Of the four remains on card 4400001, only YL44-3, the PARTIAL one with status 2400, is
		// expected back.
		JSONArray open = (JSONArray) eam("FaultWorkOrderFunctionsqueryRemain", null, "{\"AssetCardOID\":\"4400001\"}");
		assertEquals(1, open.size());
		assertEquals("YL44-3", open.getJSONObject(0).getString("No"));

		// the grid keeps YL44-1 (edited), adds a new remain and drops YL44-2
		Object r = eam("FaultWorkOrderFunctionsaddRemain", form("EAM_RemainDtl", 0, "{\"EAM_RemainDtl_H\":[{\"OID\":4400021,\"Content\":\"changed\",\"RemainCauseID\":4400041},"
				+ "{\"OID\":null,\"Content\":\"new one\",\"RemainCauseID\":4400042}]}"), "{\"No\":\"GZ44-1\",\"DtlOID\":4400011,\"AssetCardOID\":4400001,\"OID\":4400010,"
				+ "\"DepartmentID\":4400031,\"WorkOrderTypeID\":10461,\"TeamID\":4400032,\"EmployeeID\":4400033,\"PositionID\":4400034,\"ProductPositionID\":4400035}");
		// The sync is expected to answer 1.
		assertEquals(1, r);
		assertEquals("changed|4400041", cell("select Content||'|'||RemainCauseID from EAM_Remain_H where OID=4400021"));
		assertEquals(null, cell("select OID from EAM_Remain_H where OID=4400022"));
		// The new remain takes its source bill, source line, card, department, team, employee and
		// positions from the JSON header, and it starts with status 100 and INITIAL work order and
		// maintain statuses.
		assertEquals("100|4400010|4400011|10461|10464|" + INITIAL + "|" + M_INITIAL + "|4400001|4400031|4400032|4400033|4400034|4400035",
				cell("select Status||'|'||SrcBillOID||'|'||SrcDtlOID||'|'||SrcWorkOrderTypeID||'|'||WorkOrderTypeID||'|'||WorkOrderStatusID||'|'||MaintainStatusID||'|'||AssetCardOID||'|'||DepartmentID||'|'||TeamID||'|'||EmployeeID||'|'||PositionID||'|'||ProductPositionID from EAM_Remain_H where SrcNo='GZ44-1' and Content='new one'"));

		// Confirming the report is expected to move both of its remaining remains to status 2400.
		eam("FaultWorkOrderFunctionsupdateFaultRemainStatus", form("EAM_FaultReport", 4400010, null));
		assertEquals("2400,2400", cell("select group_concat(Status) from EAM_Remain_H where SrcNo='GZ44-1'"));
		// Three more remains hang off completion bill SG44 and patrol registers DJ44-6 and DJ44-7,
		// each linked by its SrcBillOID.
		update("insert into EAM_Remain_H(OID,SOID,SrcNo,SrcBillOID,Status) values(4400051,4400051,'SG44',4400050,100),(4400061,4400061,'DJ44-6',4400060,100),(4400071,4400071,'DJ44-7',4400070,100)");
		update("insert into EAM_ConstructionDecide_H(OID,SOID,No) values(4400050,4400050,'SG44')");
		update("insert into EAM_PatrolRegister_H(OID,SOID,NO) values(4400060,4400060,'DJ44-6'),(4400070,4400070,'DJ44-7')");
		eam("FaultWorkOrderFunctionsupdateConstructionRemainStatus", form("EAM_ConstructionDecide", 4400050, null));
		eam("FaultWorkOrderFunctionsupdatePatrolRemainStatus", form("EAM_PatrolRegister", 4400060, null));
		eam("FaultWorkOrderFunctionsupdatePatrolRemainStatus1", form("EAM_PatrolRegister", 4400070, null));
		// The construction confirmation and the first patrol confirmation give 2400, while the
		// second patrol variant gives 2600.
		assertEquals("2400,2400,2600", cell("select group_concat(Status) from (select Status from EAM_Remain_H where OID in (4400051,4400061,4400071) order by OID)"));
	}

	/**
	 * The first equipment row differs from the line OID 4400111 passed to the release, so only the
	 * second row's card, positions and mode 2 should reach the order.
	 */
	private static final String EQUIP = "\"EAM_GetMCConfig_Equip\":[{\"OID\":4400112,\"AssetCardNO\":\"X\"},{\"OID\":4400111,\"AssetCardNO\":\"A44-5\",\"AssetsName\":\"磨床\","
			+ "\"PositionID\":4400113,\"ProductPositionID\":4400114,\"AssetCardOID\":4400115,\"MaintainMode\":2}]";

	@Test
	void keyPartsReleaseMechanismOrdersAndAnswerTheirLookups() throws Throwable {
		// A grid row that puts equipment 4400101 in ASSIGNED status.
		String running = "{\"WorkOrderStatusID\":" + ASSIGNED + ",\"EquipmentID\":4400101}";
		// The check answers false for the equipment listed as ASSIGNED and true for equipment not
		// in the grid.
		assertEquals(false, eam("ImportantPartsViewFunctionjudgeWorkOrderStatusID", form("EAM_ImportantPartsView", 0, "{\"EAM_GetWo_Temporary\":[" + running + "]}"), 4400101));
		assertEquals(true, eam("ImportantPartsViewFunctionjudgeWorkOrderStatusID", form("EAM_ImportantPartsView", 0, "{\"EAM_GetWo_Temporary\":[" + running + "]}"), 4400102));

		// Parts C1 and C3 are selected through select3 and C2 is not; the last two arguments are
		// the source OID 4400110 and the equipment line.
		eam("ImportantPartsViewFunctionreleaseWorkOrder", form("EAM_ImportantPartsView", 0, "{" + EQUIP + ",\"EAM_GetImportantCompDetail\":["
				+ "{\"OID\":4400121,\"select3\":1,\"ComponentCode\":\"C1\",\"ComponentPart\":\"主轴\",\"CalendarInterval\":3,\"CalendarAlertStatusID\":" + alert("WARNING") + ",\"Brand\":\"B\",\"EquipDtlID\":4400111},"
				+ "{\"OID\":4400122,\"select3\":0,\"ComponentCode\":\"C2\"},{\"OID\":4400123,\"select3\":1,\"ComponentCode\":\"C3\",\"EquipDtlID\":4400111}]}"), 4400110, 4400111);
		// The released order is found by its SrcDtlOID, which is the first of those two arguments.
		String wo = cell("select OID from EAM_Wo_Temporary where SrcDtlOID=4400110");
		String no = cell("select No from EAM_Wo_Temporary where OID=?", wo);
		// The number begins with LXGD and today's date; the rest of it is not checked.
		assertEquals("LXGD" + today("yyyyMMdd"), no.substring(0, 12));
		// The title repeats the name, card number and part code for each selected part, joined by
		// commas, and the header takes card, positions and mode 2 from the equipment row.
		assertEquals("磨床A44-5下的的部件编码:C1,磨床A44-5下的的部件编码:C3|" + INITIAL + "|10463|MECHANISM||" + M_INITIAL + "|4400111|4400115|A44-5|磨床|4400113|4400114|2",
				cell("select WorkOrderTitle||'|'||WorkOrderStatusID||'|'||SrcWorkOrderTypeID||'|'||SrcType||'|'||SrcInitType||'|'||MaintainStatusID||'|'||EquipmentID||'|'||AssetCardOID||'|'||AssetCardNO||'|'||AssetCardName||'|'||PositionID||'|'||ProductPositionID||'|'||MaintainMode from EAM_Wo_Temporary where OID=?", wo));
		// Each selected part gets one history row with its code, part, interval, status and brand
		// plus the order number and mode; C3 has none of these fields, so they come out empty or
		// 0.
		assertEquals("4400121:C1:主轴:3:" + alert("WARNING") + ":B:" + no + ":2,4400123:C3::0:0::" + no + ":2", cell("select group_concat(x) from (select SrcOID||':'||ComponentCode||':'||ifnull(ComponentPart,'')||':'||CalendarInterval||':'||CalendarAlertStatusID||':'||ifnull(Brand,'')||':'||ConstructionOrderNo||':'||MaintainMode x from EAM_Mechanism_Init_History where ConstructionOrderID=? order by SrcOID)", wo));
		// Deleting by the order OID is expected to remove the order.
		eam("ImportantPartsViewFunctiondeleteHis", null, Long.parseLong(wo));
		assertEquals(null, cell("select OID from EAM_Wo_Temporary where OID=?", wo));

		// the worst alert over all parts of the equipment; NORMAL without parts
		update("insert into EAM_ImportantParts(OID,SOID,EquipDtlID,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID) values(4400141,4400141,4400140,?,?,?),(4400142,4400142,4400140,?,?,?)",
				alert("NORMAL"), alert("OVERDUE"), alert("NORMAL"), alert("NORMAL"), alert("NORMAL"), alert("WARNING"));
		assertEquals(alert("OVERDUE"), String.valueOf(eam("ImportantPartsViewFunctionmaxEquipAlertOID", null, 4400140)));
		// Equipment with no parts answers NORMAL.
		assertEquals(alert("NORMAL"), String.valueOf(eam("ImportantPartsViewFunctionmaxEquipAlertOID", null, 4400149)));
		// Code 40 in the work order type table is expected to resolve to OID 10464.
		assertEquals(10464, eam("ImportantPartsViewFunctiongetOIDByCode", null, "EAM_WorkOrderType_H", "40"));

		update("insert into EAM_AssetCard_H(OID,SOID,No,Name,Model,FactoryNO,DepartmentID,PositionID,ProductPositionID) values(4400151,4400151,'A44-51','车床','CK6140','F51',4400161,4400162,4400163)");
		// The ID text has a leading space and empty entries; card 4400159 of the first grid row
		// does not exist, so that row gets an empty number.
		JSONArray equip = (JSONArray) eam("ImportantPartsViewFunctiongetAssetCardByOid", form("EAM_MCConfig", 0, "{\"EAM_MCConfig_Equip\":[{\"AssetCardOID\":4400159},{\"AssetCardOID\":4400151}]}"), " 4400151,,");
		assertEquals("", equip.getJSONObject(0).getString("AssetCardNO"));
		JSONObject e = equip.getJSONObject(1);
		assertEquals("A44-51|车床|CK6140|F51|4400161|4400162|4400163", e.getString("AssetCardNO") + "|" + e.getString("AssetsName") + "|" + e.getString("Model") + "|"
				+ e.getString("FactoryNO") + "|" + e.get("DepartmentID") + "|" + e.get("PositionID") + "|" + e.get("ProductPositionID"));
	}

	@Test
	void releaseWorkOrderWithoutASelectedPartFailsAndSavesNothing() throws Throwable {
		// The release is posted directly so that the HTTP status can be checked.
		Answer a = post("/yigo/service/EAMImportantPartsViewFunctionreleaseWorkOrder", call(form("EAM_ImportantPartsView", 0, "{" + EQUIP
				+ ",\"EAM_GetImportantCompDetail\":[{\"OID\":4400221,\"select3\":0,\"ComponentCode\":\"C1\"}]}"), 4400210, 4400111));
		// With no part selected the service answers 500, and no order exists for source 4400210.
		assertEquals(500, a.status());
		assertEquals(null, cell("select OID from EAM_Wo_Temporary where SrcDtlOID=4400210"));
	}

	@Test
	void itemEquipmentMetersAndKeyParts() throws Throwable {
		// MT1 has no expiring date, while MT2 expired before the readings, so MT2's reading must
		// not be listed.
		update("insert into EAM_MeterDefine_H(OID,SOID,Code,Name,AssetCardOID,ExpiringDate) values(4400311,4400311,'MT1','运行小时',4400301,null),(4400312,4400312,'MT2','过期表',4400301,'2020-01-01 00:00:00')");
		for (int i = 1; i <= 6; i++) {
			// Six readings on consecutive days have current readings 110 to 160, each with a
			// previous quantity of 10.
			update("insert into EAM_MeterRegister_H(OID,SOID,MeterID,ReadingTime,CurrentReading,PreviousQty,SrcType) values(?,?,4400311,?,?,10,1)", 4400320 + i, 4400320 + i, "2026-12-0" + i + " 00:00:00", String.valueOf(100 + 10 * i));
		}
		update("insert into EAM_MeterRegister_H(OID,SOID,MeterID,ReadingTime,CurrentReading) values(4400331,4400331,4400312,'2026-12-06 00:00:00','9')");
		JSONArray readings = (JSONArray) eam("ItemEquipFunctionsqueryParas", form("EAM_ItemEquipView", 0, null), 4400301);
		// the five latest readings of the live meter
		assertEquals("4400326,4400325,4400324,4400323,4400322", readings.stream().map(o -> ((JSONObject) o).getString("MeterRegisterOID")).reduce((x, y) -> x + "," + y).get());
		// The newest reading, 160, comes first, with its meter's code and name.
		assertEquals("MT1|运行小时|160|10|1", readings.getJSONObject(0).getString("MeterCode") + "|" + readings.getJSONObject(0).getString("MeterName") + "|"
				+ readings.getJSONObject(0).getString("CurrentReading") + "|" + readings.getJSONObject(0).get("PreviousQty") + "|" + readings.getJSONObject(0).get("SrcType"));

		// The formula joins the Code of each row with the separator; null comes out empty and the
		// number 7 as text.
		assertEquals("A; ; 7", post("/yigo/formula/com.vellelia.iicp.eam.ItemEquipFunctions.GetSelDtlFldValue",
				call(null, List.of(new JSONObject().fluentPut("Code", "A"), new JSONObject().fluentPut("Code", null), new JSONObject().fluentPut("Code", 7)), "Code", "; ")).result());

		// a configuration of one machine with two components, one of them saved as a key part
		update("insert into EAM_AssetCard_H(OID,SOID,No,Name) values(4400341,4400341,'A44-41','车床')");
		update("insert into EAM_MCConfig_Equip(OID,SOID,AssetCardOID) values(4400351,4400350,4400341)");
		update("insert into EAM_MCConfig_Comp(OID,SOID,ComponentCode,ComponentPart,ComponentSub) values(4400361,4400350,'C1','主轴','轴承'),(4400362,4400350,'C2','导轨','滑块')");
		// The PinOID is the equipment line OID followed by the component line OID, here 4400351
		// and 4400361.
		update("insert into EAM_ImportantParts(OID,SOID,AssetCardOID,EquipDtlSOID,CompDtlSOID,EquipDtlID,CompDtlID,PinOID,ComponentCode,Brand) values(4400371,4400371,4400341,4400350,4400350,4400351,4400361,'44003514400361','C1','SKF')");
		JSONArray parts = (JSONArray) eam("ItemEquipFunctionsqueryImportantComponentsDtl", form("EAM_ItemEquipView", 0, null), 4400350);
		// Both components of configuration 4400350 are listed, and only C1 has a saved part, so C2
		// comes with an empty PinOID and brand; each row carries card number A44-41.
		assertEquals("44003514400361|C1|SKF|A44-41, |C2||A44-41", parts.stream().map(o -> {
			JSONObject p = (JSONObject) o;
			return (p.getString("PinOID") == null ? "" : p.getString("PinOID")) + "|" + p.getString("ComponentCode") + "|" + (p.getString("Brand") == null ? "" : p.getString("Brand")) + "|" + p.getString("AssetCardNO");
		}).reduce((x, y) -> x + ", " + y).get());

		// The first row updates the saved part found by its PinOID, the second row with an empty
		// PinOID creates a part, and the unselected third row is skipped.
		eam("ItemEquipFunctionssaveImportantComponentsDtl", form("EAM_ItemEquipView", 0, "{\"EAM_ImportantComponentsDetail\":["
				+ "{\"Sel\":1,\"PinOID\":\"44003514400361\",\"Brand\":\"NSK\",\"ReplacementDate\":\"2026-12-01 00:00:00\",\"CurrentReading\":12.5,\"PreviousQty\":4,\"MeterID\":4400311},"
				+ "{\"Sel\":1,\"PinOID\":\"\",\"AssetCardOID\":4400341,\"ComponentCode\":\"C2\",\"EquipDtlSOID\":4400350,\"CompDtlSOID\":4400350,\"EquipDtlID\":4400351,\"CompDtlID\":4400362,\"Brand\":\"THK\"},"
				+ "{\"Sel\":0,\"PinOID\":\"\",\"EquipDtlID\":4400351,\"CompDtlID\":4400369}]}"));
		assertEquals("NSK|2026-12-01 00:00:00|12.5|4|4400311", cell("select Brand||'|'||ReplacementDate||'|'||CurrentReading||'|'||PreviousQty||'|'||MeterID from EAM_ImportantParts where OID=4400371"));
		String n = alert("NORMAL");
		assertEquals("THK|C2|" + n + "|" + n + "|" + n, cell("select Brand||'|'||ComponentCode||'|'||CalendarAlertStatusID||'|'||MeterAlertStatusID||'|'||YieldAlertStatusID from EAM_ImportantParts where PinOID='44003514400362' and OID=SOID"));
		assertEquals(null, cell("select OID from EAM_ImportantParts where PinOID='44003514400369'"));
	}
}
