/*
 * Tests the construction assignment and completion services against four kinds of source rows,
 * each test seeding them under its own OID base. The four sources are a keep history with its item
 * rows, a patrol history with a maintain item and its devices, a remain, and a mechanism order
 * with its key-part history. sources() writes the source rows, and details() writes the detail
 * rows of an assignment or completion bill that point at them. workDecide stamps each source with
 * the bill's status, number and date, deleteReturn undoes that for the selected lines, and
 * workFinish closes the sources and writes readings and part data back. saveMoreInfo writes edits
 * from the extra-info form into the histories before a finish.
 */
package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Construction assignment and completion (OIDs 4200000-4299999). */
class ConstructionTest extends MaintainTestBase {
	/** Source documents of the four kinds, as a keep plan, a patrol/maintain plan, a remain and a mechanism order. */
	private static void sources(long b, String workOrderStatus, String runningOrNot) throws Throwable {
		// Keep history b+1 is WARNING on its calendar and reads meter b+2 at 1500, with a previous
		// quantity of 30 and a yield of 7; a finish is expected to copy these values into the
		// meter register and the keep row.
		update("insert into EAM_ItemEquip_History(OID,SOID,SrcInitType,WorkOrderStatusID,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID,MeterID,ReadingTime,CurrentMeter,PreviousQty,CumulativeReading,ConstructionAssignSrcType,ConstructionNO,CurrentYield) values(?,?,'',?,?,?,?,?,'2026-12-10 08:00:00','1500',30,1500,2,'SG42',7)",
				b + 1, b + 1, workOrderStatus, alert("WARNING"), alert("NORMAL"), alert("NORMAL"), b + 2);
		// Two keep rows under head b+11 share the given status; only b+12 is named by a detail
		// row, so b+13 is the sibling that must stay unchanged.
		update("insert into EAM_ItemEquip_D(OID,SOID,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID,CalendarInterval) values(?,?,?,?,?,40),(?,?,?,?,?,40)",
				b + 12, b + 11, runningOrNot, runningOrNot, runningOrNot, b + 13, b + 11, runningOrNot, runningOrNot, runningOrNot);
		// The patrol history is OVERDUE, and its device is expected to get that status back when
		// the assignment is returned.
		update("insert into EAM_PatrolItemHistory_H(OID,SOID,AlertStatusID,WorkOrderStatusID) values(?,?,?,?)", b + 21, b + 21, alert("OVERDUE"), workOrderStatus);
		update("insert into EAM_MaintainItem_D(OID,SOID) values(?,?)", b + 32, b + 31);
		// Devices b+33 and b+34 hang under maintain row b+32; only b+33 is named by a detail row.
		update("insert into EAM_AssociateDevices(OID,SOID,POID,AlertStatusID) values(?,?,?,?),(?,?,?,?)", b + 33, b + 31, b + 32, runningOrNot, b + 34, b + 31, b + 32, runningOrNot);
		update("insert into EAM_Remain_H(OID,SOID,WorkOrderStatusID) values(?,?,?)", b + 41, b + 41, workOrderStatus);
		update("insert into EAM_Wo_Temporary(OID,SOID,WorkOrderStatusID) values(?,?,?)", b + 51, b + 51, workOrderStatus);
		// The key-part history links order b+51 to part b+71 and holds the replacement date and
		// brand B2 that finishing copies onto the part, plus the WARNING status restored on
		// return.
		update("insert into EAM_Mechanism_Init_History(OID,SOID,ConstructionOrderID,SrcOID,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID,Change_PreviousDate,Change_Brand) values(?,?,?,?,?,?,?,'2026-12-11 00:00:00','B2')",
				b + 61, b + 61, b + 51, b + 71, alert("WARNING"), alert("NORMAL"), alert("NORMAL"));
		// Part b+71 starts with brand B1 and the given status on all three alerts.
		update("insert into EAM_ImportantParts(OID,SOID,Brand,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID) values(?,?,'B1',?,?,?)", b + 71, b + 71, runningOrNot, runningOrNot, runningOrNot);
	}

