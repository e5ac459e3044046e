/*
 * Static methods for an annual safety production plan: an ESafetyProductPlan head with
 * SafetyProductPlanTotal detail rows and SafetyConsulting sub-rows linked to a detail row by POID.
 * Issued creates and saves one SafetyPlanExecution bill for each selected, not-yet-issued detail
 * row or nature-2 sub-row. It then writes the new number, status 14 and bill OID back into the
 * source row. IsCompleted reads those written-back RelationNo values to set the plan Status to 101
 * or 102. The remaining methods check an execution bill's IsAssign setting against its
 * AssignDuties rows, copy the bill status back to its source row, or mark selected nature-3 rows
 * as issued.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class AnnualWorkPlan implements IStaticMethodByNameExtServiceWrapper {

	/**
	 * 安全生产计划安排完成
	 * 
	 * @throws Throwable
	 */
	public static void IsCompleted(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("ESafetyProductPlan");
		Long oid = head.getLong("OID");
		// The OID is concatenated into the SQL text, and only the status is bound as a parameter.
		String sql = "Update ESafetyProductPlan set Status = ? where OID = " + oid;
		IDBManager db = context.getDBManager();
		DataTable detail = document.get("SafetyProductPlanTotal");
		DataTable subDetail = document.get("SafetyConsulting");
		int detailSize = detail.size();
		int subDetailSize = subDetail.size();
		int sum = detailSize + subDetailSize;
		int i = 0;
		int j = 0;
		int k = 0;
		detail.beforeFirst();
		while (detail.next()) {
			String relationNo = detail.getString("RelationNo");
			// A RelationNo longer than four characters counts as issued; Issued stores the
			// generated bill number in this field.
			if (relationNo.length() > 4) {
				i++;
			}
		}
		subDetail.beforeFirst();

		while (subDetail.next()) {
			String relationNo = subDetail.getString("RelationNo");
			int nature = Integer.parseInt(subDetail.getString("NatureOfWork"));
			// Issued nature-2 sub-rows count in j, and every nature-3 row counts in k whatever its
			// RelationNo. Unissued nature-2 rows and other natures count in neither.
			if (relationNo.length() > 4 && nature == 2) {
				j++;
			} else {
				if (nature == 3) {
					k++;
				}
			}

		}
		int execute = i + j;
		// Example: 3 detail rows and 2 sub-rows give sum 5. With i = 2, j = 1 and k = 1, execute
		// is 3 and 4 < 5, so the status is 101. With all 3 detail rows issued, 3 + 1 + 1 = 5 and
		// the status is 102. When nothing counts toward execute and the total stays below sum, no
		// update runs.
		if (execute > 0 && execute + k < sum) {
			db.execPrepareUpdate(sql, 101);

		} else if (execute + k == sum) {
			db.execPrepareUpdate(sql, 102);

		}
	}

	/**
	 * 是否选中
	 * 
	 * @throws Throwable
	 */
	public static int IsSelect(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		int i = 0;
		DataTable pushDetail = document.get("SafetyProductPlanTotal");
		DataTable pushSubDetail = document.get("SafetyConsulting");
		pushDetail.beforeFirst();
		while (pushDetail.next()) {
			Long select = pushDetail.getLong("SelectField");
			// Returns the total number of rows in both tables with a positive SelectField, or 0
			// when none are selected.
			if (select > 0) {
				i++;
			}
		}
		pushSubDetail.beforeFirst();
		while (pushSubDetail.next()) {
			Long select = pushSubDetail.getLong("SelectField");
			if (select > 0) {
				i++;
			}
		}
		return i;
	}

	/**
	 * 安全计划下达
	 * 
	 * @throws Throwable
	 */
	public static int Issued(DefaultContext context, Long OID) throws Throwable {
		Document document = context.getDocument();
		DataTable pushHead = document.get("ESafetyProductPlan");
		DataTable pushDetail = document.get("SafetyProductPlanTotal");
		DataTable pushSubDetail = document.get("SafetyConsulting");
		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();
		pushDetail.beforeFirst();
		while (pushDetail.next()) {
			Long select = pushDetail.getLong("SelectField");
			String RelationNo = pushDetail.getString("RelationNo");
			// A row is issued only when it is selected and its RelationNo is shorter than two
			// characters, so rows that already hold a bill number are skipped on a second run.
			if (select > 0 && (RelationNo.isEmpty() || RelationNo.length() < 2)) {
				MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("SafetyPlanExecution"); // 创建document对象
				Document doc = DocumentUtil.newDocument(tgtMetaDataObject);
				doc.setNew();
				DataTable executionHead = doc.get("SafetyPlanExecution");
				// The number obtained here is also written back into the source row as RelationNo
				// after the save.
				String No = SafetyProductionPlan.getNewNo(context, "SafetyPlanExecution", "JHZX"); // code生产
				executionHead.setString("No", No); // setNo
				PushHeadData(executionHead, pushHead);
				executionHead.setLong("IssuedDate", Escalation.GetNowDate(false));
				executionHead.setLong("Creator", OID);
				executionHead.setLong("JobNature", (long) 1);
				executionHead.setString("IsAssign", "2");
				// In this branch ZRUnit1 and ZRPerson1 come from the detail row; the sub-row
				// branch takes them from DutyUnit and DutyLeader instead.
				executionHead.setLong("ZRUnit1", pushDetail.getLong("ZRUnit"));
				executionHead.setLong("ZRPerson1", pushDetail.getLong("ZRPerson"));
				PushDetailData(executionHead, pushDetail);
				executionHead.setLong("DetailOID", pushDetail.getLong("OID"));
				// 生成安全执行计划单据 并且保存
				DefaultContext tgtContext = new DefaultContext(context);
				SaveData saveData = new SaveData(tgtMetaDataObject, null, doc);
				saveData.save(tgtContext);

				// The source row is updated only after the save and commit. The BillOID written
				// back is the OID read from executionHead after the save.
				context.commit();

				// 回填字段值
				String sql = "update SafetyProductPlanTotal set IsDown = 1 ,RelationNo = ? , RelationStatus = ? , BillOID = ? where OID = ?";
				context.getDBManager().execPrepareUpdate(sql, No, 14, executionHead.getLong("OID"),
						pushDetail.getLong("OID"));
			}
		}

		pushSubDetail.beforeFirst();
		while (pushSubDetail.next()) {
			Long select = pushSubDetail.getLong("SelectField");
			String job = pushSubDetail.getString("NatureOfWork");
			String RelationNo = pushSubDetail.getString("RelationNo");
			// Only nature-2 sub-rows get their own execution bill, with JobNature 2; selected
			// nature-3 rows are only flagged, by SetOrder.
			if (select > 0 && Integer.parseInt(job) == 2 && (RelationNo.isEmpty() || RelationNo.length() < 2)) {
				MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("SafetyPlanExecution"); // 创建document对象
				Document doc = DocumentUtil.newDocument(tgtMetaDataObject);
				doc.setNew();
				DataTable executionHead = doc.get("SafetyPlanExecution");
				String No = SafetyProductionPlan.getNewNo(context, "SafetyPlanExecution", "JHZX"); // code生产
				executionHead.setString("No", No); // setNo
				PushHeadData(executionHead, pushHead);
				executionHead.setLong("IssuedDate", Escalation.GetNowDate(false));
				executionHead.setLong("Creator", OID);
				executionHead.setLong("JobNature", (long) 2);
				executionHead.setString("IsAssign", "2");

				// This finds the parent detail row (OID equal to this sub-row's POID) and sets
				// DetailOID from it, which the AnnualSafetyProcess queries later use to find the
				// consulting rows. The rewind does not disturb the first loop, which has already
				// finished.
				pushDetail.beforeFirst();
				while (pushDetail.next()) {
					if (pushDetail.getLong("OID").equals(pushSubDetail.getLong("POID"))) {
						PushDetailData(executionHead, pushDetail);
						executionHead.setLong("DetailOID", pushDetail.getLong("OID"));
					}
				}

				executionHead.setLong("ZRUnit1", pushSubDetail.getLong("DutyUnit"));
				executionHead.setLong("ZRPerson1", pushSubDetail.getLong("DutyLeader"));
				// 生成安全执行计划单据 并且保存
				DefaultContext tgtContext = new DefaultContext(context);
				SaveData saveData = new SaveData(tgtMetaDataObject, null, doc);
				saveData.save(tgtContext);

				// 回填字段值
				context.commit();
				String sql = "update SafetyConsulting set IsDown = 1 ,RelationNo = ? , RelationStatus = ? , BillOID = ? where OID = ?";
				context.getDBManager().execPrepareUpdate(sql, No, 14, executionHead.getLong("OID"),
						pushSubDetail.getLong("OID"));

			}

		}
		// Returns 1 whenever no exception is thrown, whether or not any bill was created.
		return 1;
	}

	/**
	 * Both the Status and BillStatus fields start at 14, the same value Issued writes into the
	 * source row's RelationStatus.
	 */
	public static void PushHeadData(DataTable head, DataTable pushHead) {
		head.setLong("BillDate", Escalation.GetNowDate(false)); // setBillDate
		head.setInt("Status", 14); // 状态
		head.setInt("BillStatus", 14); // 单据状态
		head.setString("PlanName", pushHead.getString("PlanName")); // 名称
		head.setDateTime("PlanDate", pushHead.getDateTime("PlanDate")); // 计划日期
		head.setLong("DepartmentAll", pushHead.getLong("DepartmentAll")); // 责任单位
		head.setLong("BillOID", pushHead.getLong("OID")); // 关联ID
		head.setString("SourceNo", pushHead.getString("No")); // 来源单号
		head.setString("BillKey", "SafetyPlanExecution"); // 单据标识
	}

	/**
	 * Copies the work description and the start and end values from a detail row onto the
	 * execution head.
	 */
	public static void PushDetailData(DataTable head, DataTable pushDetail) {
		head.setString("WorkProject", pushDetail.getString("WorkProject"));
		head.setString("Work", pushDetail.getString("Work"));
		head.setString("Taol", pushDetail.getString("Taol"));
		head.setLong("ZRUnit", pushDetail.getLong("ZRUnit"));
		head.setLong("ZRPerson", pushDetail.getLong("ZRPerson"));
		head.setLong("StartDate", pushDetail.getLong("StartDate"));
		head.setLong("EntTime", pushDetail.getLong("EntTime"));
	}

	/**
	 * 计划分配； 固定字段
	 * 
	 * @throws Throwable
	 */
	public static int IsAssign(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("SafetyPlanExecution");
		DataTable detail = document.get("AssignDuties");

		String isAssign = head.getString("IsAssign");
		int i = Integer.parseInt(isAssign);

		// Returns 9 when IsAssign is "1" but there are no AssignDuties rows, 99 when it is "2" and
		// rows exist, and 1 otherwise. Query uses the same logic.
		if (i == 1 && detail.size() < 1) {
			return 9;
		}
		if (i == 2 && detail.size() > 0) {
			return 99;
		}
		return 1;

	}

	public static int IsAssigned(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("SafetyPlanExecution");
		String isAssign = head.getString("IsAssign");

		// Returns 2 only when IsAssign is "1" and the AssignDuties table is empty; every other
		// case returns 1.
		if (Integer.parseInt(isAssign) == 1) {
			DataTable detail = document.get("AssignDuties");
			if (detail.isEmpty()) {
				return 2;
			}
		}
		return 1;
	}

	public static int Query(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("SafetyPlanExecution");
		DataTable detail = document.get("AssignDuties");

		String isAssign = head.getString("IsAssign");
		int i = Integer.parseInt(isAssign);

		if (i == 1 && detail.size() < 1) {
			return 9;
		}
		if (i == 2 && detail.size() > 0) {
			return 99;
		}
		return 1;
	}

	/**
	 * 计划回填
	 * 
	 * @param context
	 * @throws Throwable
	 */
	public static void BackFill(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		IDBManager db = context.getDBManager();
		DataTable head = document.get("SafetyPlanExecution");
		Integer status = head.getInt("Status");
		String no = head.getString("No");
		Long jobNature = head.getLong("JobNature");
		head.getLong("DetailOID");

		// Routes the status the same way as BackFillStatus but matches RelationNo by exact
		// equality.
		if (jobNature == 1) {
			String sql = "Update SafetyProductPlanTotal set RelationStatus = ? where RelationNo = ?";
			db.execPrepareUpdate(sql, status, no);
		} else {
			String sql = "Update SafetyConsulting set RelationStatus = ? where RelationNo = ?";
			db.execPrepareUpdate(sql, status, no);
		}
	}

	public static void SetOrder(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		IDBManager db = context.getDBManager();

		DataTable subDetail = document.get("SafetyConsulting");
		subDetail.beforeFirst();
		while (subDetail.next()) {

			Long select = subDetail.getLong("SelectField");
			String job = subDetail.getString("NatureOfWork");
			Long oid = subDetail.getLong("OID");
			// 选中的签订行标记为已下达
			if (select > 0 && Integer.parseInt(job) == 3) {
				String sql = "update SafetyConsulting set IsDown = 1 where OID = ?";

				// Only IsDown is set, with no RelationNo, and IsCompleted counts nature-3 rows
				// without looking at RelationNo.
				db.execPrepareUpdate(sql, oid);

			}
		}
	}

}
