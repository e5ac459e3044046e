/*
 * Checks the maintenance board endpoints against six item rows that only this class seeds, with
 * OIDs 8000000-8999999. items inserts item types, two asset cards, item heads and per-card details
 * carrying three alert statuses each. board calls keepBoardData with a filter query and keeps only
 * this class's rows as KeepItemDtlOID to AlertStatus, so rows from other tests cannot disturb the
 * maps compared. Each filter test swaps one neutral parameter of ALL for a real value and compares
 * the resulting map.
 */
package com.vellelia.iicp.eam.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.HostTest;

/** The maintenance board endpoints of eam.web on items made here (OIDs 8000000-8999999). */
class KeepBoardTest extends HostTest {
	/**
	 * Every filter at its neutral value, 0 or empty; tests replace one parameter so the others
	 * stay off.
	 */
	private static final String ALL = "EquipTypeID=0&WorkOrderTypeID=0&AlertStatus=&PositionID=0&ProductPositionID=0&DepartmentID=0&AssetCardName=&AssetCardNO=";
	/**
	 * After the first call items returns at once, so the fixed OIDs are inserted no more than once
	 * while the class is loaded.
	 */
	private static boolean made;

	@BeforeAll
	static synchronized void items() throws Throwable {
		if (made) return;
		made = true;
		update("insert into EAM_EquipType_H(OID,Code,Name) values(8000001,'T8PUMP','Pump'),(8000002,'T8FAN','Fan')");
		// Card 8000011 is a Pump at position 8000021 and product position 8000031; card 8000012 is
		// a Fan at 8000022, 8000032, maintained by department 8000042.
		update("insert into EAM_AssetCard_H(OID,NO,Name,EquipTypeID,PositionID,ProductPositionID,MaintainDepartmentID) values"
				+ "(8000011,'A8-1','Pump 1',8000001,8000021,8000031,8000041),(8000012,'A8-2','Fan 1',8000002,8000022,8000032,8000042)");
		// item head: type, maintenance kind, KeepItemDtlOID (the key the tests read back), status
		update("insert into EAM_ItemEquip_H(OID,EquipTypeID,WorkOrderTypeID,KeepItemDtlOID,ItemName,Status) values"
				+ "(8000101,8000001,8000051,8000061,'Lube',2400),(8000102,8000002,8000052,8000062,'Clean',2400),"
				+ "(8000103,8000001,8000051,8000063,'Draft',100),(8000104,8000002,8000052,8000064,'Belt',2400),"
				+ "(8000105,8000002,8000052,8000065,'Old',2400),(8000106,8000002,8000051,8000066,'Filter',2400)");
		// alert status OIDs: 10454 NORMAL, 10455 WARNING, 10456 OVERDUE, 10457 RUNNING (calendar, meter, yield)
		update("insert into EAM_ItemEquip_D(OID,SOID,SrcOID,PreviousDate,ExpiringDate,CalendarInterval,MeterInterval,YieldInterval,"
				+ "CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID) values"
				+ "(8000201,8000101,8000011,'2025-01-02 00:00:00',null,10,20,30,10455,10456,10454),"
				+ "(8000202,8000102,8000012,'2025-02-03 00:00:00','2099-01-01 00:00:00',1,2,3,10454,10454,10454),"
				+ "(8000203,8000103,8000011,'2025-03-04 00:00:00',null,1,2,3,10457,10457,10457),"
				+ "(8000204,8000104,8000012,'2025-03-04 00:00:00',null,1,2,3,10455,10457,10456),"
				+ "(8000205,8000105,8000012,'2025-03-04 00:00:00','2000-01-01 00:00:00',1,2,3,10454,10454,10455),"
				+ "(8000206,8000106,8000011,'2025-03-04 00:00:00',null,1,2,3,10454,10455,10454)");
	}

	/** This class's board rows: KeepItemDtlOID to AlertStatus. */
	private static Map<Long, String> board(String query) throws Exception {
		Answer a = get("/eam/keepBoardData?" + query);
		assertEquals(200, a.status(), a.body());
		// A TreeMap keyed by KeepItemDtlOID makes the comparison independent of the order the
		// endpoint returns.
		Map<Long, String> m = new TreeMap<>();
		for (Object o : a.json().getJSONArray("dataList")) {
			JSONObject r = (JSONObject) o;
			long k = r.getLongValue("KeepItemDtlOID");
			// Rows outside this class's OID range are dropped, so other data in the shared
			// database does not change the map.
			if (k >= 8000000 && k <= 8999999) m.put(k, r.getString("AlertStatus"));
		}
		return m;
	}