	/** Detail rows pushing the four sources of {@link #sources} (init type blank, as pushed), then one row not pushed. */
	private static void details(String table, long head, long b, String extraCol, Object extra) throws Throwable {
		// The extra column is optional; when it is given, a tenth placeholder is added and every
		// row gets the same extra value.
		String sql = "insert into " + table + "(OID,SOID,IsPush,SourceType,SourceInitType,SrcOID,SrcOIDD,SourceDetailID,EquipDtlOID" + extraCol + ") values(?,?,?,?,?,?,?,?,?" + (extraCol.isEmpty() ? "" : ",?") + ")";
		// Each row holds IsPush, SourceType, SourceInitType, SrcOID, SrcOIDD, SourceDetailID and
		// EquipDtlOID in that order. The MAINTAIN row names keep history b+1 and its row b+12, the
		// OVERHAUL row names patrol history b+21 and device b+33, and the last REMAIN row has
		// IsPush 0.
		Object[][] rows = {{1, "MAINTAIN", "", b + 1, b + 11, b + 12, null}, {1, "OVERHAUL", "", b + 21, b + 31, null, b + 33},
				{1, "REMAIN", "", b + 41, null, null, null}, {1, "MECHANISM", "", b + 51, null, null, null}, {0, "REMAIN", "", b + 41, null, null, null}};
		for (int i = 0; i < rows.length; i++) {
			Object[] r = rows[i];
			Object[] args = extraCol.isEmpty() ? new Object[9] : new Object[10];
			// Detail OIDs run from head+1 to head+5 in row order, so head+5 is always the unpushed
			// row.
			args[0] = head + 1 + i;
			args[1] = head;
			// The seven row values fill argument slots 2 to 8, after OID and SOID.
			System.arraycopy(r, 0, args, 2, 7);
			if (!extraCol.isEmpty()) args[9] = extra;
			update(sql, args);
		}
	}

	@Test
	void workDecideAssignsTheFourSourcesAndDeleteReturnRestoresThem() throws Throwable {
		// A separate base and head per test keep these rows apart from those of the other tests in
		// the same range.
		long b = 4200000, h = 4200100;
		sources(b, INITIAL, alert("NORMAL"));
		update("insert into EAM_ConstructionAssign_H(OID,SOID,No,BillDate) values(?,?,'SGXD42','2026-12-15 00:00:00')", h, h);
		details("EAM_ConstructionAssign_D", h, b, "", null);
		// No grid data is sent; the service is given only the bill head h.
		eam("ConstructionAssignworkDecide", form("EAM_ConstructionAssign", h, null));
		// Every assigned source is expected to carry ASSIGNED, the bill OID, number SGXD42 and the
		// bill date, followed by the OID of its own detail row.
		String stamp = ASSIGNED + "|" + h + "|SGXD42|2026-12-15 00:00:00|";
		assertEquals(stamp + (h + 1), cell("select WorkOrderStatusID||'|'||ConstructionOID||'|'||ConstructionNO||'|'||ConstructionBillDate||'|'||ConstructionDtlOID from EAM_ItemEquip_History where OID=?", b + 1));
		assertEquals(stamp + (h + 2), cell("select WorkOrderStatusID||'|'||ConstructionOID||'|'||ConstructionNO||'|'||ConstructionBillDate||'|'||ConstructionDtlOID from EAM_PatrolItemHistory_H where OID=?", b + 21));
		assertEquals(stamp + (h + 3), cell("select WorkOrderStatusID||'|'||ConstructionAssignOID||'|'||ConstructionAssignNO||'|'||ConstructionAssignDate||'|'||ConstructionAssignDtlOID from EAM_Remain_H where OID=?", b + 41));
		// The mechanism order is expected to hold the bill date as yyyyMMdd digits, unlike the
		// date-time text on the other sources.
		assertEquals(ASSIGNED + "|" + h + "|SGXD42|20261215|" + (h + 4), cell("select WorkOrderStatusID||'|'||ConstructionOID||'|'||ConstructionNO||'|'||ConstructionBillDate||'|'||ConstructionDtlOID from EAM_Wo_Temporary where OID=?", b + 51));
		String run = alert("RUNNING"), norm = alert("NORMAL");
		// Only the named keep row b+12 turns RUNNING while b+13 stays NORMAL, and the same holds
		// for device b+33 against b+34.
		assertEquals(run + "," + norm, cell("select group_concat(CalendarAlertStatusID) from (select CalendarAlertStatusID from EAM_ItemEquip_D where SOID=? order by OID)", b + 11));
		assertEquals(run + "," + norm, cell("select group_concat(AlertStatusID) from (select AlertStatusID from EAM_AssociateDevices where SOID=? order by OID)", b + 31));
		// Part b+71, reached through the mechanism history, is expected to be RUNNING; only its
		// yield alert is checked here.
		assertEquals(run, cell("select YieldAlertStatusID from EAM_ImportantParts where OID=?", b + 71));

		// the four pushed rows are selected one after another; the unpushed row stays
		Object left = eam("ConstructionAssigndeleteReturn", form("EAM_ConstructionAssign", h, "{\"EAM_ConstructionAssign_D\":[{\"OID\":" + (h + 1)
				+ ",\"selectfield\":1},{\"OID\":" + (h + 2) + ",\"selectfield\":1},{\"OID\":" + (h + 3) + ",\"selectfield\":1},{\"OID\":" + (h + 4)
				+ ",\"selectfield\":1},{\"OID\":" + (h + 5) + ",\"selectfield\":0}]}"));
		// The answer is a list that holds only the one unselected line.
		assertEquals(1, ((java.util.List<?>) left).size());
		assertEquals(String.valueOf(h + 5), cell("select group_concat(OID) from EAM_ConstructionAssign_D where SOID=?", h));
		// Returned sources go back to INITIAL, with the construction OID zeroed and the number and
		// date cleared.
		assertEquals(INITIAL + "|0||", cell("select WorkOrderStatusID||'|'||ConstructionOID||'|'||ConstructionNO||'|'||ifnull(ConstructionBillDate,'') from EAM_ItemEquip_History where OID=?", b + 1));
		assertEquals(INITIAL + "|0", cell("select WorkOrderStatusID||'|'||ConstructionOID from EAM_PatrolItemHistory_H where OID=?", b + 21));
		assertEquals(INITIAL + "|0", cell("select WorkOrderStatusID||'|'||ConstructionAssignOID from EAM_Remain_H where OID=?", b + 41));
		// On the mechanism order the date is expected back as 0 rather than empty.
		assertEquals(INITIAL + "|0|0", cell("select WorkOrderStatusID||'|'||ConstructionOID||'|'||ConstructionBillDate from EAM_Wo_Temporary where OID=?", b + 51));
		// alert statuses come back from the histories
		assertEquals(alert("WARNING"), cell("select CalendarAlertStatusID from EAM_ItemEquip_D where OID=?", b + 12));
		assertEquals(alert("OVERDUE"), cell("select AlertStatusID from EAM_AssociateDevices where OID=?", b + 33));
		// The part takes its calendar status back from the key-part history, WARNING, not the
		// NORMAL it was seeded with.
		assertEquals(alert("WARNING"), cell("select CalendarAlertStatusID from EAM_ImportantParts where OID=?", b + 71));

		// Selected employee IDs are joined with commas in grid order, and the repeated 4200901
		// appears only once.
		assertEquals("4200901,4200903", eam("ConstructionAssignselPeople", form("EAM_SelectEmployee", 0, "{\"EAM_SelectEmployeeView\":[{\"selectfield\":1,\"EmployeeID\":4200901},"
				+ "{\"selectfield\":0,\"EmployeeID\":4200902},{\"selectfield\":1,\"EmployeeID\":4200903},{\"selectfield\":1,\"EmployeeID\":4200901}]}")));
	}

