/*
 * Exercises EAM maintenance services by seeding rows with update, calling services through eam or
 * post, and reading results back with cell. The tests cover a keep-history work order copied from
 * an item-equipment line, meter readings that are filtered and then looked up, and project
 * applications that create or update a project ledger. They also cover fault reports linked to
 * applications and inspection registrations pushed down from checkout rows. The tests share no
 * state beyond the rows each one seeds, and alert status OIDs are resolved by code through alert.
 */
package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

/** Keep history, meter readings, project applications, inspection push-down (OIDs 4500000-4599999). */
class HistoryMeterProjectTest extends MaintainTestBase {
	/**
	 * The keep history copies fields from three sources: the item-equipment head and the line
	 * chosen by asset card number, the keep item detail's MaintainMode, and the asset card's
	 * model, positions and department.
	 */
	@Test
	void keepHistoryIsCreatedOnceAndCancelled() throws Throwable {
		update("insert into EAM_KeepItem_H(OID,SOID) values(4500001,4500001)");
		// MaintainMode 2 here is the last but four field of the expected history row.
		update("insert into EAM_KeepItem_D(OID,SOID,MaintainMode) values(4500002,4500001,2)");
		update("insert into EAM_ItemEquip_H(OID,SOID,No,KeepItemDtlOID,EquipTypeID,WorkOrderTypeID,ItemName) values(4500011,4500011,'BY45-1',4500002,4500041,10461,'润滑')");
		// Line A45-70 is left blank. Line A45-71 carries the readings, intervals and the OVERDUE,
		// WARNING and NORMAL statuses that the history should copy.
		update("insert into EAM_ItemEquip_D(OID,SOID,AssetCardNO,SrcOID,PreviousDate,PreviousMeter,PreviousYield,CalendarInterval,MeterInterval,YieldInterval,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID,MeterRegisterOID,MeterID) values"
				+ "(4500012,4500011,'A45-70',4500020,null,null,0,0,0,0,null,null,null,null,null),(4500013,4500011,'A45-71',4500021,'2026-11-01 00:00:00','900',5,46,120,3,?,?,?,4500051,4500052)",
				alert("OVERDUE"), alert("WARNING"), alert("NORMAL"));
		// The steps and material hang off a detail head whose ItemOID is the keep item detail
		// 4500002, so they are reached through that detail.
		update("insert into EAM_ItemDetail_H(OID,SOID,ItemOID) values(4500031,4500031,4500002)");
		update("insert into EAM_ItemDetail_D(OID,SOID,MaintainPosition,StepOrder,Description) values(4500032,4500031,'油箱',1,'放油'),(4500033,4500031,'滤芯',2,'更换')");
		update("insert into EAM_ItemDetail_Material(OID,SOID,Code,Qty,Unit) values(4500034,4500031,'OIL',4,'L')");
		// The card's OID 4500021 equals the SrcOID of line A45-71, and it becomes the history's
		// AssetCardOID.
		update("insert into EAM_AssetCard_H(OID,SOID,No,Name,Model,PositionID,ProductPositionID,MaintainDepartmentID) values(4500021,4500021,'A45-71','空压机','GA37',4500061,4500062,4500063)");
		var view = form("EAM_ItemHistoryView", 0, "{\"EAM_ItemHistoryView_H\":[{\"KeepItemDtlOID\":4500002,\"AssetCardNO\":\"A45-71\"}]}");
		assertEquals(true, eam("KeepHistoryFunctionscreateKeepHistory", view));
		String h = cell("select OID from EAM_ItemEquip_History where SrcOID=4500011");
		// SrcInitType comes out empty. ItemCalendarInterval repeats CalendarInterval (46) and
		// MeterICalendarInterval repeats MeterInterval (120). Only the calendar alert status
		// (OVERDUE) is copied.
		assertEquals(INITIAL + "|" + M_INITIAL + "|MAINTAIN||BY45-1|4500041|10461|4500002|润滑|4500013|4500021|A45-71|2026-11-01 00:00:00|900|5|46|" + alert("OVERDUE") + "|120|3|46|120|4500051|4500052|2|GA37|4500061|4500062|4500063",
				cell("select WorkOrderStatusID||'|'||MaintainStatusID||'|'||SrcType||'|'||SrcInitType||'|'||SrcNo||'|'||SrcEquipTypeID||'|'||SrcWorkOrderTypeID||'|'||SrcKeepItemDtlOID||'|'||SrcItemName||'|'||SrcDtlOID||'|'||AssetCardOID||'|'||AssetCardNO||'|'||PreviousDate||'|'||PreviousMeter||'|'||PreviousYield||'|'||CalendarInterval||'|'||CalendarAlertStatusID||'|'||MeterInterval||'|'||YieldInterval||'|'||ItemCalendarInterval||'|'||MeterICalendarInterval||'|'||MeterRegisterOID||'|'||MeterID||'|'||MaintainMode||'|'||Model||'|'||PositionID||'|'||ProductPositionID||'|'||DepartmentID from EAM_ItemEquip_History where OID=?", h));
		// Both steps are copied in StepOrder, and each one points back to the new history through
		// MaintainOID.
		assertEquals("油箱/" + h + ",滤芯/" + h, cell("select group_concat(x) from (select MaintainPosition||'/'||MaintainOID x from EAM_KeepItemDetail_History where SOID=? order by StepOrder)", h));
		// The copied material starts with ActualQty 0 next to the planned Qty 4.
		assertEquals("OIL|4|0|" + h, cell("select Code||'|'||Qty||'|'||ActualQty||'|'||MaintainOID from EAM_KeepItemMaterial_History where SOID=?", h));
		// a second one while the first is open is refused
		assertEquals(false, eam("KeepHistoryFunctionscreateKeepHistory", view));
		// The refused call adds no row, so the count stays at 1.
		assertEquals("1", cell("select count(*) from EAM_ItemEquip_History where SrcOID=4500011"));

		// deleteDtl takes the history OID as a long and cancels the row in place, which is why the
		// next query still finds it.
		eam("KeepHistoryFunctionsdeleteDtl", null, Long.parseLong(h));
		assertEquals(CANCED, cell("select WorkOrderStatusID from EAM_ItemEquip_History where OID=?", h));
	}

