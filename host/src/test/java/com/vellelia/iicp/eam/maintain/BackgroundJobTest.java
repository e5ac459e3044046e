package com.vellelia.iicp.eam.maintain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.vellelia.iicp.eam.function.BackgroundTasksFunctions;
import com.vellelia.yigo.standin.Platform;

/** The scheduled maintenance job (OIDs 4100000-4199999), run through its Spring bean. */
class BackgroundJobTest extends MaintainTestBase {
	private static void runJob() throws Throwable {
		// the scheduled method of the job bean the host made (static, as scheduled)
		Platform.get().getSpring().getBean(BackgroundTasksFunctions.class);
		BackgroundTasksFunctions.cronExecution();
	}

	/** A keep item: every 30 days (warn at 25), every 60 meter units (warn at 50), on meter 4100021. */
	private static void keepItem(long dtl, String expiring, String alert, long meter) throws Throwable {
		update("insert or ignore into EAM_KeepItem_D(OID,SOID,CalendarIntervalUnit,CalendarInterval,CalendarIntervalAlert,MeterInterval,MeterIntervalAlert) values(4100001,4100000,1,30,25,60,50)");
		update("insert into EAM_ItemEquip_H(OID,SOID,KeepItemDtlOID) values(?,?,4100001)", dtl + 10, dtl + 10);
		update("insert into EAM_ItemEquip_D(OID,SOID,MeterID,PreviousDate,ReadingTime,ExpiringDate,CalendarAlertStatusID) values(?,?,?,?,?,?,?)",
				dtl, dtl + 10, meter, days(-27), days(-20), expiring, alert);
	}

	@Test
	void cronJobRefreshesKeepPatrolAndMaintainAlerts() throws Throwable {
		update("insert into EAM_MeterDefine_H(OID,SOID,MeterType) values(4100021,4100021,1)");
		keepItem(4100031, days(300), alert("NORMAL"), 4100021);
		// readings of the meter: one before the item's last reading, two after it
		update("insert into EAM_MeterRegister_H(OID,SOID,MeterID,ReadingTime,PreviousQty) values(4100041,4100041,4100021,?,40),(4100042,4100042,4100021,?,25),(4100043,4100043,4100021,?,40)",
				days(-30), days(-10), days(-5));
		// a patrol item every 3 weeks (warn at 2), last done 16 days ago
		update("insert into EAM_PatrolItem_H(OID,SOID,No,PreviousDate,CalendarIntervalUnit,CalendarInterval,CalendarIntervalAlert) values(4100051,4100051,'XJ41-1',?,2,3,2)", days(-16));
		// a maintain item warning 5 days ahead: devices planned in 3 days, 2 days ago, and one repaired
		update("insert into EAM_MaintainItem_D(OID,SOID,AlertDays) values(4100061,4100060,5)");
		update("insert into EAM_AssociateDevices(OID,SOID,POID,PlanDate,MaintainStatusID) values(4100071,4100060,4100061,?,?),(4100072,4100060,4100061,?,?),(4100073,4100060,4100061,?,?)",
				days(3), M_INITIAL, days(-2), M_INITIAL, days(-2), REPAIRED);

		runJob();

		// 27 days elapsed: calendar WARNING; 65 units read since the last reading: meter OVERDUE
		assertEquals("27|" + alert("WARNING") + "|65|" + alert("OVERDUE"), cell("select CalendarInterval||'|'||CalendarAlertStatusID||'|'||MeterInterval||'|'||MeterAlertStatusID from EAM_ItemEquip_D where OID=4100031"));
		assertEquals("2|" + alert("WARNING"), cell("select IntervalPeriod||'|'||AlertStatusID from EAM_PatrolItem_H where OID=4100051"));
		assertEquals(alert("WARNING") + "," + alert("OVERDUE") + ",",
				cell("select group_concat(ifnull(AlertStatusID,''),',') from (select AlertStatusID from EAM_AssociateDevices where SOID=4100060 order by OID)"));
	}

	@Test
	void cronJobLeavesExpiredAndRunningKeepItems() throws Throwable {
		keepItem(4100131, days(-30), alert("NORMAL"), 0);
		keepItem(4100132, null, alert("RUNNING"), 0);
		keepItem(4100133, null, alert("OVERDUE"), 0);
		update("update EAM_ItemEquip_D set PreviousDate=null where OID=4100133");
		runJob();
		assertEquals(alert("OVERDUE") + "|", cell("select CalendarAlertStatusID||'|'||ifnull(CalendarInterval,'') from EAM_ItemEquip_D where OID=4100133")); // never done: left
		assertEquals(alert("NORMAL") + "|", cell("select CalendarAlertStatusID||'|'||ifnull(CalendarInterval,'') from EAM_ItemEquip_D where OID=4100131"));
		assertEquals(alert("RUNNING") + "|", cell("select CalendarAlertStatusID||'|'||ifnull(CalendarInterval,'') from EAM_ItemEquip_D where OID=4100132"));
	}
}