	@Test
	void workFinishClosesTheFourSourcesAndRegistersTheMeterReading() throws Throwable {
		long b = 4200200, h = 4200300;
		String run = alert("RUNNING"), norm = alert("NORMAL");
		// The sources start as ASSIGNED with RUNNING alerts, the state they have after an
		// assignment.
		sources(b, ASSIGNED, run);
		// The bill date and the actual end date differ, so the asserts can tell which of the two
		// each target receives.
		update("insert into EAM_ConstructionDecide_H(OID,SOID,No,BillDate,ActualDateEnd) values(?,?,'SGWG42','2026-12-13 00:00:00','2026-12-12 00:00:00')", h, h);
		// Every detail row gets REPAIRED, then the patrol line h+2 is switched to PARTIAL to show
		// that the status is taken per line.
		details("EAM_ConstructionDecide_D", h, b, ",MaintainStatusID", REPAIRED);
		update("update EAM_ConstructionDecide_D set MaintainStatusID=? where OID=?", PARTIAL, h + 2);
		eam("ConstructionDecideworkFinish", form("EAM_ConstructionDecide", h, null));

		// The keep history is closed with the actual end date, not the bill date.
		assertEquals(FINISHED + "|" + REPAIRED + "|2026-12-12 00:00:00", cell("select WorkOrderStatusID||'|'||MaintainStatusID||'|'||CurrentDate from EAM_ItemEquip_History where OID=?", b + 1));
		// The new register row is located by meter b+2, the meter seeded on the keep history.
		String reg = cell("select OID from EAM_MeterRegister_H where MeterID=?", b + 2);
		// Reading time, reading 1500, previous quantity 30, cumulative 1500, source type 2 and
		// number SG42 all come from the keep history; 1500 appears as both the current and the
		// last reading.
		assertEquals("2026-12-10 08:00:00|1500|1500|30|1500|2|SG42", cell("select ReadingTime||'|'||CurrentReading||'|'||LastReading||'|'||PreviousQty||'|'||CumulativeReading||'|'||SrcType||'|'||ConstructionNo from EAM_MeterRegister_H where OID=?", reg));
		// the repaired keep row is reset from the history; its sibling keeps RUNNING
		assertEquals(norm + "|2026-12-12 00:00:00|1500|7|0|" + reg, cell("select YieldAlertStatusID||'|'||PreviousDate||'|'||PreviousMeter||'|'||PreviousYield||'|'||CalendarInterval||'|'||MeterRegisterOID from EAM_ItemEquip_D where OID=?", b + 12));
		assertEquals(run, cell("select CalendarAlertStatusID from EAM_ItemEquip_D where OID=?", b + 13));
		assertEquals(FINISHED + "|" + PARTIAL, cell("select WorkOrderStatusID||'|'||MaintainStatusID from EAM_PatrolItemHistory_H where OID=?", b + 21));
		// The device is reset to NORMAL and takes the completion bill's number and date plus its
		// own line's PARTIAL status.
		assertEquals(norm + "|SGWG42|2026-12-13 00:00:00|" + PARTIAL, cell("select AlertStatusID||'|'||WorkOrderNO||'|'||WorkOrderDate||'|'||MaintainStatusID from EAM_AssociateDevices where OID=?", b + 33));
		assertEquals(FINISHED + "|" + REPAIRED, cell("select WorkOrderStatusID||'|'||MaintainStatusID from EAM_Remain_H where OID=?", b + 41));
		assertEquals(FINISHED, cell("select WorkOrderStatusID from EAM_Wo_Temporary where OID=?", b + 51));
		// The part takes brand B2 and the replacement date from its key-part history, and its
		// alerts go back to NORMAL.
		assertEquals("B2|2026-12-11 00:00:00|" + norm, cell("select Brand||'|'||ReplacementDate||'|'||MeterAlertStatusID from EAM_ImportantParts where OID=?", b + 71));
	}

