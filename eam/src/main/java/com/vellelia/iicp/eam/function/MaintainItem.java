package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

/**
 * Static functions that push maintenance notice rows into EAM_PatrolItemHistory documents.
 */
public class MaintainItem implements IStaticMethodByNameExtServiceWrapper{

	/**
	 * 项目保养推
	 * @param context 环境参数
	 * @param billDate 单据日期
	 * @param workOrderStatusId 工单状态
	 * @param workOrderTypeId 工单类型
	 * @throws Throwable 抛出异常
	 * 
	 */
	
	public static int MaintainItemPush(DefaultContext context,Object billDate,Object workOrderStatusId,Object workOrderTypeId) throws Throwable {
		
		// Each selected notice row becomes its own history document. The method returns 1 if at
		// least one was saved and 0 if no row was selected. Every saved row also resets its source
		// EAM_MaintainItem.
		Document document = context.getDocument();//获取当前文档
		DataTable dataTable = document.get("EAM_MaintainNotice_H");//获取单据的动态数据集

		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();	//获取元数据实例
		//创建单据元数据
		MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("EAM_PatrolItemHistory");

		IDBManager idbManager = context.getDBManager();
		//循环体中使用的查询SQL
        String sql = "select *from EAM_AssociateSteps where Poid=?";//查询SQL，后续具体使用
        String sqla = "select *from EAM_ReplaceMaterial where Poid=?";//查询SQL，后续具体使用
        String sqlb = "select OID from EAM_AlertStatus_H where Code=?";//查询SQL，后续具体使用
        String sqlc = "select OID from EAM_MaintainStatus_H where Code=?";//查询SQL，后续具体使用
        int pd = 0;
		// Only rows with SelectField equal to 1 are processed. Unselected rows are skipped without
		// any database access.
		for(int i = 0;i < dataTable.size();i++) {//遍历数据
			
			if(dataTable.getInt(i, "SelectField") == 1) {//选中判断
				
				 /* 创建新单据 */
				Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
				tgtDocument.setNew();
				
				DataTable dataTable1 = tgtDocument.get("EAM_PatrolItemHistory_H");//获取单据的表头

				dataTable1.setDateTime("BillDate",TypeConvertor.toDate(billDate));
				dataTable1.setLong("WorkOrderStatusID", TypeConvertor.toLong(workOrderStatusId));//将工单状态传入到目标单据的工单状态
				dataTable1.setLong("WorkOrderTypeID", TypeConvertor.toLong(workOrderTypeId));//将工单类型传入到目标单据的工单类型
				
				//传入其他信息
				dataTable1.setLong("SrcOID", dataTable.getLong(i, "SrcOID"));
				dataTable1.setString("SrcNo", dataTable.getString(i, "No"));
				dataTable1.setString("SrcItemName", dataTable.getString(i, "ItemName"));
				dataTable1.setInt("SrcParticularYear", dataTable.getInt(i, "ParticularYear"));
				dataTable1.setLong("MaintainDtlOID", dataTable.getLong(i, "MaintainDtlOID"));
				dataTable1.setInt("MaintainType",dataTable.getInt(i, "MaintainType"));
				dataTable1.setString("MaintainItem", dataTable.getString(i, "MaintainItem"));
				dataTable1.setLong("ItemEquipDtlOID", dataTable.getLong(i, "ItemEquipDtlOID"));
				dataTable1.setLong("PositionID", dataTable.getLong(i, "PositionID"));
				dataTable1.setLong("ProductPositionID", dataTable.getLong(i, "ProductPositionID"));
				dataTable1.setString("AssetCardNO", dataTable.getString(i, "AssetCardNO"));
				dataTable1.setString("AssetCardName", dataTable.getString(i, "AssetCardName"));
				dataTable1.setDateTime("PlanDate", dataTable.getDateTime(i, "PlanDate"));
				dataTable1.setNumeric("IntervalDays", dataTable.getNumeric(i, "IntervalDays"));
				dataTable1.setLong("AlertStatusID", dataTable.getLong(i, "AlertStatusID"));
				dataTable1.setString("WorkOrderNO", dataTable.getString(i, "WorkOrderNO"));
				dataTable1.setLong("AssetCardOID", dataTable.getLong(i, "AssetCardOID"));
				dataTable1.setDateTime("WorkOrderDate", dataTable.getDateTime(i, "WorkOrderDate"));
				dataTable1.setLong("MaintainStatusID", dataTable.getLong(i, "MaintainStatusID"));
				dataTable1.setString("AssetCardNO", dataTable.getString(i, "AssetCardNO"));
				dataTable1.setString("SrcType", "OVERHAUL");
				
				// Save once so the header receives its OID before the step and material rows
				// reference it.
				DefaultContext tgtContext = new DefaultContext(context);
				SaveData save = new SaveData(tgtMetaDataObject, null, tgtDocument);
				save.save(tgtContext);
				// After the first save, setModified makes the next save update this document.
				tgtDocument.setModified();

				DataTable dataTable2 = tgtDocument.get("EAM_PatrolItemHistory_Step");//关联步骤明细
				// Steps and replacement materials are read by Poid equal to the notice row's
				// MaintainDtlOID.
				DataTable dataTable4 = idbManager.execPrepareQuery(sql,dataTable.getLong(i, "MaintainDtlOID"));
				
				for(int j = 0;j < dataTable4.size();j ++) {
					
					int index = dataTable2.append();
					dataTable2.setString(index, "Step", dataTable4.getString(j, "Step"));
					dataTable2.setString(index, "Content", dataTable4.getString(j, "Content"));
					dataTable2.setString(index, "Standard", dataTable4.getString(j, "Standard"));
					dataTable2.setString(index, "Danger", dataTable4.getString(j, "Danger"));
					dataTable2.setString(index, "Description", dataTable4.getString(j, "Description"));
					dataTable2.setLong(index, "MaintainOID", dataTable1.getLong("OID"));//新单据表头OID
				}
				DataTable dataTable3 = tgtDocument.get("EAM_PatrolItemHistory_Item");//替换用料
				DataTable dataTable5 = idbManager.execPrepareQuery(sqla,dataTable.getLong(i, "MaintainDtlOID"));
				
				for(int j = 0;j < dataTable5.size();j ++) {
					
					int index = dataTable3.append();
					dataTable3.setString(index, "Code", dataTable5.getString(j, "Code"));
					dataTable3.setString(index, "Name", dataTable5.getString(j, "Name"));
					dataTable3.setString(index, "Model", dataTable5.getString(j, "Model"));
					dataTable3.setNumeric(index, "Qty", dataTable5.getNumeric(j, "Qty"));
					dataTable3.setString(index, "Unit", dataTable5.getString(j, "Unit"));
					dataTable3.setLong(index, "MaintainOID", dataTable1.getLong("OID"));//新单据表头OID
				}
				
				// The second save persists the appended step and material rows.
				tgtContext = new DefaultContext(context);
				save = new SaveData(tgtMetaDataObject, null, tgtDocument);
				save.save(tgtContext);
				pd = 1;
				
				// Resets the source item so it can be scheduled again: alert status becomes
				// RUNNING and maintenance status becomes 00_INITIAL.
				DefaultContext newContext = new DefaultContext(context);
				//加载源保养项目并重置预警状态与保养状态
				LoadData load = new LoadData("EAM_MaintainItem", dataTable.getLong(i, "SrcOID"));
				Document srcDoc = load.load(newContext, null);
				DataTable srcDtAtta = srcDoc.get("EAM_AssociateDevices");
				srcDtAtta.setFilter("OID ==" + dataTable.getLong(i, "ItemEquipDtlOID"));
				srcDtAtta.filter();
				DataTable dataTable6 = idbManager.execPrepareQuery(sqlb,"RUNNING");
				DataTable dataTable7 = idbManager.execPrepareQuery(sqlc,"00_INITIAL");
				// The filter makes the notice's device (ItemEquipDtlOID) the current row of EAM_AssociateDevices.
				srcDtAtta.setLong("AlertStatusID", dataTable6.getLong("OID"));
				srcDtAtta.setLong("MaintainStatusID", dataTable7.getLong("OID"));
				SaveData seves = new SaveData("EAM_MaintainItem", null, srcDoc);
				seves.save(newContext);
			}
		}
		return pd;
	}
	
}
