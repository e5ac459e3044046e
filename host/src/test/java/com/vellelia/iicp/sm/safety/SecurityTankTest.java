/*
 * Checks the security level looked up by employee code, and a formula that answers a grid column's
 * value in the first row.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SecurityTankTest extends SafetyTestBase {
	@Test
	void firstRowValueAndLastSecurityLevelOfACode() throws Throwable {
		// Both employees share code E18007, and the expected 3 is the second row's level; an
		// unknown code answers 0.
		sql("INSERT INTO EMDM_Employee(OID,Code,Name,SecurityLevel) VALUES (18007001,'E18007','甲',2),(18007002,'E18007','乙',3)");
		assertEquals(3, sm("SecurityTankdbmjs", null, "E18007").result());
		assertEquals(0, sm("SecurityTankdbmjs", null, "E18007-none").result());
		String grid = "{\"PM_AQSCQRWHDetail\":[{\"Name\":\"n1\"},{\"Name\":\"n2\"}]}";
		assertEquals("n1", post("/yigo/formula/com.vellelia.iicp.sm.SecurityTank.getValue", call(form("PM_AQSCQRWH", 0, grid), "PM_AQSCQRWHDetail", "Name")).result());
		// With no grid rows the formula answers null.
		assertEquals(null, post("/yigo/formula/com.vellelia.iicp.sm.SecurityTank.getValue", call(form("PM_AQSCQRWH", 0, null), "PM_AQSCQRWHDetail", "Name")).result());
	}
}