	@Test
	void saveMoreInfoWritesTheWorkListBack() throws Throwable {
		long b = 4200400;
		sources(b, ASSIGNED, alert("RUNNING"));
		// Two material lines under keep history b+1 both start with ActualQty 0.
		update("insert into EAM_KeepItemMaterial_History(OID,SOID,Qty,ActualQty) values(?,?,2,0),(?,?,3,0)", b + 5, b + 1, b + 6, b + 1);
		update("insert into EAM_PatrolItemHistory_Item(OID,SOID,Qty,ActualQty) values(?,?,1,0)", b + 25, b + 21);
		// The trailing arguments are the source OID, source type, init type and a last OID; for
		// MAINTAIN the keep, material and meter grids are expected to be written into keep history
		// b+1.
		eam("ConstructionDecidesaveMoreInfo", form("EAM_MoreInfo", 0, "{\"EAM_MoreInfo_Keep\":[{\"CurrentDate\":\"2026-12-14 00:00:00\",\"CurrentYield\":8}],"
				+ "\"EAM_MoreInfo_KeepMaterial\":[{\"OID\":" + (b + 5) + ",\"ActualQty\":4},{\"OID\":" + (b + 6) + ",\"ActualQty\":0.5}],\"EAM_Meter_Keep\":[{\"CurrentMeter\":\"1600\",\"ReadingTime\":\"2026-12-14 09:00:00\","
				+ "\"PreviousQty\":100,\"CumulativeReading\":1600,\"ConstructionAssignSrcType\":3}]}"), b + 1, "MAINTAIN", "", 0);
		assertEquals("2026-12-14 00:00:00|8|1600|2026-12-14 09:00:00|100|1600|3", cell("select CurrentDate||'|'||CurrentYield||'|'||CurrentMeter||'|'||ReadingTime||'|'||PreviousQty||'|'||CumulativeReading||'|'||ConstructionAssignSrcType from EAM_ItemEquip_History where OID=?", b + 1));
		// The fractional quantity 0.5 is expected to be stored as given.
		assertEquals("4,0.5", cell("select group_concat(ActualQty) from (select ActualQty from EAM_KeepItemMaterial_History where SOID=? order by OID)", b + 1));

		// For OVERHAUL only the patrol material grid is used, and it is written to the item rows
		// of patrol history b+21.
		eam("ConstructionDecidesaveMoreInfo", form("EAM_MoreInfo", 0, "{\"EAM_MoreInfo_PatrolMaterial\":[{\"OID\":" + (b + 25) + ",\"ActualQty\":1}]}"), b + 21, "OVERHAUL", "", 0);
		assertEquals("1", cell("select ActualQty from EAM_PatrolItemHistory_Item where OID=?", b + 25));

		// For MECHANISM the change grid is matched to the key-part history by SrcOID b+71, and the
		// last argument 4200499 is expected as LastOID on the change row.
		eam("ConstructionDecidesaveMoreInfo", form("EAM_MoreInfo", 0, "{\"EAM_Change_Important\":[{\"SrcOID\":" + (b + 71)
				+ ",\"Change_PreviousDate\":\"2026-12-20 00:00:00\",\"Change_Brand\":\"B3\",\"Change_Code\":\"C3\"}]}"), b + 51, "MECHANISM", "", 4200499);
		assertEquals("B3|C3|2026-12-20 00:00:00", cell("select Change_Brand||'|'||Change_Code||'|'||Change_PreviousDate from EAM_Mechanism_Init_History where OID=?", b + 61));
		assertEquals("4200499", cell("select LastOID from EAM_Change_Important where SrcOID=?", b + 71));
	}

