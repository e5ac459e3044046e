/*
 * Static methods that answer workflow questions and perform workflow updates for a
 * SafetyPlanExecution bill, each working from the SafetyPlanExecution head of the current
 * document. Most of them load the SafetyConsulting rows whose POID equals the head's DetailOID and
 * filter those rows by NatureOfWork (2 or 3) and, in some cases, by RelationStatus. The Boolean
 * methods return yes/no answers. The Get methods turn matching employee ids into Sys_operator OIDs
 * and join them as "(a,b)", or return "0" when nothing matches. AppointDo and BackFillStatus write
 * to the database.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class AnnualSafetyProcess implements IStaticMethodByNameExtServiceWrapper {

	/**
	 * 作业性质：直接
	 * 
	 * @throws Throwable
	 */
	public static Boolean IsDirect(DefaultContext context) throws Throwable {
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long jobNature = head.getLong("JobNature");
		// JobNature is a boxed Long that is unboxed for this comparison, so a null value throws
		// NullPointerException instead of returning false.
		return (jobNature == 1);
	}

	/**
	 * 是否指定责任人；
	 * 
	 * @throws Throwable
	 */
	public static Boolean IsAppoint(DefaultContext context) throws Throwable {
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		// IsAssign is stored as text, so a blank or non-numeric value throws
		// NumberFormatException.
		int isAssign = Integer.parseInt(head.getString("IsAssign"));
		return isAssign == 1;
	}

	/**
	 * 作业性质：会同
	 * 
	 * @throws Throwable
	 */
	public static Boolean IsJointly(DefaultContext context) throws Throwable {

		/* 会同 */
		int i = 0;
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long detailOID = head.getLong("DetailOID");
		String sql = "select * from SafetyConsulting where POID = ?";
		// These are the consulting rows that belong to the plan detail line this execution bill
		// was issued from.
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql, detailOID);
		// The cursor is rewound before the loop so that next() visits every returned row.
		dataTable.beforeFirst();
		while (dataTable.next()) {
			int natureOfWork = Integer.parseInt(dataTable.getString("NatureOfWork"));
			if (natureOfWork == 2) {
				i++;
			}
		}
		// Returns true if at least one row has NatureOfWork 2, and false when no rows are
		// returned.
		return i > 0;
	}

	/**
	 * 流程是否结束；
	 * 
	 * @throws Throwable
	 */
	public static Boolean IsFinish(DefaultContext context) throws Throwable {
		/* 会同流程结束 */
		int i = 0;
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long detailOID = head.getLong("DetailOID");
		String sql = "select * from SafetyConsulting where POID = ?";
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql, detailOID);
		dataTable.beforeFirst();
		while (dataTable.next()) {
			int natureOfWork = Integer.parseInt(dataTable.getString("NatureOfWork"));
			Integer relationStatus = dataTable.getInt("RelationStatus");
			// Counts nature-2 rows whose RelationStatus is not 2403. The Integer is unboxed here,
			// so a null status throws.
			if (natureOfWork == 2 && relationStatus != 2403) {
				i++;
			}
		}
		// Also returns true when there are no nature-2 rows at all. For example, two nature-2 rows
		// with statuses 2403 and 14 give i = 1, which returns false.
		return i == 0;
	}

	/**
	 * 是否有需要签订内容；
	 * 
	 * @throws Throwable
	 */
	public static Boolean IsConsult(DefaultContext context) throws Throwable {
		// 是否有签订内容
		int i = 0;
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long detailOID = head.getLong("DetailOID");
		String sql = "select * from SafetyConsulting where POID = ?";
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql, detailOID);
		dataTable.beforeFirst();
		while (dataTable.next()) {
			int natureOfWork = Integer.parseInt(dataTable.getString("NatureOfWork"));
			if (natureOfWork == 3) {
				i++;
			}
		}
		return i > 0;
	}

	/**
	 * 获取指定责任人；
	 * 
	 * @throws Throwable
	 */
	public static String GetAppointPerson(DefaultContext context) throws Throwable {
		StringBuilder res = new StringBuilder();
		int i = 0;

		DataTable assignDuties = context.getDocument().get("AssignDuties");
		assignDuties.beforeFirst();
		// Each AssignDuties row in the open document contributes the operator OID found for its
		// Executor employee id.
		while (assignDuties.next()) {

			Long executor = assignDuties.getLong("Executor");
			String sql = "select * from Sys_operator where EmpID= ?";
			DataTable dataTable = context.getDBManager().execPrepareQuery(sql, executor);
			Long oid = dataTable.getLong("OID");

			// A comma goes before every OID except the first, so OIDs 5 and 7 become "5,7".
			if (i != 0) {
				res.append(",");
			}
			res.append(oid);
			i++;
		}
		String s = "";
		// With items the result is "(5,7)"; with none it is "0". GetJointlyPerson and
		// GetConsultPerson use the same format.
		if (res.length() > 0) {
			s = res.toString();
			s = "(" + s + ")";
		} else {
			s = "0";
		}
		return s;
	}

	/**
	 * 获取会同责任人；
	 * 
	 * @throws Throwable
	 */
	public static String GetJointlyPerson(DefaultContext context) throws Throwable {
		StringBuilder res = new StringBuilder();
		int i = 0;

		/* 获取会同责任人 */
		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long detailOID = head.getLong("DetailOID");
		String sql = "select * from SafetyConsulting where POID = ?";
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql, detailOID);
		dataTable.beforeFirst();
		while (dataTable.next()) {
			int natureOfWork = Integer.parseInt(dataTable.getString("NatureOfWork"));
			Integer relationStatus = dataTable.getInt("RelationStatus");
			// Uses the same filter as IsFinish, so only leaders of nature-2 rows not yet at status
			// 2403 are returned.
			if (natureOfWork == 2 && relationStatus != 2403) {

				Long dutyLeader = dataTable.getLong("DutyLeader");
				String getOID = "select OID from Sys_operator where EmpID= ?";
				DataTable operatorTable = context.getDBManager().execPrepareQuery(getOID, dutyLeader);
				// first() places the cursor on the operator row before its OID is read.
				operatorTable.first();
				Long oid = operatorTable.getLong("OID");
				if (i != 0) {

					res.append(",");
				}
				res.append(oid);
				i++;
			}
		}
		String s = "";
		if (res.length() > 0) {
			s = res.toString();
			s = "(" + s + ")";
		} else {
			s = "0";
		}
		return s;
	}

	/**
	 * 获取签订内容；
	 * 
	 * @throws Throwable
	 */
	public static String GetConsultPerson(DefaultContext context) throws Throwable {
		StringBuilder res = new StringBuilder();
		int i = 0;

		DataTable head = context.getDocument().get("SafetyPlanExecution");
		Long detailOID = head.getLong("DetailOID");
		String sql = "select * from SafetyConsulting where POID = ?";
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql, detailOID);
		dataTable.beforeFirst();
		while (dataTable.next()) {
			int natureOfWork = Integer.parseInt(dataTable.getString("NatureOfWork"));
			if (natureOfWork == 3) {

				Long dutyLeader = dataTable.getLong("DutyLeader");
				String getOID = "select OID from Sys_operator where EmpID= ?";
				DataTable operatorTable = context.getDBManager().execPrepareQuery(getOID, dutyLeader);
				operatorTable.first();
				Long oid = operatorTable.getLong("OID");
				if (i != 0) {

					res.append(",");
				}
				res.append(oid);
				i++;
			}
		}
		String s = "";
		if (res.length() > 0) {
			s = res.toString();
			s = "(" + s + ")";
		} else {
			s = "0";
		}
		return s;
	}

	/**
	 * 指定人操作；
	 * 
	 * @throws Throwable
	 */
	public static void AppointDo(DefaultContext context, Long OID) throws Throwable {

		/* 指定人操作 ：流程安排 */
		DataTable detail = context.getDocument().get("AssignDuties");
		detail.beforeFirst();

		while (detail.next()) {
			Long executor = detail.getLong("Executor");

			// This is the AssignDuties row's own OID, not the head's DetailOID, and it is the key
			// for the update below.
			Long detailOID = detail.getLong("OID");
			String sql = "Update AssignDuties set AssStatus=2 where OID = ?";

			String getOID = "select OID from Sys_operator where EmpID= ?";

			DataTable operatorTable = context.getDBManager().execPrepareQuery(getOID, executor);

			operatorTable.first();
			Long executorOID = operatorTable.getLong("OID");
			// Long.equals compares values, so only rows whose executor maps to the passed operator
			// OID get AssStatus 2. A null executorOID throws.
			if (executorOID.equals(OID)) {

				context.getDBManager().execPrepareUpdate(sql, detailOID);
			}
		}
	}

	/**
	 * 回填状态；
	 * 
	 * @throws Throwable
	 */
	public static void BackFillStatus(DefaultContext context) throws Throwable {
		IDBManager db = context.getDBManager();
		Document document = context.getDocument();
		DataTable head = document.get("SafetyPlanExecution");
		Integer status = head.getInt("Status");
		Long jobNature = head.getLong("JobNature");
		String no = head.getString("No");

		// Job nature 1 writes the status to SafetyProductPlanTotal; any other value writes it to
		// SafetyConsulting. Rows are matched with LIKE against the bill number, which Issued
		// stored as RelationNo.
		if (jobNature == 1) {
			String sql = "update SafetyProductPlanTotal set RelationStatus = ? where RelationNo like ?";
			db.execPrepareUpdate(sql, status, no);
		} else {
			String sql = "update SafetyConsulting set RelationStatus = ? where RelationNo like ?";
			db.execPrepareUpdate(sql, status, no);
		}
	}

}
