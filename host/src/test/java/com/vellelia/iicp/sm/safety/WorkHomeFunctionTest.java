/*
 * Runs the decide, cut and change services in that order against one seeded position head 18009001
 * and its detail rows, checking the details after each step with `positions`. Each step starts
 * from the rows the step before left, so reordering the steps changes every expected text.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.vellelia.yigo.struct.datatable.DataTable;

class WorkHomeFunctionTest extends SafetyTestBase {
	/**
	 * The `%d` fills HDRS, so each step writes its own head count (3, 4, 5) and the head checks
	 * can tell which step wrote last.
	 */
	private static final String HEAD = "{\"WorkShop\":18009001,\"ApplicationUnit\":18009010,\"HDRS\":%d,\"TotalQtity\":9.5,\"Workshop_Hazard_Level\":\"高\",\"Spot_Hazard_Level\":\"中\",\"Major_Hazard_Leve\":\"低\"}";

	/**
	 * Each detail prints as ProductPositionID:DepartmentID:TotalPerson:TotalQuantityD in position
	 * order; `stripTrailingZeros` makes a stored 1.50 print as 1.5.
	 */
	private static String positions() throws Throwable {
		DataTable d = query("SELECT OID,ProductPositionID,DepartmentID,TotalPerson,TotalQuantityD FROM SM_Position_Detail WHERE SOID=18009001 ORDER BY ProductPositionID");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < d.size(); i++) s.append(d.getLong(i, "ProductPositionID")).append(':').append(d.getLong(i, "DepartmentID")).append(':')
				.append(d.getInt(i, "TotalPerson")).append(':').append(d.getNumeric(i, "TotalQuantityD").stripTrailingZeros().toPlainString()).append(' ');
		return s.toString().trim();
	}

	@Test
	void adjustmentsDecideCutAndChangeTheWorkshopPositions() throws Throwable {
		sql("INSERT INTO SM_Position_H(OID,SOID,Name,HDRS) VALUES (18009001,18009001,'车间一',1)",
				"INSERT INTO SM_Position_Detail(OID,SOID,ProductPositionID,DepartmentID,TotalPerson,TotalQuantityD) VALUES (18009002,18009001,11,12,5,1.5),(18009003,18009001,13,12,6,2.5)");
		Answer a = sm("WorkHomeFunctionDecide", form("WorkHomeAdjust", 0, "{\"WorkHomeAdjustHead\":[" + String.format(HEAD, 3)
				+ "],\"WorkHomeAdjustDtl\":[{\"ProductPositionID\":21,\"DutyID\":22,\"TotalPerson\":4,\"CheckPersonNum\":2,\"TotalQuantityD\":3.5}]}"));
		assertEquals(200, a.status(), a.body());
		// Decide keeps both existing rows and adds position 21, whose DepartmentID comes from the
		// head's ApplicationUnit 18009010. The head takes HDRS 3 and the workshop hazard level.
		assertEquals("11:12:5:1.5 13:12:6:2.5 21:18009010:4:3.5", positions());
		DataTable head = query("SELECT HDRS,Workshop_Hazard_Level FROM SM_Position_H WHERE OID=18009001");
		assertEquals("3 高", head.getInt("HDRS") + " " + head.getString("Workshop_Hazard_Level"));

		// only positive cuts overwrite
		sm("WorkHomeFunctionCut", form("WorkHomeAdjustCut", 0, "{\"WorkHomeAdjustCut_H\":[" + String.format(HEAD, 4)
				+ "],\"WorkHomeAdjustCut_D\":[{\"SrcOID\":18009002,\"TotalPersonCut\":2,\"TotalQuantityDCut\":0},{\"SrcOID\":18009003,\"TotalPersonCut\":0,\"TotalQuantityDCut\":1.25}]}"));
		// Row 18009002's person cut of 2 replaces its 5 while the quantity cut of 0 leaves 1.5;
		// row 18009003 keeps its 6 persons and takes quantity 1.25.
		assertEquals("11:12:2:1.5 13:12:6:1.25 21:18009010:4:3.5", positions());

		// 1 adds, 2 rewrites, 3 removes
		String row = "{\"ChangeType\":%d,\"SrcDtlOID\":%d,\"ProductPositionID\":%d,\"DepartmentID\":32,\"DutyID\":33,\"TotalPerson\":%d,\"CheckPersonNum\":1,\"TotalQuantityD\":%d}";
		// Type 1 adds position 31, type 2 rewrites row 18009002 as position 41 with 9 persons and
		// quantity 9, and type 3 deletes row 18009003; position 21 is left alone.
		sm("WorkHomeFunctionChange", form("WorkHomeAdjustChange", 0, "{\"WorkHomeAdjustChange_H\":[" + String.format(HEAD, 5) + "],\"WorkHomeChange_Result\":["
				+ String.format(row, 1, 0, 31, 1, 1) + "," + String.format(row, 2, 18009002, 41, 9, 9) + "," + String.format(row, 3, 18009003, 0, 0, 0) + "]}"));
		assertEquals("21:18009010:4:3.5 31:32:1:1 41:32:9:9", positions());
		assertEquals(5, query("SELECT HDRS FROM SM_Position_H WHERE OID=18009001").getInt("HDRS"));
	}
}