	@Test
	void aMechanismOrderOfTwoPartsSavesAndFinishesEachPart() throws Throwable {
		long b = 4200500, h = 4200600;
		String run = alert("RUNNING"), norm = alert("NORMAL");
		update("insert into EAM_Wo_Temporary(OID,SOID,WorkOrderStatusID) values(?,?,?)", b + 1, b + 1, ASSIGNED);
		update("insert into EAM_Mechanism_Init_History(OID,SOID,ConstructionOrderID,SrcOID) values(?,?,?,?),(?,?,?,?)", b + 11, b + 11, b + 1, b + 21, b + 12, b + 12, b + 1, b + 22);
		update("insert into EAM_ImportantParts(OID,SOID,Brand,CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID) values(?,?,'B',?,?,?),(?,?,'B',?,?,?)", b + 21, b + 21, run, run, run, b + 22, b + 22, run, run, run);
		// %2$d reuses the second format argument, so the first line yields date 2026-12-21 with
		// B1, M1, C1 and R1, and the second line does the same with 2.
		String line = "{\"SrcOID\":%d,\"Change_PreviousDate\":\"2026-12-2%d 00:00:00\",\"Change_Brand\":\"B%2$d\",\"Change_Model\":\"M%2$d\",\"Change_Code\":\"C%2$d\",\"Change_Remark\":\"R%2$d\"}";
		// Both parts of order b+1 are saved in one call, and each change row is expected to record
		// b+99 as its LastOID.
		eam("ConstructionDecidesaveMoreInfo", form("EAM_MoreInfo", 0, "{\"EAM_Change_Important\":[" + String.format(line, b + 21, 1) + "," + String.format(line, b + 22, 2) + "]}"), b + 1, "MECHANISM", "", b + 99);
		String k1 = "2026-12-21 00:00:00|B1|M1|C1|R1", k2 = "2026-12-22 00:00:00|B2|M2|C2|R2";
		assertEquals(k1 + "," + k2, cell("select group_concat(x) from (select Change_PreviousDate||'|'||Change_Brand||'|'||Change_Model||'|'||Change_Code||'|'||Change_Remark x from EAM_Mechanism_Init_History where ConstructionOrderID=? order by OID)", b + 1));
		assertEquals((b + 99) + "," + (b + 99), cell("select group_concat(LastOID) from (select LastOID from EAM_Change_Important where SrcOID in (?,?) order by SrcOID)", b + 21, b + 22));

		update("insert into EAM_ConstructionDecide_H(OID,SOID,No,BillDate,ActualDateEnd) values(?,?,'SGWG425','2026-12-23 00:00:00','2026-12-23 00:00:00')", h, h);
		// A single detail line names the mechanism order, and finishing it is expected to update
		// both parts under that order.
		update("insert into EAM_ConstructionDecide_D(OID,SOID,IsPush,SourceType,SourceInitType,SrcOID,MaintainStatusID) values(?,?,1,'MECHANISM','',?,?)", h + 1, h, b + 1, REPAIRED);
		eam("ConstructionDecideworkFinish", form("EAM_ConstructionDecide", h, null));
		String n = "|" + norm + "|" + norm + "|" + norm;
		// Each part takes its date, brand, model, code and remark from its own history row, with
		// Change_Code landing in Number, and all three alerts return to NORMAL.
		assertEquals(k1 + n + "," + k2 + n, cell("select group_concat(x) from (select ReplacementDate||'|'||Brand||'|'||Model||'|'||Number||'|'||Remark||'|'||CalendarAlertStatusID||'|'||MeterAlertStatusID||'|'||YieldAlertStatusID x from EAM_ImportantParts where OID in (?,?) order by OID)", b + 21, b + 22));
	}
}
