/*
 * Returns every row of EAM_EquipType_H as a JSON list of maps, one per row and keyed by column,
 * run inside the session context resolved from the clientID cookie. The body uses the same
 * dataList, msg and success fields as the keepBoardData endpoint.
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
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KeepBoardQueryData{

	private static final String CONTROLLER_NAME = "keepBoardQueryData";
	private static final String CONTROLLER_URI = "/eam/" + CONTROLLER_NAME;

	/**
	 * Serves GET /eam/keepBoardQueryData in the session resolved from the clientID cookie.
	 */
	@RequestMapping(value = CONTROLLER_URI , method = {RequestMethod.GET} , produces = {"application/json;charset=UTF-8"})
	public JSONObject keepBoardQueryData(@CookieValue(defaultValue = "") String clientID
			) throws Throwable {
		
		// clientID defaults to an empty string when the cookie is missing and is passed on as is.
		return (JSONObject) CommonSessionUtils.runWithContext(clientID, context-> keepBoardQueryData(context));
	}
	
	private static JSONObject keepBoardQueryData(DefaultContext context) throws Throwable {
		JSONObject result = new JSONObject();
		IDBManager dbManager = context.getDBManager();
		
		//资产种类
		String EquipTypeSql = "select * from EAM_EquipType_H";
		// No filter or parameters, so all rows and all columns are read.
		DataTable dt = dbManager.execPrepareQuery(EquipTypeSql);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Rewinds the cursor so the loop starts at the first row.
		dt.beforeFirst();
		while (dt.next()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Columns are copied by index, from 0 to count minus 1, under their column keys, so
			// the map's keys follow whatever columns the table has.
			for (int i = 0; i < dt.getMetaData().getColumnCount(); i++) map.put(dt.getMetaData().getColumnInfo(i).getColumnKey(), dt.getObject(i));
			list.add(map);
		}
		// An empty table gives an empty dataList. Success is always "Y", and failures are thrown
		// instead.
		result.put("dataList", list);
		result.put("msg", "");
		result.put("success", "Y");
		
		return result;
	}
	
}
