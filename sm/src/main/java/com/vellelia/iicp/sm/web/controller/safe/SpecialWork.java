/*
 * Serves a GET endpoint listing special-work permits whose time window is still open, grouped by
 * work type, together with a count per type. The HTTP handler gets a context for the clientID
 * cookie and hands it to the static method. That method runs one SQL query per type through
 * DataUtil.queryWhereSql and stores each result array in DetailTable under a key. It also appends
 * the same SQL text to a UNION ALL string. That string is then wrapped in a counting query, so the
 * Count row is computed from the same selections as the detail arrays.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.iicp.sm.web.util.DataUtil;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SpecialWork {

	/**
	 * CONTROLLER_NAME doubles as the last path segment, giving the URI "/sm/getSpecialWork".
	 */
	public static final String CONTROLLER_NAME = "getSpecialWork";
	public static final String CONTROLLER_URI = "/sm/" + CONTROLLER_NAME;
	
	/**
	 * A request without the cookie passes an empty clientID to CommonSessionUtils.runWithContext.
	 * The lambda's result comes back as Object and is cast to JSONObject.
	 */
	@RequestMapping(method = RequestMethod.GET, value = CONTROLLER_URI, produces="application/json;charset=UTF-8")
	public JSONObject getSpecialWork(@CookieValue(defaultValue = "") String clientID) throws Throwable {
		
		return (JSONObject) CommonSessionUtils.runWithContext(clientID, (context) ->{
			return getSpecialWork(context);
		});
	}
	
	/**
	 * Returns {"DetailTable": {DHCOUNT, GCCOUNT, DTCOUNT, LSCOUNT, SXCOUNT, ZDCOUNT: arrays of
	 * rows}, "Count": [one row of numbers]}. Row keys are uppercased column aliases such as TYPE,
	 * NO and WORKREASON, because wrapJSONArray is called with upper-casing on.
	 */
	public static JSONObject getSpecialWork(DefaultContext context) throws Throwable {
		
		JSONObject valueJson = new JSONObject();
		JSONObject AllTable = new JSONObject();
		String sqlTable = "";
		// Collects every per-type query, each in parentheses and joined by UNION ALL, so the
		// counting query sees the same selections as the detail arrays.
		String SQL4Totals = "";
		//动火单
		sqlTable="(SELECT distinct '动火' as Type, No, FireGoal as WorkReason, (select Name from SM_Department_H where oid=h.ZYZ_ApplicantUnit) as ApplicantUnit, \n"
				+ "		if(IsOutUnit=1,'是','否') as IsOutUnit, \n"
				+ "		(select Name from SM_Department_H where oid=h.ApplicantUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM EApplicationForFire h \n"
				+ "right join \n"
				+ "(select * from SM_WorkApplytime where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ "ORDER BY No DESC) ";
		// Keeps only detail rows whose EndTime is set and later than the database's NOW(), joined
		// to a header with Status 2400. Because the WHERE tests h.Status, detail rows with no
		// header (NULL Status) drop out despite the right join. Unit and supplier names come from
		// correlated lookups by oid, and the flag becomes '是' for 1 and '否' otherwise. Empty where
		// and order strings make queryWhereSql add no clause.
		JSONArray fireTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		// Each detail key equals a column alias of the counting query, so AllTable.DHCOUNT pairs
		// with Count[0].DHCOUNT.
		AllTable.put("DHCOUNT", fireTable);
		// A UNION ALL is appended after every query except the last, so the union string stays
		// well formed.
		SQL4Totals+=sqlTable+"  UNION ALL  ";
		
		//高处作业
		sqlTable="(SELECT distinct '高处' as Type, No, ImplementReasons as WorkReason, (select Name from SM_Department_H where oid=h.ApplicantDep) as ApplicantUnit, \n"
				+ " 		if(Stakeholder=1,'是','否') as IsOutUnit, \n"
				+ " 		(select Name from SM_Department_H where oid=h.Name) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM HightWorkAuditHead h \n"
				+ "right join \n"
				+ "(select * from ApplicationTime where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC) ";
		// Same filters as the previous query, with the outer-unit flag taken from Stakeholder.
		JSONArray heightTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		AllTable.put("GCCOUNT", heightTable);
		SQL4Totals+=sqlTable+"  UNION ALL  ";
		
		//动土
		sqlTable="(SELECT distinct '动土' as Type, No, WorkReason, (select Name from SM_Department_H where oid=h.WorkUnit) as ApplicantUnit, if(IsOutUnit=1,'是','否') as IsOutUnit, \n"
				+ "				(select Name from SM_Department_H where oid=h.TaskUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM ApprovalOfEarthworkHead h \n"
				+ "right join \n"
				+ "(select * from ApprovalOfEarthworkDtl where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC) ";
		JSONArray earthworkTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		AllTable.put("DTCOUNT", earthworkTable);
		SQL4Totals+=sqlTable+"  UNION ALL  ";
		
		//临时用电单
		sqlTable="(select * from (SELECT  '临时用电' as Type, No, HomeworkFor as WorkReason, (select Name from SM_Department_H where oid=h.ApplicantUnit) as ApplicantUnit, \n"
				+ "				if(IsOutUnit=1,'是','否') as IsOutUnit, \n"
				+ "				(select Name from SM_Department_H where oid=h.TaskUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM ETemporaryPowerApproveHead h \n"
				+ "right join \n"
				+ "(select * from ETemporaryPowerDtls where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC) t union all (SELECT  '二级临时用电' as Type, No, HomeworkFor as WorkReason, (select Name from SM_Department_H where oid=ApplicationUnit) as ApplicantUnit, \n"
				+ "				if(IsOutUnit=1,'是','否') as IsOutUnit, \n"
				+ "				(select Name from SM_Department_H where oid=h.TaskUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM SpeicalPowerHead h \n"
				+ "right join \n"
				+ "(select * from SpeicalPowerDtls where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC )) ";
		// Two header tables feed this one array; the Type column separates first-level ('临时用电')
		// from second-level ('二级临时用电') rows. The counting query adds both to LSCOUNT, e.g. 3 and 2
		// rows give 5.
		JSONArray temporaryPowerTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		AllTable.put("LSCOUNT", temporaryPowerTable);
		SQL4Totals+=sqlTable+"  UNION ALL  ";
		
		//受限空间
		sqlTable="(SELECT '受限空间' as Type, No, HomeworkFor as WorkReason, (select Name from SM_Department_H where oid=h.ApplicantUnit) as ApplicantUnit, \n"
				+ "				if(IsOutUnit=1,'是','否') as IsOutUnit, \n"
				+ "				(select Name from SM_Department_H where oid=h.TaskUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested  \n"
				+ "FROM ETemporaryPowerApproveHead h \n"
				+ "right join \n"
				+ "(select * from ETemporaryPowerDtls where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC) ";
		// Unlike the first three queries, this one and the following ones have no DISTINCT, so a
		// header joined to two open detail rows appears twice, and is counted twice.
		JSONArray confinedSpaceTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		AllTable.put("SXCOUNT", confinedSpaceTable);
		SQL4Totals+=sqlTable+"  UNION ALL  ";
		
		//临时占道
		sqlTable="(SELECT  '临时占道' as Type, No, WorkReason, (select Name from SM_Department_H where oid=h.ApplicationUnit) as ApplicantUnit, \n"
				+ "				if(IsOutsideData=1,'是','否') as IsOutUnit, \n"
				+ "				(select Name from SM_Department_H where oid=h.WorkingUnit) as WorkingUnit, (select Name from SM_Supplier_H where oid=h.Interested) as Interested \n"
				+ "FROM BrokenCircuitHead h \n"
				+ "right join \n"
				+ "(select * from BrokenCircuitDtls where EndTime>NOW() and EndTime is not null)d on h.oid=d.SOID where h.Status=2400 \n"
				+ " ORDER BY No DESC)";
		// This is the last member of the union, so no UNION ALL follows. Only the string is used,
		// so appending it before the query runs changes nothing.
		SQL4Totals+=sqlTable;
		JSONArray roadOccupationTable = DataUtil.queryWhereSql(context, sqlTable,"","");
		AllTable.put("ZDCOUNT", roadOccupationTable);
		
		//统计数量
		String SQL4Count = "SELECT\n" 
				+ "	count(case when Type='动火' then 1 else NULL end) as DHCOUNT,\n" 
				+ "	count(case when Type='高处' then 1 else NULL end) as GCCOUNT,\n" 
				+ "	count(case when Type='动土' then 1 else NULL end) as DTCOUNT,\n" 
				+ "	count(case when Type='临时用电' then 1 else NULL end) +\n" 
				+ "	count(case when Type='二级临时用电' then 1 else NULL end) as LSCOUNT,\n" 
				+ "	count(case when Type='受限空间' then 1 else NULL end) as SXCOUNT,\n" 
				+ "	count(case when Type='临时占道' then 1 else NULL end) as ZDCOUNT\n" 
				+ "FROM  ("+ SQL4Totals + " ) t";
		// Each count(case ...) counts rows with one Type label, because the CASE yields NULL
		// otherwise and count skips NULLs. The result is a one-row array. The union reruns every
		// per-type query with a fresh NOW(), so a permit ending between the runs can make a count
		// differ from its array's size.
		JSONArray CountArray = DataUtil.queryWhereSql(context, SQL4Count,"","");
		// Count stays an array (one element) rather than being unwrapped to a single object.
		valueJson.put("DetailTable", AllTable);
		valueJson.put("Count", CountArray);
		return valueJson;
	}

}
