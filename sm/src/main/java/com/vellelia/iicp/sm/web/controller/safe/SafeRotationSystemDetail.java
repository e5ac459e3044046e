/*
 * Serves a GET endpoint that returns detail for one position node given by OID: its position rows,
 * hazard levels and recent hidden-danger records, as three JSON arrays under WorkShopInfo,
 * QuotaInfo and RecentHiddenInfo. The handler runs the static method in a context bound to the
 * clientID cookie. Department and duty names are loaded first into OID-keyed maps, so later rows
 * can turn IDs into names without further queries. Each row becomes a positional list, so the
 * client reads fields by index. The shared setDangerCheck method builds the hidden-danger lists
 * and uses an OID set so a record returned by both danger queries is added once.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 安全生产责任制详情
 */
@RestController
public class SafeRotationSystemDetail {
	private static final String CONTROLLER_NAME = "getSafeRotationSystemDetail";
	private static final String CONTROLLER_URI = "/sm" + "/" + CONTROLLER_NAME;
	
	/**
	 * 安全生产责任制
	 *
	 */
	@RequestMapping(value=CONTROLLER_URI, method=RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public JSONObject getSafeRotationSystemDetail(
			@CookieValue(defaultValue="") String clientID,
			@RequestParam long OID
			) throws Throwable {
				
		return (JSONObject) CommonSessionUtils.runWithContext(clientID, context->{
	    	   return getSafeRotationSystemDetail(context,OID);
        });
	}
	
	private static JSONObject getSafeRotationSystemDetail(DefaultContext context , long OID) throws Throwable {
		JSONObject valueJson = new JSONObject();
		IDBManager db = context.getDBManager();
		
		
		// Name lookup keyed by department OID, covering the departments that appear on this node's
		// hidden danger records and position details.
		String getAllDepName = "select OID,Name from SM_Department_H where OID in (select dep from HiddenDangerChecksHead where GX = ? order by OID desc ) or OID in (select DepartmentID from SM_Position_Detail where ProductPositionID = ?)";
		// OID is bound twice, once for each placeholder: departments named on this node's danger
		// records and departments named on its position details.
		DataTable depNameDt = db.execPrepareQuery(getAllDepName,OID,OID);
		HashMap<Long, String> allDepName = new HashMap<Long,String>();
		depNameDt.beforeFirst();
		while(depNameDt.next()) {
			allDepName.put(depNameDt.getLong("OID"), depNameDt.getString("Name"));
		}
		
		String getAllDutyName = "select OID,Name from SM_Duty_H where OID  in(select DutyID from SM_Position_Detail where ProductPositionID = ?)";
		// The duty map only holds duties referenced by this node's position details, which is all
		// the loop below looks up.
		DataTable dutyNameDt = db.execPrepareQuery(getAllDutyName,OID);
		HashMap<Long, String> allDutyName = new HashMap<Long,String>();
		dutyNameDt.beforeFirst();
		while(dutyNameDt.next()) {
			allDutyName.put(dutyNameDt.getLong("OID"), dutyNameDt.getString("Name"));
		}
		
		String sql1 = "select * from (select SOID,DepartmentID,DutyID,TotalPerson,NecessityDec,CheckPersonNum,DangerName,FireDangeLev,TotalQuantityD from SM_Position_Detail where ProductPositionID = ?) d left join (select OID,Name from SM_Position_H ) p on OID=SOID";
		DataTable position = db.execPrepareQuery(sql1,OID);
		// The set holds lists, which compare by content, so two position rows with identical
		// values collapse into one entry.
		HashSet<Object> workShopInfo = new HashSet<>();
		
		position.beforeFirst();
		while (position.next()) {
			List<Object> list = new ArrayList<>();
			String depName ="";
			// An ID of zero or below keeps the empty name. A positive ID that is not in the map
			// yields null in that slot.
			if(position.getLong("DepartmentID") >0L) {
				depName = allDepName.get(position.getLong("DepartmentID"));
			}
			
			list.add(depName);
			list.add(position.getString("Name"));
			String dutyName="";
			if(position.getLong("DutyID") >0L) {
				dutyName = allDutyName.get(position.getLong("DutyID"));
			}
			list.add(dutyName);
			list.add(position.getInt("TotalPerson"));
			list.add(position.getString("NecessityDec"));
			list.add(position.getInt("CheckPersonNum"));
			list.add(position.getString("DangerName"));
			list.add(position.getString("FireDangeLev"));
			// TotalQuantityD is sent as a string, while TotalPerson and CheckPersonNum stay
			// integers.
			list.add(""+position.getInt("TotalQuantityD"));
			workShopInfo.add(list);
		}
		valueJson.put("WorkShopInfo", workShopInfo);
		
		// One row for each distinct position referenced by this node, holding its name and three
		// hazard-level columns in that order.
		String sql2 = "select Name,Workshop_Hazard_Level,Spot_Hazard_Level,Major_Hazard_Leve from SM_Position_H where OID in (select SOID from SM_Position_Detail where ProductPositionID = ?)";
		DataTable quota = db.execPrepareQuery(sql2,OID);
		HashSet<Object> quotaInfo = new HashSet<>();
		quota.beforeFirst();
		while (quota.next()) {
			List<String> list = new ArrayList<>();
			list.add(quota.getString("Name"));
			list.add(quota.getString("Workshop_Hazard_Level"));
			list.add(quota.getString("Spot_Hazard_Level"));
			list.add(quota.getString("Major_Hazard_Leve"));
			quotaInfo.add(list);
		}
		valueJson.put("QuotaInfo", quotaInfo);
		
		
		// sql3 takes every record for this node that is in progress (55) or entered (2300). sql4
		// takes the first three by No whose status is not 88, so it can overlap with sql3.
		String sql3 = "select OID,Level,LY,JCJB,Type,dep,JCDate,JCName,CheckProject,NOTE,ZGFS,ZgDate,GLGL,Problems,No,Status from HiddenDangerChecksHead where GX = ? and (Status = 2300 Or Status = 55) order by No";
		String sql4 = "select OID,Level,LY,JCJB,Type,dep,JCDate,JCName,CheckProject,NOTE,ZGFS,ZgDate,GLGL,Problems,No,Status from HiddenDangerChecksHead where GX = ? and Status != 88 order by No limit 0 , 3";
		DataTable hiddenDangerCheck = db.execPrepareQuery(sql3,OID);
		DataTable hiddenDangerCheck1 = db.execPrepareQuery(sql4,OID);
		
		HashSet<Object> recentHiddenInfo = new HashSet<>();
		
		// Shared across both calls. For example, if sql3 gives OIDs 10 and 11 and sql4 gives 10,
		// 12 and 13, the result holds 10, 11, 12 and 13.
		HashSet<Object> OIDs = new HashSet<>();
		
		setDangerCheck(hiddenDangerCheck,recentHiddenInfo,allDepName,OIDs);
		
		setDangerCheck(hiddenDangerCheck1,recentHiddenInfo,allDepName,OIDs);
		
		valueJson.put("RecentHiddenInfo", recentHiddenInfo);
		
		return valueJson;
	}

	/**
	 * Turns each row into a 16-item list: source, check level, type, department name, check date,
	 * inspector, check project, note, rectification method, rectification date, cause, problems,
	 * No, status, OID and Level. Coded columns become Chinese labels. An unknown code gives an
	 * empty label, except for source and status, which fall back to a default label.
	 */
	private static void setDangerCheck(DataTable hiddenDangerCheck, HashSet<Object> recentHiddenInfo, HashMap<Long, String> allDepName,HashSet<Object> OIDs) {
		hiddenDangerCheck.beforeFirst();
		while (hiddenDangerCheck.next()) {
			List<Object> list = new ArrayList<>();
			// Codes 0, 2, 3 and 4 each have their own label. Any other value, including 1, falls
			// to "安全检查".
			int source = hiddenDangerCheck.getInt("LY");
			String LY = "";
			if (source == 0) {
				LY = "自建";
			} else if (source == 2) {
				LY = "安全自转";
			} else if (source == 3) {
				LY = "分厂上报";
			} else if (source == 4) {
				LY = "班组上报";
			}else {
				LY = "安全检查";
			}
			list.add(LY);

			// JCJB codes "1" to "4" map to labels. A null, empty or other value leaves the empty
			// string; Type, ZGFS and GLGL below follow the same pattern.
			String level = hiddenDangerCheck.getString("JCJB");
			String levelName = "";
			if (!("".equals(level)) && level != null) {
				if (!level.isEmpty() && level.equals("1")) {
					levelName = "自建";
				} else if (!level.isEmpty() && level.equals("2")) {
					levelName = "安全自转";
				} else if (!level.isEmpty() && level.equals("3")) {
					levelName = "分厂上报";
				} else if (!level.isEmpty() && level.equals("4")) {
					levelName = "班组上报";
				}
			}

			list.add(levelName);

			String type = hiddenDangerCheck.getString("Type");
			String typeName = "";
			if (!("".equals(type)) && type != null) {
				if (!type.isEmpty() && type.equals("1")) {
					typeName = "生成现场";
				} else if (!type.isEmpty() && type.equals("2")) {
					typeName = "作业人员";
				} else if (!type.isEmpty() && type.equals("3")) {
					typeName = "设备设施";
				} else if (!type.isEmpty() && type.equals("4")) {
					typeName = "工艺";
				} else if (!type.isEmpty() && type.equals("5")) {
					typeName = "危险品关联";
				}
			}

			list.add(typeName);

			String depName = "";
			// The department is resolved through the caller's map, so only departments loaded by
			// the caller's department query get a name.
			Long dep = hiddenDangerCheck.getLong("dep");
			if (dep > 0) {
				depName = allDepName.get(dep);
			}
			list.add(depName);
			// The check date and the rectification date are sent as their long values turned into
			// strings.
			list.add(hiddenDangerCheck.getLong("JCDate") + "");
			list.add(hiddenDangerCheck.getString("JCName"));
			list.add(hiddenDangerCheck.getString("CheckProject"));
			list.add(hiddenDangerCheck.getString("NOTE"));

			String style = hiddenDangerCheck.getString("ZGFS");
			String styleName = "";
			if (!("".equals(style)) && style != null) {
				if (!style.isEmpty() && style.equals("1")) {
					styleName = "自行整改";
				} else if (!style.isEmpty() && style.equals("2")) {
					styleName = "上报整改";
				}else if (!style.isEmpty() && style.equals("3")) {
					styleName = "无法整改";
				}
			}

			list.add(styleName);

			list.add(hiddenDangerCheck.getLong("ZgDate") + "");

			String question = hiddenDangerCheck.getString("GLGL");
			String questionName = "";
			if (!("".equals(question)) && question != null) {
				if (question.equals("1")) {
					questionName = "责任不到位";
				} else if (question.equals("2")) {
					questionName = "技术不到位";
				} else if (question.equals("3")) {
					questionName = "资金不到位";
				} else if (question.equals("4")) {
					questionName = "认识不到位";
				}
			}

			list.add(questionName);

			list.add(hiddenDangerCheck.getString("Problems"));
			list.add(hiddenDangerCheck.getString("No"));

			// Statuses 0, 44, 55, 66 and 2300 have their own labels. Any other value, such as 77,
			// becomes "整改上报".
			int status = hiddenDangerCheck.getInt("Status");

			String statusName = "";
			if (status == 0) {
				statusName = "初始状态";
			} else if (status == 44) {
				statusName = "无法整改";
			} else if (status == 55) {
				statusName = "整改中";
			} else if (status == 66) {
				statusName = "整改完成";
			} else if (status == 2300) {
				statusName = "已输入";
			}else {
				statusName = "整改上报";
			}

			list.add(statusName);
			
			list.add(hiddenDangerCheck.getLong("OID"));
			
			list.add(hiddenDangerCheck.getString("Level"));

			// 已加入的隐患单不重复添加
			if(!OIDs.contains(hiddenDangerCheck.getLong("OID"))) {
				recentHiddenInfo.add(list);
				OIDs.add(hiddenDangerCheck.getLong("OID"));
			}
		}
	}
}
