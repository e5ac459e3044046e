package com.vellelia.iicp.eam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.vellelia.iicp.eam.function.AlertStatusFunctions;
import com.vellelia.yigo.standin.Platform;

/** The scheduled alert jobs, run as the host's scheduler runs them (the Spring bean's method). */
class EamAlertTest extends EamTest {
	static final long NORMAL = 10454, WARNING = 10455, OVERDUE = 10456, RUNNING = 10457;

	static AlertStatusFunctions job() {
		return Platform.get().getSpring().getBean(AlertStatusFunctions.class);
	}

	static long status(String sql, long oid) throws Throwable {
		return query(sql, oid).getLong(0);
	}

	@Test
	void toolLinesPastTheirDatesGetOverdueOrWarning() throws Throwable {
		update("INSERT INTO EAM_UtensilCheckoutHead (OID,SOID,NO,Status) VALUES (5001000,5001000,'UC5001000',2400)");
		update("INSERT INTO EAM_UtensilCheckoutDtl (OID,SOID,PeriodUnit,LastDate,InspectionPeriod,WarningPeriod,AlertStatus) VALUES "
				+ "(5001001,5001000,1,?,30,20,?),(5001002,5001000,2,?,12,1,?),(5001003,5001000,3,?,1,1,?),(5001004,5001000,1,?,30,20,?),(5001005,5001000,4,?,30,20,?),(5001006,5001000,1,?,30,20,NULL),(5001007,5001000,1,NULL,30,20,?)",
				day(-40), NORMAL, day(-40), NORMAL, day(-40), NORMAL, day(-40), RUNNING, day(-40), NORMAL, day(-40), NORMAL);
		job().cronException();
		String sql = "select AlertStatus from EAM_UtensilCheckoutDtl where OID=?";
		assertEquals(OVERDUE, status(sql, 5001001)); // 30 days after the last check, 40 ago
		assertEquals(WARNING, status(sql, 5001002)); // a month's warning passed, 12 months not
		assertEquals(NORMAL, status(sql, 5001003));
		assertEquals(RUNNING, status(sql, 5001004)); // in maintenance: kept
		assertEquals(NORMAL, status(sql, 5001005)); // a unit of no period: no dates, skipped
		assertEquals(OVERDUE, status(sql, 5001006)); // no status yet
		assertEquals(NORMAL, status(sql, 5001007)); // never checked: no dates, skipped
	}

	@Test
	void keyPartsGetCalendarAndMeterStatusAndIntervals() throws Throwable {
		update("INSERT INTO EAM_MCConfig_Head (OID,SOID,IntervalUnit,CalendarInterval,CIEarlyWarning,MeterInterval,MEarlyWarning) VALUES (5001100,5001100,1,60,30,100,50)");
		update("INSERT INTO EAM_ImportantParts (OID,SOID,PinOID,EquipDtlSOID,ReplacementDate,ReadingTime,MeterID,CalendarAlertStatusID,MeterAlertStatusID) VALUES "
				+ "(5001101,5001101,'5001100-1',5001100,?,?,5001110,?,?),(5001102,5001102,'5001100-2',5001100,?,?,5001120,?,?),(5001103,5001103,'5001100-3',5001100,?,?,5001110,?,?)",
				day(-77), day(-30), NORMAL, NORMAL, day(-40), day(-30), NORMAL, NORMAL, day(-77), day(-30), RUNNING, NORMAL);
		update("INSERT INTO EAM_MeterRegister_H (OID,SOID,MeterID,ReadingTime,PreviousQty) VALUES (5001111,5001111,5001110,?,30),(5001112,5001112,5001110,?,40),(5001113,5001113,5001110,?,500)",
				day(-20), day(-10), day(-50));
		// every key part in the shared test database (other classes' too) sits on configured equipment
		update("INSERT OR IGNORE INTO EAM_MCConfig_Head (OID,SOID) SELECT DISTINCT IFNULL(EquipDtlSOID,0), IFNULL(EquipDtlSOID,0) FROM EAM_ImportantParts");
		job().updateAlertStatus();
		var p = query("select PinOID,CalendarAlertStatusID,CalendarInterval,MeterAlertStatusID,MeterInterval from EAM_ImportantParts where OID between 5001101 and 5001103 order by OID");
		assertEquals(OVERDUE, p.getLong(0, "CalendarAlertStatusID")); // 77 days >= 60
		assertEquals(77, p.getInt(0, "CalendarInterval"));
		assertEquals(WARNING, p.getLong(0, "MeterAlertStatusID")); // 30+40 read since its reading time >= 50
		assertEquals(70, p.getNumeric(0, "MeterInterval").intValue());
		assertEquals(WARNING, p.getLong(1, "CalendarAlertStatusID")); // 40 days >= 30
		assertEquals(NORMAL, p.getLong(1, "MeterAlertStatusID"));
		assertEquals(RUNNING, p.getLong(2, "CalendarAlertStatusID")); // in maintenance: skipped
		assertEquals(0, p.getInt(2, "CalendarInterval"));
	}
}
