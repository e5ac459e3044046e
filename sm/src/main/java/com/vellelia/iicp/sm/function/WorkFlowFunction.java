/*
 * Counts bills per form key for one user, with optional filters on bill creation date range,
 * department, topic substring and employee. Each method turns its loose arguments into typed
 * values and builds SQL in a buffer. Each optional condition is added with its bind value pushed
 * to a list in the same order as its placeholder, and the query runs through the context's DB
 * manager. GetFormNumberRead counts the bills the user has read, and GetFormNumberAudit counts the
 * workitems the user takes part in whose bills the user has not read.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowFunction implements IStaticMethodByNameExtServiceWrapper {
	// 已读单据数计算
	public static DataTable GetFormNumberRead(DefaultContext context, Object person, Object start, Object end, Object dep, Object topic, Object emp) throws Throwable {
		IDBManager dbManager = context.getDBManager();

		// 参数转换
		String startTime = TypeConvertor.toString(start);
		String endTime = TypeConvertor.toString(end);
		Long depID = TypeConvertor.toLong(dep);
		Long empID = TypeConvertor.toLong(emp);
		String title = TypeConvertor.toString(topic);
		Long operator = TypeConvertor.toLong(person);
		// 执行SQL
		StringBuffer sbf = new StringBuffer();
		// Values here must stay in the same order as the ? placeholders; each optional filter
		// appends its clause and its value together to keep them aligned.
		List<Object> params = new ArrayList<Object>();
		// The oa_read rows of the operator are joined to bpm_migration so that the migration's
		// date, department, topic and employee columns can filter them; the count is read rows per
		// BillKey.
		sbf.append("select r.BillKey AS FormKey ,COUNT(r.BillKey) AS Amount from oa_read r join bpm_migration m on r.BillOID=m.BillOID where  ReadUser= " + operator);
		// 查询条件
		if (!startTime.equals("")) {
			// Both date bounds are inclusive and are parsed with the YYYY-MM-DD pattern; an empty
			// string skips the bound.
			sbf.append(" and m.BillCreatTime>=to_date(?,'YYYY-MM-DD')");
			params.add(startTime);
		}

		if (!endTime.equals("")) {
			sbf.append(" and m.BillCreatTime<=to_date(?,'YYYY-MM-DD')");
			params.add(endTime);
		}

		// Only a positive department ID filters; zero or a negative value means all departments.
		if (depID.compareTo(0L) > 0) {
			sbf.append(" and m.DeptID=" + depID);
		}

		if (!title.equals("")) {
			sbf.append(" and m.Topic like ?");
			// Surrounding the title with % makes a substring match, so topic "fire" matches any
			// topic containing "fire".
			params.add("%" + title + "%");
		}

		if (empID.compareTo(0L) > 0) {
			sbf.append(" and m.EmpID=" + empID);
		}
		// The grouping goes last because every filter above is appended to the WHERE clause in
		// sequence.
		sbf.append(" group by r.BillKey ");
		return dbManager.execPrepareQuery(String.valueOf(sbf), params.toArray());

	}

	// 单据量计算
	public static DataTable GetFormNumberAudit(DefaultContext context, Object person, Object start, Object end, Object dep, Object topic, Object emp) throws Throwable {
		IDBManager dbManager = context.getDBManager();

		// 参数转换
		String startTime = TypeConvertor.toString(start);
		String endTime = TypeConvertor.toString(end);
		Long depID = TypeConvertor.toLong(dep);
		Long empID = TypeConvertor.toLong(emp);
		String title = TypeConvertor.toString(topic);
		Long operator = TypeConvertor.toLong(person);

		// 执行SQL
		StringBuffer sbf = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// The join chain links each workitem of the operator through its log and instance to the
		// bill's migration row, so rows are counted per instance FormKey.
		sbf.append(
				"select * from (select i.FormKey,count(i.FormKey) amount from WF_Workitem w join WF_Participator p on w.WorkitemID=p.WorkitemID join BPM_Log l on w.WorkitemID=l.WorkitemID "
						+ "join bpm_workiteminfo wi on w.WorkitemID=wi.WorkitemID join BPM_Instance i on  l.instanceID=i.instanceID join BPM_Migration m on  i.OID=m.BillOID where p.OperatorID=");
		sbf.append(operator);
		// Workitems in state 3 are dropped, and so are bills the operator already has in oa_read,
		// which makes this the unread counterpart of GetFormNumberRead.
		sbf.append(" and w.workitemstate!=3 and m.BillOID not in (select r.BillOID from oa_read r join bpm_migration m on r.BillOID=m.BillOID where  r.ReadUser="
				+ operator + ")");
		// 查询条件
		if (!startTime.equals("")) {
			sbf.append(" and m.BillCreatTime>=to_date(?,'YYYY-MM-DD')");
			params.add(startTime);
		}

		if (!endTime.equals("")) {
			sbf.append(" and m.BillCreatTime<=to_date(?,'YYYY-MM-DD')");
			params.add(endTime);
		}

		if (depID.compareTo(0L) > 0) {
			sbf.append(" and m.DeptID=" + depID);
		}

		if (!title.equals("")) {
			sbf.append(" and m.Topic like ?");
			params.add("%" + title + "%");
		}

		if (empID.compareTo(0L) > 0) {
			sbf.append(" and m.EmpID=" + empID);
		}
		// The filters sit inside the inner query, so the closing parenthesis must follow them; the
		// outer select returns the grouped rows as they are.
		sbf.append(" group by i.FormKey) a ");
		return dbManager.execPrepareQuery(String.valueOf(sbf), params.toArray());

	}
}