	@Test
	void meterReadingsAreRegisteredAndLookedUp() throws Throwable {
		// Of the four readings, 4500101 is newer than its last reading and larger (170 > 150).
		// 4500102 is smaller (140), 4500103 is smaller but has reading type 12, and 4500104 is
		// dated before its last reading. The service answers 1.
		assertEquals(1, eam("MeterRegisterAddAdd", form("EAM_MeterRegisterView", 0, "{\"EAM_MeterRegisterView_H\":["
				+ "{\"MeterID\":4500101,\"ReadingType\":0,\"ReadingTime\":\"2026-12-10 08:00:00\",\"LastReadingTime\":\"2026-12-06 00:00:00\",\"CurrentReading\":\"170\",\"LastReading\":\"150\","
				+ "\"PreviousQty\":20,\"CumulativeReading\":170,\"SrcType\":1,\"NewSerialNumber\":\"S1\",\"ConstructionNo\":\"C1\"},"
				+ "{\"MeterID\":4500102,\"ReadingType\":0,\"ReadingTime\":\"2026-12-10 08:00:00\",\"LastReadingTime\":\"2026-12-06 00:00:00\",\"CurrentReading\":\"140\",\"LastReading\":\"150\"},"
				+ "{\"MeterID\":4500103,\"ReadingType\":12,\"ReadingTime\":\"2026-12-10 08:00:00\",\"LastReadingTime\":\"2026-12-06 00:00:00\",\"CurrentReading\":\"5\",\"LastReading\":\"150\"},"
				+ "{\"MeterID\":4500104,\"ReadingType\":0,\"ReadingTime\":\"2026-12-01 08:00:00\",\"LastReadingTime\":\"2026-12-06 00:00:00\",\"CurrentReading\":\"170\",\"LastReading\":\"150\"}]}")));
		// newer and larger, or of reading type 12
		assertEquals("4500101,4500103", cell("select group_concat(MeterID) from (select MeterID from EAM_MeterRegister_H where MeterID between 4500101 and 4500104 order by MeterID)"));
		// The saved register row is found again by its meter.
		String reg = cell("select OID from EAM_MeterRegister_H where MeterID=4500101");
		// SOID equals OID and IsMobile is 0. LastReadingTime and LastReading take the current
		// reading's time and value, not the submitted previous ones.
		assertEquals(reg + "|0|2026-12-10 08:00:00|170|2026-12-10 08:00:00|170|20|170|1|S1|C1", cell("select SOID||'|'||IsMobile||'|'||ReadingTime||'|'||CurrentReading||'|'||LastReadingTime||'|'||LastReading||'|'||PreviousQty||'|'||CumulativeReading||'|'||SrcType||'|'||NewSerialNumber||'|'||ConstructionNo from EAM_MeterRegister_H where OID=?", reg));

		// The meter definition supplies the serial number, code, name, unit and type that Push
		// adds to each reading.
		update("insert into EAM_MeterDefine_H(OID,SOID,SerialNumber,Code,Name,MeterUnit,MeterType,ReadingType) values(4500101,4500101,'SN1','MT45','运行小时','h',1,0)");
		update("insert into EAM_MeterRegister_H(OID,SOID,MeterID,ReadingTime,CurrentReading,LastReading) values(4500111,4500111,4500101,'2026-12-11 00:00:00','180','180')");
		// A second argument of 0 answers every reading of the meter: the one saved above plus the
		// one just inserted.
		JSONArray all = (JSONArray) eam("MeterRegisterPushPush", null, 4500101, 0);
		assertEquals(2, all.size());
		// Passing a register OID narrows the answer to that single reading.
		JSONArray one = (JSONArray) eam("MeterRegisterPushPush", null, 4500101, Long.parseLong(reg));
		assertEquals("SN1|MT45|运行小时|h|1|170|1|C1", one.getJSONObject(0).getString("SerialNumber") + "|" + one.getJSONObject(0).getString("MeterCode") + "|" + one.getJSONObject(0).getString("MeterName")
				+ "|" + one.getJSONObject(0).getString("MeterUnit") + "|" + one.getJSONObject(0).get("MeterType") + "|" + one.getJSONObject(0).getString("LastReading") + "|"
				+ one.getJSONObject(0).get("SrcType") + "|" + one.getJSONObject(0).getString("ConstructionNo"));
	}

