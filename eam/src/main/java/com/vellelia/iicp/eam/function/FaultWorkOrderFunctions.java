/*
 * Static functions over the remain records in EAM_Remain_H, each tied to a source bill by SrcNo
 * and SrcBillOID. queryRemain lists open remains of an asset card. addRemain syncs the form's
 * EAM_RemainDtl_H grid with the stored remains of one source No and detail OID: it updates
 * matching records, creates missing ones with Status 100 and deletes stored records dropped from
 * the grid. The update methods later move a bill's remains from Status 100 to 2400 or 2600 and
 * commit at once.
 */
package com.vellelia.iicp.eam.function;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class FaultWorkOrderFunctions implements IStaticMethodByNameExtServiceWrapper {

	public static DataTable queryRemain(DefaultContext context, String formInfo) throws Throwable {
		IDBManager dbm;
		// formInfo is a JSON object; only its AssetCardOID key is read, and it is bound as a
		// string parameter.
		JSONObject formItemJson = JSONObject.parseObject(formInfo);
		String AssetCardOID=formItemJson.getString("AssetCardOID");
		// Only remains with status 2400 and one of the two listed MaintainStatusID values are
		// returned.
		String SQL4Remain = "select No,SrcWorkOrderTypeID,SrcNo,BillDate,Content,RemainCauseID,DepartmentID,TeamID,EmployeeID from EAM_Remain_H where AssetCardOID=? and status=2400 and MaintainStatusID in (10433,10472)";
		dbm = context.getDBManager();
		DataTable remainQuery = dbm.execPrepareQuery(SQL4Remain, new Object[] {AssetCardOID});
		
		return remainQuery;
	}
	
	/**
	 * Expects the current document to hold the EAM_RemainDtl_H grid and formInfo to be JSON with
	 * No, DtlOID, OID and the department, team, employee, position and work order type keys.
	 * Always returns 1 unless a query or save throws.
	 */
	public static int addRemain(DefaultContext context, String formInfo) throws Throwable {
		JSONObject formItemJson = JSONObject.parseObject(formInfo);
		Document doc = context.getDocument();
		
		DataTable RemainData=doc.get("EAM_RemainDtl_H");
		

		//判断是否重复
		String sql = "select OID from EAM_Remain_H where SrcNo=? and SrcDtlOID=?";

		IDBManager dbm = context.getDBManager();
		// Stored remains for this source No and detail OID, read before any insert, so records
		// created in this call are not in it.
		DataTable remainQuery = dbm.execPrepareQuery(sql, 
				new Object[] {formItemJson.getString("No"),formItemJson.getLong("DtlOID")});

		//值
		Long AssetCardOID=formItemJson.getLong("AssetCardOID");
		Long SrcBillOID=formItemJson.getLong("OID");
		String No=formItemJson.getString("No");
		Long SrcDtlOID=formItemJson.getLong("DtlOID");
		
		Long DepartmentID=formItemJson.getLong("DepartmentID");
		Long WorkOrdertypeID=formItemJson.getLong("WorkOrderTypeID");
		Long TeamID=formItemJson.getLong("TeamID");
		Long EmployeeID=formItemJson.getLong("EmployeeID");
		Long PositionID=formItemJson.getLong("PositionID");
		Long ProductPositionID=formItemJson.getLong("ProductPositionID");
		// ValueTo Save
		RemainData.first();
		// Walks the grid with its cursor; a grid row whose OID matches a stored record is updated,
		// and any other row is inserted.
		while (RemainData.isValid()) {
			int isUpdate = 0;

			remainQuery.first();
			while (remainQuery.isValid()) {

				// On a match, only Content and RemainCauseID are copied into the stored record
				// through the EAM_Remain_History form. The inner scan then stops.
				if( RemainData.getLong("OID").compareTo(remainQuery.getLong("OID"))==0) {
					DefaultContext sub_Context = new DefaultContext(context);
					//处理信息
					LoadData loadData=new LoadData("EAM_Remain_History",RemainData.getLong("OID"));
					Document remainDoc = loadData.load(sub_Context, null);
					DataTable H = remainDoc.get("EAM_Remain_H");
					// 赋值
					H.setString("Content", RemainData.getString("Content"));
					H.setLong("RemainCauseID", RemainData.getLong("RemainCauseID"));


					SaveData savaData = new SaveData("EAM_Remain_History",null,remainDoc);
					savaData.save(sub_Context);
					isUpdate = 1;
					break;

				} else {
					remainQuery.next();
				}
			}

			// 如果不存在相同OID则增加数据
			if (isUpdate == 0) {
				MidVE ve=context.getVE();
				IMetaFactory _factory = ve.getMetaFactory();
				MetaDataObject RemainMetaDataObject = _factory.getDataObject("EAM_Remain_History");
				Document RemainNewDoc = DocumentUtil.newDocument(RemainMetaDataObject);
				RemainNewDoc.setNew();
				
				DataTable RemainRegisterH = RemainNewDoc.get("EAM_Remain_H");
				// 赋值
				RemainRegisterH.setString("SrcNo",No);
				RemainRegisterH.setLong("SrcBillOID",SrcBillOID);
				RemainRegisterH.setLong("SrcDtlOID",SrcDtlOID);
				RemainRegisterH.setLong("SrcWorkOrderTypeID",WorkOrdertypeID);
				RemainRegisterH.setLong("AssetCardOID",AssetCardOID);
				RemainRegisterH.setLong("DepartmentID",DepartmentID);
				RemainRegisterH.setLong("TeamID",TeamID);
				RemainRegisterH.setLong("EmployeeID",EmployeeID);
				RemainRegisterH.setLong("PositionID",PositionID);
				RemainRegisterH.setLong("ProductPositionID",ProductPositionID);
				
				// The three code lookups each take the first column of the result's current row
				// and run again for every new record.
				RemainRegisterH.setLong("WorkOrderTypeID",dbm.execPrepareQuery("select oid from EAM_WorkOrderType_H where code='40'").getLong(0));
				RemainRegisterH.setLong("WorkOrderStatusID",dbm.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='INITIAL'").getLong(0));
				RemainRegisterH.setLong("MaintainStatusID",dbm.execPrepareQuery("select oid from EAM_MaintainStatus_H where code='00_INITIAL'").getLong(0));
				//获取字表值
				RemainRegisterH.setString("Content", RemainData.getString("Content"));
				RemainRegisterH.setLong("RemainCauseID", RemainData.getLong("RemainCauseID"));
				// Status 100 is the value the update*RemainStatus methods match when they later
				// change a bill's remains.
				RemainRegisterH.setInt("Status", 100);

				DefaultContext tar_Context = new DefaultContext(context);
				SaveData savaData2 = new SaveData(RemainMetaDataObject,null,RemainNewDoc);
				savaData2.save(tar_Context);
				
				// Writes the saved record's OID back into the grid row. The deletion pass below
				// then finds the new record in the grid and keeps it, instead of deleting what was
				// just inserted.
				RemainData.setLong("OID",RemainRegisterH.getLong("OID"));
			}
			
			RemainData.next();

		
		}
		
		// 删除子表中已移除的记录
		DataTable remainQuery2 = dbm.execPrepareQuery(sql, 
				new Object[] {formItemJson.getString("No"),formItemJson.getLong("DtlOID")});
		
		// Re-read after the inserts, this table now holds every stored record, new ones included.
		// Deletion runs only when the database holds more records than the grid has rows; for
		// example, 3 stored and 2 in the grid removes the one absent from the grid. With equal
		// counts, nothing is deleted.
		if (remainQuery2.size()>RemainData.size()) {
			remainQuery2.first();
			while (remainQuery2.isValid()) {
				int isExist = 0;
				RemainData.first();
				while (RemainData.isValid()) {
					if (remainQuery2.getLong("OID").compareTo(RemainData.getLong("OID"))==0) {
						isExist = 1;
						break;

					} else {
						RemainData.next();
					}
				}
				if (isExist == 0) {
					String del = "delete from EAM_Remain_H where OID=?";
					// Removes the record with a direct SQL delete and drops it from remainQuery2.
					// Only records with an existing OID reach the else branch and advance the
					// cursor.
					dbm.execPrepareUpdate(del, new Object[] {remainQuery2.getLong("OID")});
					remainQuery2.delete();
				} else {
					remainQuery2.next();
				}
			}
		} 
		return 1;
	}
	
	/**
	 * Uses the OID and No of the open fault report header. It moves that bill's remains from
	 * Status 100 to 2400 and commits immediately, so the change does not wait for the caller's
	 * transaction.
	 */
	public static int updateFaultRemainStatus(DefaultContext ctx) throws Throwable {
		Document doc = ctx.getDocument();
		DataTable H = doc.get("EAM_FaultReport_H");
		
		String No = H.getString("No");
		long SrcBillOID = H.getLong("OID");
		
		IDBManager db = ctx.getDBManager();
		String sql = "update EAM_Remain_H set Status=2400 where SrcBillOID=? and SrcNo=? and Status=100";
		db.execPrepareUpdate(sql, new Object[] {SrcBillOID,No});
		
		db.commit();
		
		return 1;
	}
	
	
	/**
	 * Same move from 100 to 2400 as the fault report version, keyed by the construction decision
	 * header's No and OID.
	 */
	public static int updateConstructionRemainStatus(DefaultContext ctx) throws Throwable {
		Document doc = ctx.getDocument();
		DataTable H = doc.get("EAM_ConstructionDecide_H");		
		long SrcBillOID = H.getLong("OID");
		String No = H.getString("No");
		IDBManager db = ctx.getDBManager();
		String sql = "update EAM_Remain_H set Status=2400 where SrcNo=? and SrcBillOID=? and Status=100";
		db.execPrepareUpdate(sql, new Object[] {No,SrcBillOID});
		
		db.commit();
		
		return 1;
	}
	
	
	/**
	 * Same move from 100 to 2400 for a patrol register; this header's number column is read as NO.
	 */
	public static int updatePatrolRemainStatus(DefaultContext ctx) throws Throwable {
		Document doc = ctx.getDocument();
		DataTable H = doc.get("EAM_PatrolRegister_H");		
		long SrcBillOID = H.getLong("OID");
		String No = H.getString("NO");
		IDBManager db = ctx.getDBManager();
		String sql = "update EAM_Remain_H set Status=2400 where SrcNo=? and SrcBillOID=? and Status=100";
		db.execPrepareUpdate(sql, new Object[] {No,SrcBillOID});
		
		db.commit();

		return 1;
	}
	
	
	/**
	 * Like updatePatrolRemainStatus, but it sets Status 2600 instead of 2400.
	 */
	public static int updatePatrolRemainStatus1(DefaultContext ctx) throws Throwable {
		Document doc = ctx.getDocument();
		DataTable H = doc.get("EAM_PatrolRegister_H");		
		long SrcBillOID = H.getLong("OID");
		String No = H.getString("NO");
		IDBManager db = ctx.getDBManager();
		String sql = "update EAM_Remain_H set Status=2600 where SrcNo=? and SrcBillOID=? and Status=100";
		db.execPrepareUpdate(sql, new Object[] {No,SrcBillOID});
		
		db.commit();
		
		return 1;
	}

}
