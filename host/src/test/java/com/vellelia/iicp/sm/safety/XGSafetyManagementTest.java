/*
 * Checks that the inspection details of one department's SafeJC heads replace the BuildProjectF
 * grid, ordered by Sequence.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

class XGSafetyManagementTest extends SafetyTestBase {
	@Test
	void inspectionRowsOfTheDepartmentReplaceTheGridInSequence() throws Throwable {
		sql("INSERT INTO SafeJCHead(OID,SOID,dep) VALUES (18010001,18010001,18010010),(18010002,18010002,18010011)",
				"INSERT INTO SafeJCDetail(OID,SOID,Sequence,PGDW,PGDWTax,PGBZ) VALUES (18010003,18010001,2,21,'t2','b2'),(18010004,18010001,1,22,'t1','b1'),(18010005,18010002,1,23,'t3','b3')");
		// The grid starts with a PGDW 99 row that must be gone; department 18010010 owns only head
		// 18010001, so detail 18010005 stays out.
		Answer a = sm("XGSafetyManagementselectSafeJC", form("BuildProjectF", 0, "{\"BuildProjectFDetail\":[{\"PGDW\":99}]}"), 18010010);
		JSONArray grid = rows(a, "BuildProjectFDetail");
		assertEquals(2, grid.size(), a.body());
		// The Sequence 1 row (PGDW 22) comes before the Sequence 2 row (PGDW 21), though its OID
		// is larger.
		assertEquals("22 t1 b1", grid.getJSONObject(0).getLongValue("PGDW") + " " + grid.getJSONObject(0).getString("PGDWTax") + " " + grid.getJSONObject(0).getString("PGBZ"));
		assertEquals(21L, grid.getJSONObject(1).getLongValue("PGDW"));
	}
}