	@Test
	void projectApplicationsMakeLedgersNumberedAfterTodaysHighest() throws Throwable {
		// Today's highest application number is seeded to end in 450, so the next one should end
		// in 451.
		String day = today("yyMMdd");
		update("insert into EAM_OneLedger_H(OID,SOID,No,Amount) values(4500201,4500201,'OL45',5000)");
		update("insert into EAM_ProjectApplication_H(OID,SOID,No,BillDate) values(4500202,4500202,?,?)", "LXSQ" + day + "450", today("yyyy-MM-dd") + " 00:00:00");
		String app = "{\"EAM_ProjectApplication_H\":[{\"BillDate\":\"" + today("yyyy-MM-dd") + "\",\"ProjectLedgerNO\":\"XM45-1\",\"OneLedgerNO\":\"OL45\",\"Name\":\"改造\",\"TotalAmount\":100,\"WorkOrder\":\"GZ45\",\"DepartmentID\":4500211}]}";
		// The service is called over HTTP so that its answer carries the new application number as
		// the result.
		Answer a = post("/yigo/service/EAMProjectApplicationnewProject", call(form("EAM_ProjectApplication", 0, app)));
		assertEquals("LXSQ" + day + "451", a.result(), a.body());
		String ledger = cell("select OID from EAM_ProjectLedger_H where ProjNo='XM45-1'");
		// The ledger takes the application's number, name, amount, work order and department, with
		// Status 100 and Building 0.
		assertEquals("LXSQ" + day + "451|改造|100|100|0|GZ45|4500211", cell("select ApplicationNo||'|'||Name||'|'||Status||'|'||TotalAmount||'|'||Building||'|'||WorkOrder||'|'||DepartmentID from EAM_ProjectLedger_H where OID=?", ledger));
		// The budget row is for the current year. Amount comes from one-ledger OL45 (5000) and
		// ProjectAmount from the application total (100).
		assertEquals(today("yyyy") + "|OL45|5000|100", cell("select Annual||'|'||OneLedgerNO||'|'||Amount||'|'||ProjectAmount from EAM_ProjectLedger_Budget where SOID=?", ledger));

		// the application linked to a ledger updates it
		assertEquals("", eam("ProjectApplicationnewProject", form("EAM_ProjectApplication", 0, app.replace("\"BillDate\"", "\"No\":\"LXSQ" + day + "451\",\"BillDate\"").replace("改造", "改名"))));
		// The second call carries the generated No, so it renames the same ledger instead of
		// creating another.
		assertEquals("改名", cell("select Name from EAM_ProjectLedger_H where OID=?", ledger));
		// a ledger named by ProjectLedgerNO takes the application's No
		eam("ProjectApplicationfeedBackNo", form("EAM_ProjectApplication", 0, "{\"EAM_ProjectApplication_H\":[{\"No\":\"LXSQ45-F\",\"ProjectLedgerNO\":\"XM45-1\"}]}"));
		// feedBackNo finds the ledger by ProjNo and overwrites its ApplicationNo.
		assertEquals("LXSQ45-F", cell("select ApplicationNo from EAM_ProjectLedger_H where OID=?", ledger));
	}