	@Test
	void keepBoardDataListsLiveItemsWithTheirWorstStatus() throws Exception {
		Answer a = get("/eam/keepBoardData?" + ALL);
		assertEquals("Y", a.json().getString("success"));
		// draft head (Status 100) and expired item are left out; RUNNING > OVERDUE > WARNING > NORMAL
		assertEquals(Map.of(8000061L, "OVERDUE", 8000062L, "NORMAL", 8000064L, "RUNNING", 8000066L, "WARNING"), board(ALL));
		JSONObject lube = null, filter = null;
		for (Object o : a.json().getJSONArray("dataList")) {
			JSONObject r = (JSONObject) o;
			if (r.getLongValue("KeepItemDtlOID") == 8000061L) lube = r;
			if (r.getLongValue("KeepItemDtlOID") == 8000066L) filter = r;
		}
		// One row carries the card's number and name, the item name, the item type's name, all
		// three statuses and the calendar interval seeded as 10.
		assertEquals("A8-1|Pump 1|Lube|Pump|WARNING|OVERDUE|NORMAL|10", lube.getString("AssetCardNO") + "|" + lube.getString("AssetCardName") + "|"
				+ lube.getString("ItemName") + "|" + lube.getString("EquipType") + "|" + lube.getString("CalendarAlertStatus") + "|"
				+ lube.getString("MeterAlertStatus") + "|" + lube.getString("YieldAlertStatus") + "|" + lube.getIntValue("CalendarInterval"));
		// EquipType is the item head's type, AssetCardType the card's
		assertEquals("Fan/Pump", filter.getString("EquipType") + "/" + filter.getString("AssetCardType"));
	}

	@Test
	void keepBoardDataFiltersNarrowToTheAskedItems() throws Exception {
		// the item head's type, not the asset card's (8000066 is a Fan item on a Pump card)
		assertEquals(Map.of(8000061L, "OVERDUE"), board(ALL.replace("EquipTypeID=0", "EquipTypeID=8000001")));
		// WorkOrderTypeID 8000051 matches heads 8000101, 8000103 and 8000106; the draft drops out,
		// leaving 8000061 and 8000066.
		assertEquals(Map.of(8000061L, "OVERDUE", 8000066L, "WARNING"), board(ALL.replace("WorkOrderTypeID=0", "WorkOrderTypeID=8000051")));
		assertEquals(Map.of(8000064L, "RUNNING"), board(ALL.replace("AlertStatus=", "AlertStatus=RUNNING")));
		// The leading "&" keeps the replace from hitting "ProductPositionID=0", which also
		// contains "PositionID=0".
		assertEquals(Map.of(8000061L, "OVERDUE", 8000066L, "WARNING"), board(ALL.replace("&PositionID=0", "&PositionID=8000021")));
		// Product position 8000032 belongs to card 8000012, whose live items are 8000062 and
		// 8000064; expired 8000065 stays out.
		assertEquals(Map.of(8000062L, "NORMAL", 8000064L, "RUNNING"), board(ALL.replace("ProductPositionID=0", "ProductPositionID=8000032")));
		// the using department is the asset card's MaintainDepartmentID
		assertEquals(Map.of(8000062L, "NORMAL", 8000064L, "RUNNING"), board(ALL.replace("DepartmentID=0", "DepartmentID=8000042")));
		// Filters combine: of the two position-8000021 items only 8000066 has WARNING as its worst
		// status.
		assertEquals(Map.of(8000066L, "WARNING"), board(ALL.replace("&PositionID=0", "&PositionID=8000021").replace("AlertStatus=", "AlertStatus=WARNING")));
	}

	@Test
	void keepBoardDataFiltersByAssetCardNameAndNumber() throws Exception {
		// Name "Pump" matches card 8000011, whose live items are 8000061 and 8000066.
		assertEquals(Map.of(8000061L, "OVERDUE", 8000066L, "WARNING"), board(ALL.replace("AssetCardName=", "AssetCardName=Pump")));
		assertEquals(Map.of(8000062L, "NORMAL", 8000064L, "RUNNING"), board(ALL.replace("AssetCardNO=", "AssetCardNO=A8-2")));
	}

	@Test
	void keepBoardQueryDataAnswersTheAssetTypes() throws Exception {
		JSONObject a = get("/eam/keepBoardQueryData").json();
		assertEquals("Y", a.getString("success"));
		Map<Long, String> types = new TreeMap<>();
		for (Object o : (JSONArray) a.get("dataList")) {
			JSONObject r = (JSONObject) o;
			// Dividing by a million keeps only OIDs 8000000-8999999, the types seeded here.
			if (r.getLongValue("OID") / 1000000 == 8) types.put(r.getLongValue("OID"), r.getString("Code") + "/" + r.getString("Name"));
		}
		assertEquals(Map.of(8000001L, "T8PUMP/Pump", 8000002L, "T8FAN/Fan"), types);
	}
}
