/*
 * Serves a maintenance board as JSON: a GET request with filter parameters is run inside the
 * context that CommonSessionUtils obtains for the clientID cookie. One SQL query lists active
 * equipment maintenance items with a combined alert status. Numeric filters are spliced into the
 * query text, while text filters are bound as parameters. Each result row becomes a map in the
 * response, and per row five further lookups resolve type names and alert codes.
 */
package com.vellelia.iicp.eam.web.controller.eam;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KeepBoardData{

	private static final String CONTROLLER_NAME = "keepBoardData";
	private static final String CONTROLLER_URI = "/eam/" + CONTROLLER_NAME;

	/**
	 * Mapped to GET /eam/keepBoardData; under Spring's defaults every filter parameter is
	 * required, and a missing cookie gives an empty clientID.
	 */
	@RequestMapping(value = CONTROLLER_URI , method = {RequestMethod.GET} , produces = {"application/json;charset=UTF-8"})
	public JSONObject keepBoardData(@CookieValue(defaultValue = "") String clientID
			, @RequestParam Long EquipTypeID	//设备类型
			, @RequestParam Long WorkOrderTypeID	//保养类别
			, @RequestParam String AlertStatus	//预警状态
			, @RequestParam Long PositionID	//功能位置
			, @RequestParam Long ProductPositionID	//生产位置
			, @RequestParam Long DepartmentID	//使用部门
			, @RequestParam String AssetCardName	//设备名称
			, @RequestParam String AssetCardNO	//设备编号
			) throws Throwable {
		
		return (JSONObject) CommonSessionUtils.runWithContext(clientID, context-> keepBoardData(context, EquipTypeID, WorkOrderTypeID, AlertStatus, PositionID, ProductPositionID, DepartmentID, AssetCardName, AssetCardNO));
	}
	
	private static JSONObject keepBoardData(DefaultContext context, Long EquipTypeID, Long WorkOrderTypeID, String AlertStatus, Long PositionID, Long ProductPositionID, Long DepartmentID,String AssetCardName,String AssetCardNO) throws Throwable {
		JSONObject result = new JSONObject();
		IDBManager dbManager = context.getDBManager();
				
		
		// An item's AlertStatus is the worst of its calendar, meter and yield alert codes, ranked
		// RUNNING 4, OVERDUE 3, WARNING 2 and anything else 1, then mapped back to text. For
		// example, calendar WARNING with meter OVERDUE gives 3, so 'OVERDUE', while three other or
		// null codes give 'NORMAL'. Only items whose ExpiringDate is later than now or null, under
		// headers with Status 2400, are kept. The select is wrapped as k so that the outer WHERE
		// can filter on computed and aliased columns.
		String sql = "select * from (select d.oid,d.soid,KeepItemDtlOID,ItemName,a.OID AssetCardOID,a.NO AssetCardNO,a.name AssetCardName,PreviousDate,CalendarInterval,MeterInterval,YieldInterval,a.EquipTypeID AssetCardTypeID,\n"
				+"CalendarAlertStatusID,MeterAlertStatusID,YieldAlertStatusID,a.ProductPositionID,h.EquipTypeID,WorkOrderTypeID,MaintainDepartmentID,PositionID,\n"
				+"(select (case max(alert) \n"
				+"when 4 then 'RUNNING'\n"
				+"when 3 then 'OVERDUE'\n"
				+"when 2 then 'WARNING'\n"
				+"else 'NORMAL' end) as max from (\n"
				+"select (case (Ccode=='RUNNING' or Mcode=='RUNNING' or Ycode=='RUNNING')\n"
				+"when true then 4\n"
				+"else case (Ccode=='OVERDUE' or Mcode=='OVERDUE' or Ycode=='OVERDUE')\n"
				+"when true then 3\n"
				+"else case (Ccode=='WARNING' or Mcode=='WARNING' or Ycode=='WARNING')\n"
				+"when true then 2 \n"
				+"else 1 end end end)as alert from \n"
				+"(select d.oid,(select code from EAM_AlertStatus_H where oid=CalendarAlertStatusID) Ccode,\n"
				+"(select code from EAM_AlertStatus_H where oid=MeterAlertStatusID) Mcode,\n"
				+"(select code from EAM_AlertStatus_H where oid=YieldAlertStatusID) Ycode))) AlertStatus  \n"
				+"from EAM_ItemEquip_D d left join EAM_ItemEquip_H h on h.oid=d.soid\n"
				+"left join EAM_AssetCard_H a on a.OID=d.SrcOID\n"
				+"where (ExpiringDate>NOW() or ExpiringDate is null) and h.Status=2400) k";
		
		// Starting with 1=1 lets each later filter be appended as " and ..." whether or not an
		// earlier one was added.
		String whereSql=" where 1=1";
		// bound values for the "?" placeholders in whereSql
		ArrayList<Object> params = new ArrayList<Object>();
		// A positive ID adds a filter, and zero or a negative ID means no filter. EquipTypeID here
		// is the header's h.EquipTypeID, because the card's own type is aliased AssetCardTypeID.
		if(EquipTypeID.compareTo(0L) > 0) {
			whereSql += " and EquipTypeID="+EquipTypeID;
		}
		if(WorkOrderTypeID != null && WorkOrderTypeID.compareTo(0L) > 0) {
			whereSql += " and WorkOrderTypeID="+WorkOrderTypeID;
		}
		// Binding is positional, so params must be added in the same order as the ? placeholders
		// appear in whereSql.
		if(AlertStatus != null && !AlertStatus.isEmpty()) {
			whereSql +=" and AlertStatus=?";
			params.add(AlertStatus);
		}
		if(PositionID != null && PositionID.compareTo(0L) > 0) {
			whereSql += " and PositionID="+PositionID;
		}
		if(ProductPositionID != null && ProductPositionID.compareTo(0L) > 0) {
			whereSql += " and ProductPositionID="+ProductPositionID;
		}
		if(DepartmentID != null && DepartmentID.compareTo(0L) > 0) {
			whereSql += " and MaintainDepartmentID="+DepartmentID;
		}
		// Name and number match anywhere in the value: 'PUMP' is bound as '%PUMP%'.
		if(AssetCardName != null && !AssetCardName.isEmpty()) {
			whereSql +=" and AssetCardName like ?";
			params.add("%"+AssetCardName+"%");
		}
		if(AssetCardNO != null && !AssetCardNO.isEmpty()) {
			whereSql +=" and AssetCardNO like ?";
			params.add("%"+AssetCardNO+"%");
		}

		
		sql += whereSql;
		// No ORDER BY is added, so rows come back in whatever order the database returns.
		DataTable dt = dbManager.execPrepareQuery(sql, params.toArray());
		
		
				
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		String alertSQL = "select code from EAM_AlertStatus_H where oid=?";

		// Resets the cursor so the loop begins at the first row.
		dt.beforeFirst();
		while (dt.next()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("KeepItemDtlOID", dt.getLong("KeepItemDtlOID"));
			
			map.put("AssetCardOID", dt.getLong("AssetCardOID"));
			map.put("AssetCardNO", dt.getString("AssetCardNO"));
			map.put("AssetCardName", dt.getString("AssetCardName"));
			
			map.put("PreviousDate", dt.getDateTime("PreviousDate"));
			
			map.put("AlertStatus", dt.getString("AlertStatus"));
			
			// Type names and alert codes are fetched with separate queries for every row, and
			// getString(0) takes the first column of each lookup's result.
			map.put("AssetCardType", dbManager.execPrepareQuery("select name from EAM_EquipType_H where oid=?", dt.getLong("AssetCardTypeID")).getString(0));
			map.put("EquipType", dbManager.execPrepareQuery("select name from EAM_EquipType_H where oid=?", dt.getLong("EquipTypeID")).getString(0));
			
			map.put("ItemName", dt.getString("ItemName"));
			
			map.put("CalendarInterval", dt.getNumeric("CalendarInterval"));
			map.put("MeterInterval", dt.getNumeric("MeterInterval"));
			map.put("YieldInterval", dt.getNumeric("YieldInterval"));
			
			
			map.put("CalendarAlertStatus", dbManager.execPrepareQuery(alertSQL, dt.getLong("CalendarAlertStatusID")).getString(0));
			map.put("MeterAlertStatus", dbManager.execPrepareQuery(alertSQL, dt.getLong("MeterAlertStatusID")).getString(0));
			map.put("YieldAlertStatus", dbManager.execPrepareQuery(alertSQL, dt.getLong("YieldAlertStatusID")).getString(0));
			
			
			list.add(map);
		}
		// The response is built only once the loop finishes; success is 'Y' with an empty msg, and
		// any exception propagates out of this method instead.
		result.put("dataList", list);
		result.put("msg", "");
		result.put("success", "Y");
		
		return result;
	}
	
}
