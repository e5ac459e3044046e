/*
 * Handles a staff health application form: it creates missing at-risk personnel files, keeps
 * department-person links in step with each detail row, and builds a text of the hazard types that
 * apply. Every method reads the form open in the given DefaultContext, with header values from
 * EStaffHealthApplication and rows from StaffHealthApplicationDelt, and runs SQL through that
 * context's DB manager. The methods share no state and can be called in any order.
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

public class SafetyHealth implements IStaticMethodByNameExtServiceWrapper {
	/**
	 * Adds one EPersonnelAtRiskFile document per detail row whose person has no file yet. The
	 * department comes from the header, the other fields from the row.
	 */
	public static void setPersonnelAtRiskFile(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();
		DataTable sha = document.get("EStaffHealthApplication");
		IDBManager dbManager = context.getDBManager();

		DataTable shad = document.get("StaffHealthApplicationDelt");
		shad.beforeFirst();
		while (shad.next()) {
			String sql = "select * from EPersonnelAtRiskFile where Names = ?";
			// Matches on the row's Names value read as a long id. Any match, even several, means
			// the person already has a file, so nothing is created.
			DataTable dataTable = dbManager.execPrepareQuery(sql, new Object[] { shad.getLong("Names") });
			// A new file is created only when the person has none.
			if (dataTable.isEmpty()) {
				MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("EPersonnelAtRiskFile");
				Document newDoc = DocumentUtil.newDocument(tgtMetaDataObject);
				DataTable parf =  newDoc.get("EPersonnelAtRiskFile");
				// The header is read at its current row, so every file created in one call gets
				// the same department.
				parf.setLong("Department", sha.getLong("Department"));
				parf.setLong("Names", shad.getLong("Names"));
				parf.setInt("Sex", shad.getInt("Sex"));
				parf.setInt("Age", shad.getInt("Age"));
				// Each created document is saved in its own context built from the caller's.
				DefaultContext saveContext = new DefaultContext(context);
				SaveData save = new SaveData(tgtMetaDataObject, null, newDoc);
				save.save(saveContext);
			}
		}
	}
	// 体检
	public static void SyncExamData(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable dataTable = document.get("StaffHealthApplicationDelt");
		DataTable head = document.get("EStaffHealthApplication");
		// Site_Dept from the header is the department that each row's employee is checked and
		// linked against.
		Long department = head.getLong("Site_Dept");
		dataTable.beforeFirst();

		while (dataTable.next()) {
			Long workShop = dataTable.getLong("WorkShop"); // 车间
			Long post = dataTable.getLong("Post"); // 岗位
			Long employee = dataTable.getLong("Employee");// 人员
			String sql = "select count(*) as count from BD_Department_Person a,BD_Department_H  b where a.soid=b.oid and b.oid= ? and a.EmployeeID =?;";
			IDBManager dbManager = context.getDBManager();
			// The count tells whether this employee is already linked to that department in
			// BD_Department_Person.
			DataTable countTable = dbManager.execPrepareQuery(sql, new Object[] { department, employee });
			dataTable.size();
			Integer linkCount = countTable.getInt("count");
			System.out.println(linkCount);
			// With no link, every SM_Department_Person row with the same soid and EmployeeID is
			// copied by select *, which needs both tables to have the same columns in the same
			// order. An existing link instead gets the row's workshop and post written over
			// WorkShop and DutyID.
			if (linkCount == 0) {
				String sql3 = "insert into BD_Department_Person(select * from SM_Department_Person where soid=? and EmployeeID=? )";
				dbManager.execPrepareUpdate(sql3, new Object[] { department, employee });
			} else {
				String sql2 = "update BD_Department_Person a,BD_Department_H  b set a.WorkShop=? , a.DutyID=? where a.soid=b.oid and b.oid= ? and a.EmployeeID =?";
				dbManager.execPrepareUpdate(sql2, new Object[] { workShop, post, department, employee });
			}
		}
	}
	//体检备注
	public static String getDangers(DefaultContext context, Object Site_Dept,Object WorkShop,Object Post3) throws Throwable {
		Document document = context.getDocument();
		DataTable dataTable = document.get("StaffHealthApplicationDelt");
		dataTable.beforeFirst();
		DataTable head = document.get("EStaffHealthApplication");
		IDBManager dbManager = context.getDBManager();
		head.getLong("Site_Dept");
		String sql2 = " select b.Name,b.oid from (select h.PositionID,h.Site_Dept,d.DutyID,d.ExpiringDate,d.DangerTypeDictID from SM_OccHealthSpace_H h,SM_OccHealthSpace_D d  where h.oid=d.soid and h.Site_Dept=? and d.DutyID=? and h.PositionID=? \n "
				+"\n and (d.ExpiringDate is null or d.ExpiringDate>now())) a ,DangerTypeDictHead b where a.DangerTypeDictID=b.oid\n ";
		// Parameters bind in the order Site_Dept, DutyID, PositionID, so Post3 is matched against
		// DutyID and WorkShop against PositionID. Only lines with no expiry date, or one later
		// than now(), count.
		DataTable dangers = dbManager.execPrepareQuery(sql2, new Object[] { Site_Dept, Post3, WorkShop });
		dangers.beforeFirst();
		StringBuffer stringBuffer =new StringBuffer();
		while (dangers.next()) {
			String dangerTypeDictName = dangers.getString("Name");
			stringBuffer.append(dangerTypeDictName);
			stringBuffer.append(",");
			stringBuffer.append(dangerTypeDictName);
			stringBuffer.append(";");
		}

		// Each row adds its Name twice, as "Name,Name;", and the last semicolon is cut, so names X
		// and Y give "X,X;Y,Y". No matching danger gives null, not an empty string.
		return stringBuffer.length()>0 ? stringBuffer.toString().substring(0,stringBuffer.length()-1):null;
	}
}
