/*
 * Helpers for the safety plan forms: one checks that an uploaded file is still on disk and builds
 * its project-relative name, two clean up database rows after a delete, and two answer yes/no
 * questions about who may act on a plan. Each method stands alone, and those taking a
 * DefaultContext use its open document or DB manager.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.UserException;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.io.File;

/**
 * 安全计划实施
 */
public class SafetyPlanExecution implements IStaticMethodByNameExtServiceWrapper {

	public static String copyFileName(String ProjectNo, String srcPath) throws Throwable {
		// The file is looked up under the solution's Data folder. For ProjectNo P1 and srcPath
		// a/b.pdf, the check is on the solution's Data/a/b.pdf and the result is P1/a/b.pdf. Only
		// the name is built; no file is copied.
		String solutionPath = CoreSetting.getInstance().getSolutionPath() +File.separator + "Data" + File.separator;
		String path = solutionPath + srcPath;
		File srcFile = new File(path);
		if (!srcFile.exists()) {
			throw new UserException(0, "原文件已删除,请重新上传!");
		}
		return ProjectNo + "/" + srcPath;
	}

	/***
	 * 删除后操作 1
	 * 
	 * @param context
	 * @param HOID
	 * @throws Throwable
	 */
	public static void Deleteafter(DefaultContext context, Long HOID) throws Throwable {
		Document doc = null;
		doc = context.getDocument();
		IDBManager dbManager = context.getDBManager();
		String sql = "DELETE from BPM_Log where oid=?";
		String sql1 = "DELETE from PMidtableHead where formkey =? and HOID =?";
		// The form key comes from the open document's metadata, so only PMidtableHead rows of this
		// form type with that HOID go, while BPM_Log is matched by oid alone.
		String formkey = context.getDocument().getMetaDataObject().getKey();
		dbManager.execPrepareUpdate(sql, new Object[] { HOID });
		dbManager.execPrepareUpdate(sql1, new Object[] { formkey, HOID });
	}

	/***
	 * 删除后操作 2
	 * 
	 * @param context
	 * @param OID
	 * @throws Throwable
	 */
	public static void ZfafterF(DefaultContext context, Long OID) throws Throwable {
		Document doc = null;
		doc = context.getDocument();
		IDBManager dbManager = context.getDBManager();
		String sql = "update  WasteofDestructionHead set Status=-1 where oid=?";
		dbManager.execPrepareUpdate(sql, new Object[] { OID });

	}

	/**
	 * 节点是否是管理员判断
	 */
	public static Boolean planJudgeManagement(DefaultContext context, Long operator) throws Throwable {

		Document document = context.getDocument();
		DataTable dataTable = document.get("AssignDuties");
		// A row assigned to the operator with no Path gives false at once. An operator with no
		// rows, or an empty table, gives true.
		for (int i = 0; i < dataTable.size(); i++) {
			Long executor = dataTable.getLong(i, "Executor");
			String path = dataTable.getString(i, "Path");
			if (operator.equals(executor)) {
				if (path == null || "".equals(path)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 实施计划修改按钮判断是否是当前任务的流程
	 * 
	 * @param OID
	 * @param operatorID
	 * @return
	 * @throws Throwable
	 */
	public static Boolean planJudgeModify(DefaultContext context, Long OID, Long operatorID) throws Throwable {
		// Collects the log entries of the instance behind OID at the two named work items with
		// auditResult -1, grouped per work item, with operator ids joined by GROUP_CONCAT. A zero
		// log operatorID falls back to the participator's id. The outer filter keeps rows whose
		// joined id equals operatorID.
		StringBuffer sql=new StringBuffer("select * from (SELECT BPM_Log.workItemID,BPM_Log.workItemName,BPM_Log.creatTime,BPM_Log.finishTime,BPM_Log.auditResult,BPM_Log.userInfo,BPM_Log.WorkitemState,GROUP_CONCAT(case when BPM_Log.operatorID=0 then wf_participator.operatorID   else BPM_Log.operatorID end ) as operatorID, ");
		sql.append(" GROUP_CONCAT(case when sys_operator.Name is null then wf_participator.name   else sys_operator.Name end ) as operatorName,InstanceState,BPM_Instance.OID,BPM_Instance.InstanceID FROM\tBPM_Log JOIN BPM_Instance ON BPM_Log.InstanceID = BPM_Instance.InstanceID ")
		.append("left JOIN (SELECT b.name,a.WorkitemID,a.operatorID FROM wf_participator a left join sys_operator b on a.operatorID=b.OID) wf_participator ON BPM_Log.WorkitemID = wf_participator.WorkitemID ")
		.append(" Left JOIN sys_operator ON BPM_Log.operatorID=sys_operator.OID where BPM_Log.instanceID=(select instanceID from BPM_Instance where OID=?) AND BPM_Log.workItemName in ('部门负责人','会签节点') AND BPM_Log.auditResult = -1 ")
		.append("GROUP By workItemID,workItemName,creatTime,finishTime,auditResult,userInfo,WorkitemState,InstanceState,OID,InstanceID ) as tab where OperatorID = ?");
		IDBManager db = context.getDBManager();
		DataTable resultQuery = db.execPrepareQuery(sql.toString(), new Object[] { OID, operatorID });
		if(resultQuery.size()>0) {
			return true;
		}
		return false;
	}
}