	@Test
	void applicationsLinkTheirFaultReportOnce() throws Throwable {
		// Three reports are seeded: one linked first, one that a second link must not reach, and
		// one for the approval call.
		update("insert into EAM_FaultReport_H(OID,SOID,No) values(4500301,4500301,'GZ45-1'),(4500302,4500302,'GZ45-2'),(4500303,4500303,'GZ45-3')");
		String head = "{\"EAM_ProjectApplication_H\":[{\"No\":\"%s\",\"WorkOrder\":\"%s\"}]}";
		eam("ProjectApplicaApplica", form("EAM_ProjectApplication", 0, String.format(head, "LXSQ45-A", "GZ45-1")));
		// an application already linked is not linked to a second report
		eam("ProjectApplicaApplica", form("EAM_ProjectApplication", 0, String.format(head, "LXSQ45-A", "GZ45-2")));
		// ifnull turns the unlinked report's null into an empty text, giving "LXSQ45-A|".
		assertEquals("LXSQ45-A|", cell("select group_concat(ifnull(ProjectApplicationNO,''),'|') from (select ProjectApplicationNO from EAM_FaultReport_H where OID in (4500301,4500302) order by OID)"));

		// the approval links its report and confirms, also when the report is unknown
		Answer a = post("/yigo/service/EAMProjectApplicationStatusIDProjectApplication", call(form("EAM_ProjectApplication", 0, String.format(head, "LXSQ45-B", "GZ45-3"))));
		// The approval answers the document with header Status 2400.
		assertEquals(2400, a.json().getJSONObject("document").getJSONObject("tables").getJSONArray("EAM_ProjectApplication_H").getJSONObject(0).getIntValue("Status"));
		assertEquals("LXSQ45-B", cell("select ProjectApplicationNO from EAM_FaultReport_H where OID=4500303"));
		// A WorkOrder that names no report still gives Status 2400.
		a = post("/yigo/service/EAMProjectApplicationStatusIDProjectApplication", call(form("EAM_ProjectApplication", 0, String.format(head, "LXSQ45-C", "GZ45-none"))));
		assertEquals(2400, a.json().getJSONObject("document").getJSONObject("tables").getJSONArray("EAM_ProjectApplication_H").getJSONObject(0).getIntValue("Status"));
	}

