/*
 * Tests the staff-health services on a health application posted as form tables: risk files for
 * the applicants, department membership after an exam, and the hazards listed for a post. Each
 * test seeds lookup rows where needed, calls the service through sm and reads the stored rows with
 * query.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Staff 18003002 and 18003003 are both applicants; the tests rely on the two applicants being
 * different.
 */
class SafetyHealthTest extends SafetyTestBase {
	/**
	 * The head's Department is where risk files go, and Site_Dept is the department the sync step
	 * fills.
	 */
	private static final String APPLICATION = """
			{"EStaffHealthApplication":[{"Department":18003001,"Site_Dept":18003011}],
			 "StaffHealthApplicationDelt":[{"Names":18003002,"Employee":18003002,"WorkShop":5,"Post":6,"Sex":1,"Age":40},
			  {"Names":18003003,"Employee":18003003,"WorkShop":7,"Post":8,"Sex":2,"Age":30}]}""";

	@Test
	void applicantsGetOneRiskFileEach() throws Throwable {
		sm("SafetyHealthsetPersonnelAtRiskFile", form("EStaffHealthApplication", 0, APPLICATION));
		// The second identical call must succeed without adding files.
		Answer again = sm("SafetyHealthsetPersonnelAtRiskFile", form("EStaffHealthApplication", 0, APPLICATION));
		assertEquals(200, again.status(), again.body());
		DataTable files = query("SELECT Department,Names,Sex,Age FROM EPersonnelAtRiskFile WHERE Names IN (18003002,18003003) ORDER BY Names");
		// Still two files after two calls: one per applicant.
		assertEquals(2, files.size());
		// Department comes from the application head, not from the applicant rows.
		assertEquals(18003001L, files.getLong("Department"));
		assertEquals(40, files.getInt("Age"));
	}

	/**
	 * 18003002 exists only in the module's SM_Department_Person; 18003003 is already in
	 * BD_Department_Person.
	 */
	@Test
	void examinedStaffJoinTheSiteDepartmentOrGetTheirPostThere() throws Throwable {
		sql("INSERT INTO BD_Department_H(OID,SOID,Code,Name) VALUES (18003011,18003011,'SM18003','体检车间')",
				"INSERT INTO SM_Department_Person(OID,SOID,EmployeeID,WorkShop,DutyID) VALUES (18003012,18003011,18003002,1,2)",
				"INSERT INTO BD_Department_Person(OID,SOID,EmployeeID,WorkShop,DutyID) VALUES (18003013,18003011,18003003,1,2)");
		Answer a = sm("SafetyHealthSyncExamData", form("EStaffHealthApplication", 0, APPLICATION));
		assertEquals(200, a.status(), a.body());
		DataTable p = query("SELECT OID,WorkShop,DutyID FROM BD_Department_Person WHERE SOID=18003011 ORDER BY OID");
		// One copied row and one updated row make two.
		assertEquals(2, p.size());
		// copied from the module's department as it stands there
		assertEquals(18003012L, p.getLong(0, "OID"));
		assertEquals(1L, p.getLong(0, "WorkShop"));
		// already there: workshop and post from the application
		assertEquals(7L, p.getLong(1, "WorkShop"));
		assertEquals(8L, p.getLong(1, "DutyID"));
	}

	/**
	 * Only ExpiringDate null or in the future counts; the detail that expired in 2000 is left out.
	 */
	@Test
	void dangersOfAPostAreItsUnexpiredDangerTypes() throws Throwable {
		sql("INSERT INTO SM_OccHealthSpace_H(OID,SOID,PositionID,Site_Dept) VALUES (18003021,18003021,18003032,18003031)",
				"INSERT INTO SM_OccHealthSpace_D(OID,SOID,DutyID,ExpiringDate,DangerTypeDictID) VALUES (18003022,18003021,18003033,NULL,18003025),"
						+ "(18003023,18003021,18003033,'2099-01-01 00:00:00',18003026),(18003024,18003021,18003033,'2000-01-01 00:00:00',18003027)",
				"INSERT INTO DangerTypeDictHead(OID,SOID,Name) VALUES (18003025,18003025,'噪声'),(18003026,18003026,'粉尘'),(18003027,18003027,'旧')");
		// Arguments are the site department, the position and the post; each hazard comes back as
		// "value,text", and hazards are separated by ";".
		assertEquals("噪声,噪声;粉尘,粉尘", sm("SafetyHealthgetDangers", form("EStaffHealthApplication", 0, null), 18003031, 18003032, 18003033).result());
		// A post with no hazards gives null, not an empty string.
		assertEquals(null, sm("SafetyHealthgetDangers", form("EStaffHealthApplication", 0, null), 18003031, 18003032, 1).result());
	}
}
