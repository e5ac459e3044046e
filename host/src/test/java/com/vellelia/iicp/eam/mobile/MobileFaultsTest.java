/*
 * Sends mobile packages through upload and checks what the import writes to the source tables it
 * touches, plus one export. pkg builds a package from pairs of table name and row list, upload
 * posts it under a file name, and one reads a single value. A construction assignment set to
 * status 2500 carries its maintain status to work order histories and resets their device.
 * Register statuses 2500 and 2600 update patrol items and remain rows. Archive entries that leave
 * their folder are refused, and a failed file name can be uploaded again.
 */
package com.vellelia.iicp.eam.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The rules the mobile jobs rest on, where the code went wrong or may go wrong. OIDs 7002000-7002999. */
class MobileFaultsTest extends MobileFiles {

	@Test
	void completionActsOnTheImportedMaintainStatus() throws Throwable {
		// Both statuses are looked up by code, so the test does not depend on their OIDs.
		Object repaired = one("SELECT OID FROM EAM_MaintainStatus_H WHERE Code = '20_REPAIRED'");
		Object normal = one("SELECT OID FROM EAM_AlertStatus_H WHERE Code = 'NORMAL'");
		update("INSERT INTO EAM_ConstructionAssign_H (OID, SOID, No, Status) VALUES (7002001, 7002001, 'M7F1', 2400)");
		// This line's MaintainStatusID starts at 0, and the next line leaves it unset with an
		// empty SourceInitType. Both still have to take the uploaded status.
		update("INSERT INTO EAM_ConstructionAssign_D (OID, SOID, POID, IsPush, SourceType, SrcOID, SrcOIDD, EquipDtlOID, MaintainStatusID) VALUES (7002002, 7002001, 7002001, 1, 'OVERHAUL', 7002003, 7002004, 7002005, 0)");
		update("INSERT INTO EAM_ConstructionAssign_D (OID, SOID, POID, IsPush, SourceType, SourceInitType, SrcOID, SrcOIDD, EquipDtlOID) VALUES (7002006, 7002001, 7002001, 1, 'OVERHAUL', '', 7002007, 7002004, 7002005)");
		update("INSERT INTO EAM_PatrolItemHistory_H (OID, SOID, AlertStatusID) VALUES (7002003, 7002003, 7002099), (7002007, 7002007, 7002099)");
		update("INSERT INTO EAM_PatrolItem_H (OID, SOID, No) VALUES (7002004, 7002004, 'M7PI1')");
		// The device 7002005 is the EquipDtlOID of both lines and starts with an alert status
		// other than NORMAL.
		update("INSERT INTO EAM_AssociateDevices (OID, SOID, POID, AlertStatusID) VALUES (7002005, 7002004, 7002004, 7002099)");

		// The head goes to Status 2500 and both lines are marked repaired.
		Answer a = upload("m7-f1.zip", pkg("EAM_ConstructionAssign_H", List.of(Map.of("OID", 7002001, "SOID", 7002001, "Status", 2500, "MaintainStatusID", repaired)),
				"EAM_ConstructionAssign_D", List.of(Map.of("OID", 7002002, "SOID", 7002001, "MaintainStatusID", repaired), Map.of("OID", 7002006, "SOID", 7002001, "MaintainStatusID", repaired))));
		assertEquals(200, a.status(), a.body());
		assertEquals(repaired, one("SELECT MaintainStatusID FROM EAM_PatrolItemHistory_H WHERE OID = 7002003"));
		assertEquals(repaired, one("SELECT MaintainStatusID FROM EAM_PatrolItemHistory_H WHERE OID = 7002007"));
		// The device returns to NORMAL and records the assignment's No as its work order.
		assertEquals(normal, one("SELECT AlertStatusID FROM EAM_AssociateDevices WHERE OID = 7002005"));
		assertEquals("M7F1", one("SELECT WorkOrderNO FROM EAM_AssociateDevices WHERE OID = 7002005"));
	}

	@Test
	void patrolItemQuantitiesReachTheItemTable() throws Throwable {
		update("INSERT INTO EAM_ConstructionAssign_H (OID, SOID, No, Status) VALUES (7002011, 7002011, 'M7F2', 2400)");
		update("INSERT INTO EAM_PatrolItemHistory_H (OID, SOID, ConstructionOID) VALUES (7002012, 7002012, 7002011)");
		update("INSERT INTO EAM_PatrolItemHistory_Item (OID, SOID, POID, Qty, ActualQty) VALUES (7002013, 7002012, 7002012, 4, 0)");

		// The history head is the item's SOID, and its ConstructionOID links it to the seeded
		// assignment.
		Answer a = upload("m7-f2.zip", pkg("EAM_PatrolItemHistory_H", List.of(Map.of("OID", 7002012, "SOID", 7002012)),
				"EAM_PatrolItemHistory_Item", List.of(Map.of("OID", 7002013, "SOID", 7002012, "Qty", 4, "ActualQty", 3))));
		// The answer text reports the number of rows updated per table, here one row of the item
		// table.
		assertTrue(((String) a.result()).contains("EAM_PatrolItemHistory_Item 更新了1 条"), a.body());
		// compareTo ignores scale, so 3 and 3.00 both pass.
		assertEquals(0, new BigDecimal(one("SELECT ActualQty FROM EAM_PatrolItemHistory_Item WHERE OID = 7002013").toString()).compareTo(BigDecimal.valueOf(3)));
	}

