/*
 * Serves a GET endpoint that summarises one month's safety-check results by department. The static
 * method builds a per-department count query and sums it in a wrapping query. It then runs the
 * count query again to get department names, and issues one detail query per name. Results go
 * under Count, Detail and MoreInfo. Year, month and the optional level list are written straight
 * into the SQL text, so the level list is appended only after it matches a digit-list pattern.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.sm.web.util.DataUtil;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SafetyCheck {

	public static final String CONTROLLER_NAME = "safetyCheck";
	public static final String CONTROLLER_URI = "/sm" + "/" + CONTROLLER_NAME;

	/**
	 * 获取安全检查 概览
	 * 
	 */
	@RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public JSONObject safetyCheck(
			@CookieValue(defaultValue="") String clientID,
			@RequestParam String InspectionLevel, 
			@RequestParam int Years, //传过来的参数年份 int 型
			@RequestParam int Months // 月份 int 型
	) throws Throwable {

		return (JSONObject) CommonSessionUtils.runWithContext(clientID, context -> {
			return safetyCheck(context, InspectionLevel,Years,Months);
		});
	}

	/**
	 * 获取安全检查 概览
	 * 
	 */
	public static JSONObject safetyCheck(DefaultContext context, String InspectionLevel,int Years,int Months) throws Throwable {
		boolean hasInspectionLevel = true;
		// InspectionLevel 的值 必须是 String; 不是 int 型
		if (InspectionLevel == null || InspectionLevel.length() == 0) {// 没传参数或参数为空
			hasInspectionLevel = false;
		}
		// 只接受以逗号分隔的数字, 其余内容不拼入 sql
		if (hasInspectionLevel && !InspectionLevel.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) {
			hasInspectionLevel = false;
		}
		
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		Integer year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 gives 1 to 12.
		Integer month = cal.get(Calendar.MONTH) + 1;
		
		// A zero for either parameter means the current year or current month. For example,
		// Years=0 and Months=3 gives month 3 of the current year.
		Years = Years == 0 ? year: Years;
		Months = Months == 0 ? month: Months;
		
		
		// Rows with SFHG 3 are excluded. Totals counts rows with a non-null check date, while the
		// two sums count SFHG 1 and SFHG 0.
		String SQL4Totals = "SELECT\r\n"
				+ "    c.Name AS DepartmentName,\r\n"
				+ "    COUNT(b.SJJCDate) AS Totals, \r\n"
				+ "    sum(if(b.SFHG = 1, 1, 0)) AS QualifiedNum,\r\n"
				+ "    sum(if(b.SFHG = 0, 1, 0)) AS UnqualifiedNum \r\n"
				+ "FROM PM_AQSCQRDetail b LEFT JOIN PM_AQSCQRHead a ON b.SOID = a.OID \r\n"
				+ "LEFT JOIN SM_Department_H c ON a.DW = c.OID \r\n"
				+ "WHERE b.SFHG != 3 AND YEAR(b.SJJCDate) = "+Years+"  AND month(b.SJJCDate) = "+Months;
		
		// Built in every case, but appended only when the pattern matched.
		String levelFilter = " AND a.JB in(" + InspectionLevel + ")";
		String groupBySQL = " GROUP BY c.Name";

		if (hasInspectionLevel) {// 多给一个筛选条件
			SQL4Totals += levelFilter;
		}
		SQL4Totals += groupBySQL;
		JSONArray DetailArray = DataUtil.queryWhereSql(context, SQL4Totals, "", "");
		
		// The grouped query becomes a subquery, so the three sums cover every department row after
		// the same date and level filters.
		String SQL4Count = "SELECT SUM(Totals) AS SUM4Totals,SUM(QualifiedNum) AS SUM4QualifiedNum,SUM(UnqualifiedNum) AS SUM4UnqualifiedNum FROM ("+SQL4Totals+" )";
		JSONArray CountArray = DataUtil.queryWhereSql(context, SQL4Count, "", "");
		
		JSONObject valueJson = new JSONObject();
		valueJson.put("Count", CountArray);
		valueJson.put("Detail", DetailArray);		
		
		
		//SQL4Totals 返回单位名称+检查结果(总数、合格数、不合格数)
		//*****************主表************************										
		IDBManager dbm = context.getDBManager();
		// Runs the same grouped query a second time only to collect department names, in the order
		// it returns them.
		DataTable mainDt = dbm.execPrepareQuery(SQL4Totals);//返回的单位名称先放着，后面用找到的信息依次查询赋值进去
		ArrayList<String> DetpNameList = new ArrayList<String>();
		
		String levelFilter4MoreInfo = " AND h.JB in(" + InspectionLevel + ")";
		String orderBYSQL = " ORDER BY CheckDate DESC";
		
		if(mainDt.size()>0){
			mainDt.beforeFirst();
			while(mainDt.next()){//遍历
				DetpNameList.add(mainDt.getString("DepartmentName"));
			}
		}
		
		
		//*****************子表数据细项************************
		JSONObject tableJson = new JSONObject();//存放所有部门细项的json
		for(int i=0;i<DetpNameList.size();i++){
			String thisDeptName = DetpNameList.get(i);//当前部门名字						
			
			String moreInfoDetailSQL = "SELECT a.Name AS Unit,h.CheckName AS CheckOrderName ,d.SJJCDate AS CheckDate,\r\n"
					+ "(CASE d.SFHG WHEN '0' THEN '不合格' WHEN '1' THEN '合格' WHEN '2' THEN '未检查' WHEN '3' THEN '无须检查' ELSE '无' END) AS CheckResult,\r\n"
					+ "d.CheckProject ,d.NOTE AS problem ,d.beizhu AS Tips,\r\n"
					+ "o.Name AS CheckMan,h.CheckNo,d.RectNo,\r\n"
					+ "(CASE d.RectStatus WHEN '0' THEN '初始状态' WHEN '44' THEN '无法整改' WHEN '55' THEN '整改中' WHEN '66' THEN '整改完成' WHEN '2300' THEN '已输入'  ELSE '整改上报' END) AS RectStatus\r\n"
					+ "FROM PM_AQSCQRHead h LEFT JOIN PM_AQSCQRDetail d \r\n"
					+ "ON h.OID = d.SOID\r\n"
					+ "LEFT JOIN  SM_Department_H a  ON a.OID = h.DW\r\n"
					+ "LEFT JOIN SYS_Operator o ON o.OID = d.SJJCR ";
			
			// Single quotes in the name are doubled before the name goes into the string literal.
			String whereSQL = " WHERE a.Name = '"+escapeSqlLiteral(thisDeptName)+"' AND d.SFHG != 3 AND YEAR(d.SJJCDate) = "+Years+"  AND month(d.SJJCDate) = "+Months;
			// A department with no name comes back from the left join as null. It is matched with
			// IS NULL instead and stored under the key "null".
			if(thisDeptName==null || thisDeptName.isEmpty() || thisDeptName.length() == 0) {//为空时
				thisDeptName = "null";
				whereSQL = " WHERE a.Name IS NULL AND d.SFHG != 3 AND YEAR(d.SJJCDate) = "+Years+"  AND month(d.SJJCDate) = "+Months;
			}
			moreInfoDetailSQL += whereSQL;
			
			if (hasInspectionLevel) {//有筛选的参数，没有就不要
				moreInfoDetailSQL += levelFilter4MoreInfo;
			}
			
			moreInfoDetailSQL += orderBYSQL;
			// 查询当前部门的细项
			JSONArray moreInfoArray = DataUtil.queryWhereSql(context, moreInfoDetailSQL, "", "");
			// Each department name becomes a key whose value is its detail rows, newest check date
			// first.
			tableJson.put(thisDeptName,moreInfoArray);//json的属性名：处室名字 属性值：该处室的细项数据
			
		}
			valueJson.put("MoreInfo", tableJson);

		return valueJson;
	}

	// 单引号转义, 用于拼入 sql 字符串常量
	private static String escapeSqlLiteral(String value) {
		// A null input returns null. Otherwise each quote is doubled, so "a'b" becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}
}