	@Test
	void checkoutRowsPushDownOneRegistrationPerDepartmentAndUnit() throws Throwable {
		// The three checkout rows start as NORMAL, so the change to RUNNING below shows which rows
		// the push-down reached.
		update("insert into EAM_UtensilCheckoutDtl(OID,SOID,AlertStatus) values(4500411,4500410,?),(4500412,4500410,?),(4500413,4500410,?)", alert("NORMAL"), alert("NORMAL"), alert("NORMAL"));
		// Two rows go to department 4500401 and one to 4500402, all with testing unit U45. Only
		// the first row fills the optional fields.
		eam("PushDownRegisterPushDown", form("EAM_UtensilCheckoutPlant", 0, "{\"EAM_UtensilCheckoutPlant\":["
				+ "{\"InspectionDepartment\":4500401,\"TestingUnit\":\"U45\",\"MeterCode\":\"M1\",\"MeterName\":\"压力表\",\"LastDate\":\"2026-06-01\",\"InspectionPeriod\":6,\"PeriodUnit\":\"月\",\"No\":\"JD45\",\"Sequence\":1,\"boid\":4500411},"
				+ "{\"InspectionDepartment\":4500402,\"TestingUnit\":\"U45\",\"MeterCode\":\"M2\",\"No\":\"JD45\",\"Sequence\":2,\"boid\":4500412},"
				+ "{\"InspectionDepartment\":4500401,\"TestingUnit\":\"U45\",\"MeterCode\":\"M3\",\"No\":\"JD45\",\"Sequence\":3,\"boid\":4500413}]}"));
		String a = cell("select OID from RegistrationInspectionHead where InspectionDepartment=4500401"), b = cell("select OID from RegistrationInspectionHead where InspectionDepartment=4500402");
		// Rows M1 and M3 share department and unit, so they fall under a single head.
		assertEquals("1", cell("select count(*) from RegistrationInspectionHead where InspectionDepartment=4500401"));
		String noA = cell("select No from RegistrationInspectionHead where OID=?", a);
		// The first 12 characters are QJDJ followed by today's yyyyMMdd.
		assertEquals("QJDJ" + today("yyyyMMdd"), noA.substring(0, 12));
		assertNotEquals(noA, cell("select No from RegistrationInspectionHead where OID=?", b));
		String run = alert("RUNNING");
		// Rows keep their Sequence as Row, No as CustomsInspection and boid as FromID. LastDate
		// gains a 00:00:00 time, and a missing period becomes 0 while missing text fields read
		// empty.
		assertEquals("M1:压力表:2026-06-01 00:00:00:6:月:JD45:1:4500411:" + run + ",M3:::0::JD45:3:4500413:" + run, cell("select group_concat(x) from (select MeterCode||':'||ifnull(MeterName,'')||':'||ifnull(LastDate,'')||':'||InspectionPeriod||':'||ifnull(PeriodUnit,'')||':'||CustomsInspection||':'||Row||':'||FromID||':'||AlertStatus x from RegistrationInspectionDetail where SOID=? order by Row)", a));
		// The source checkout row takes its head's No as CheckNo and is set to RUNNING.
		assertEquals(noA + "|" + run, cell("select CheckNo||'|'||AlertStatus from EAM_UtensilCheckoutDtl where OID=4500413"));
		// Row M2 is back-linked to the head of department 4500402.
		assertEquals(cell("select No from RegistrationInspectionHead where OID=?", b), cell("select CheckNo from EAM_UtensilCheckoutDtl where OID=4500412"));
	}
}