	@Test
	void registerConfirmationAndCancellationUpdateThePatrolItem() throws Throwable {
		Object normal = one("SELECT OID FROM EAM_AlertStatus_H WHERE Code = 'NORMAL'");
		// Item M7PI3 has an old PreviousDate and interval 9. Item M7PI4 has neither.
		update("INSERT INTO EAM_PatrolItem_H (OID, SOID, No, PreviousDate, IntervalPeriod) VALUES (7002021, 7002021, 'M7PI3', '2020-01-01 00:00:00', 9), (7002024, 7002024, 'M7PI4', NULL, 0)");
		update("INSERT INTO EAM_PatrolRegister_H (OID, SOID, NO, Status, PatrolItemNO, EndDate) VALUES (7002022, 7002022, 'M7PR3', 100, 'M7PI3', '2020-01-01 00:00:00')");
		update("INSERT INTO EAM_PatrolRegister_H (OID, SOID, NO, Status, PatrolItemNO, AlertStatusID) VALUES (7002023, 7002023, 'M7PR4', 100, 'M7PI4', 7002098)");
		// This register names an item that does not exist, and its status must still be saved.
		update("INSERT INTO EAM_PatrolRegister_H (OID, SOID, NO, Status, PatrolItemNO) VALUES (7002026, 7002026, 'M7PR6', 100, 'M7PI-none')");
		// The remain row points at register M7PR4 through SrcBillOID.
		update("INSERT INTO EAM_Remain_H (OID, SOID, NO, Status, SrcNo, SrcBillOID) VALUES (7002025, 7002025, 'M7R5', 100, 'M7PR4', 7002023)");

		// M7PR3 is set to 2500 with a new EndDate. M7PR4 and M7PR6 are set to 2600.
		upload("m7-f3.zip", pkg("EAM_PatrolRegister_H", List.of(Map.of("OID", 7002022, "SOID", 7002022, "Status", 2500, "EndDate", "2026-05-06 07:08:09"),
				Map.of("OID", 7002023, "SOID", 7002023, "Status", 2600), Map.of("OID", 7002026, "SOID", 7002026, "Status", 2600))));
		assertEquals(2600, ((Number) one("SELECT Status FROM EAM_PatrolRegister_H WHERE OID = 7002026")).intValue());
		// Status 2500 moves the item's PreviousDate to the register's uploaded EndDate.
		assertEquals("2026-05-06 07:08:09", query("SELECT PreviousDate FROM EAM_PatrolItem_H WHERE OID = 7002021").getString("PreviousDate"));
		assertEquals(normal, one("SELECT AlertStatusID FROM EAM_PatrolItem_H WHERE OID = 7002021"));
		// Under 2600, item M7PI4 takes the register's own AlertStatusID.
		assertEquals(7002098L, one("SELECT AlertStatusID FROM EAM_PatrolItem_H WHERE OID = 7002024"));
		// Status 2600 on the register is also written to the remain row that points at it.
		assertEquals(2600, ((Number) one("SELECT Status FROM EAM_Remain_H WHERE OID = 7002025")).intValue());
	}

	@Test
	void operatorRolesTravelInThePackage() throws Throwable {
		update("INSERT INTO SYS_Role (OID, SOID, Code) VALUES (7002031, 7002031, 'M7ROLE')");
		update("INSERT INTO SYS_OperatorRole (OID, SOID, POID, Role) VALUES (7002032, 7002033, 7002033, 7002031)");
		// The export answers only the file name. The file is read from the PCEXPDATA folder and
		// its first zip entry holds the package JSON.
		String name = (String) service("EAMMobileExportFileexportFile").result();
		String json = unzip(java.nio.file.Files.readAllBytes(mobileDir("PCEXPDATA").resolve(name))).values().iterator().next();
		assertTrue(MobileJobsTest.oids(MobileJobsTest.table(json, "SYS_OperatorRole")).contains(7002032L), json);
		JSONObject row = MobileJobsTest.table(json, "SYS_OperatorRole").getJSONObject(0);
		// The Role column is exported as the role's OID.
		assertEquals(7002031L, row.getLong("Role"));
	}

	@Test
	void pathsOutsideTheirFolderAreRefused() throws Throwable {
		update("INSERT INTO EAM_ConstructionAssign_H (OID, SOID, No, Status) VALUES (7002041, 7002041, 'M7F5', 2400)");
		// The single entry's path climbs out of the extraction folder.
		Answer a = upload("m7-f5.zip", zip(Map.of("../m7-f5.json",
				"{\"data\":[{\"EAM_ConstructionAssign_H\":[{\"OID\":7002041,\"SOID\":7002041,\"Status\":2500}]}]}")));
		// The whole upload fails with 500 and the unzip error, and the seeded Status 2400 is left
		// unchanged.
		assertEquals(500, a.status());
		assertEquals("解压失败！", a.error());
		assertEquals(2400, ((Number) one("SELECT Status FROM EAM_ConstructionAssign_H WHERE OID = 7002041")).intValue());
		// A download path that climbs into another folder answers 404.
		assertEquals(404, download("../PCIMPDATA/m7-f5.zip", "bytes=0-9").statusCode());
	}

	@Test
	void anUploadThatFailedCanBeSentAgain() throws Throwable {
		// An archive that is not a zip fails with the same unzip error.
		assertEquals("解压失败！", upload("m7-f6.zip", "not a zip".getBytes()).error());
		// The same file name is accepted on the second try, and the row with OID 0 is saved as a
		// new row found by its NO.
		Answer a = upload("m7-f6.zip", pkg("EAM_Remain_H", List.of(Map.of("OID", 0, "NO", "M7F6", "Status", 100))));
		assertEquals(200, a.status(), a.body());
		assertEquals(1, query("SELECT OID FROM EAM_Remain_H WHERE NO = 'M7F6'").size());
	}
}
