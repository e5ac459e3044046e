/*
 * Turns each selected maintenance notice row into a patrol item history and resets the source
 * item's device row. MaintainItemPush walks the EAM_MaintainNotice_H rows of the current document.
 * For every row with SelectField 1 it builds a new EAM_PatrolItemHistory head from the row and the
 * passed bill date, status and type, saves it, appends the step and replacement-material rows
 * found under the row's MaintainDtlOID, and saves again. It then loads the source
 * EAM_MaintainItem, gives the matching EAM_AssociateDevices row the alert status coded RUNNING and
 * the maintain status coded 00_INITIAL, and saves that document too.
 */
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
		
		Document document = context.getDocument();//获取当前文档
		DataTable dataTable = document.get("EAM_MaintainNotice_H");//获取单据的动态数据集

		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();	//获取元数据实例
		//创建单据元数据
		MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("EAM_PatrolItemHistory");

		IDBManager idbManager = context.getDBManager();
		//循环体中使用的查询SQL
        String stepSql = "select *from EAM_AssociateSteps where Poid=?";//查询SQL，后续具体使用
        String materialSql = "select *from EAM_ReplaceMaterial where Poid=?";//查询SQL，后续具体使用
        String alertStatusSql = "select OID from EAM_AlertStatus_H where Code=?";//查询SQL，后续具体使用
        String maintainStatusSql = "select OID from EAM_MaintainStatus_H where Code=?";//查询SQL，后续具体使用
        // Becomes 1 once a selected row has been saved and stays 1; with no selected rows or an
        // empty table the method returns 0.
        int pushed = 0;
		for(int i = 0;i < dataTable.size();i++) {//遍历数据
			
			// Rows with any other SelectField value are skipped entirely; each selected row gets
			// its own document, contexts and saves.
			if(dataTable.getInt(i, "SelectField") == 1) {//选中判断
				
				 /* 创建新单据 */
				Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
				tgtDocument.setNew();
				
				DataTable tgtHead = tgtDocument.get("EAM_PatrolItemHistory_H");//获取单据的表头

				// The three parameters are converted here and applied alike to every head created
				// in the loop; all other head fields come from the notice row.
				tgtHead.setDateTime("BillDate",TypeConvertor.toDate(billDate));
				tgtHead.setLong("WorkOrderStatusID", TypeConvertor.toLong(workOrderStatusId));//将工单状态传入到目标单据的工单状态
				tgtHead.setLong("WorkOrderTypeID", TypeConvertor.toLong(workOrderTypeId));//将工单类型传入到目标单据的工单类型
				
				//传入其他信息
				tgtHead.setLong("SrcOID", dataTable.getLong(i, "SrcOID"));
				tgtHead.setString("SrcNo", dataTable.getString(i, "No"));
				tgtHead.setString("SrcItemName", dataTable.getString(i, "ItemName"));
				tgtHead.setInt("SrcParticularYear", dataTable.getInt(i, "ParticularYear"));
				tgtHead.setLong("MaintainDtlOID", dataTable.getLong(i, "MaintainDtlOID"));
				tgtHead.setInt("MaintainType",dataTable.getInt(i, "MaintainType"));
				tgtHead.setString("MaintainItem", dataTable.getString(i, "MaintainItem"));
				tgtHead.setLong("ItemEquipDtlOID", dataTable.getLong(i, "ItemEquipDtlOID"));
				tgtHead.setLong("PositionID", dataTable.getLong(i, "PositionID"));
				tgtHead.setLong("ProductPositionID", dataTable.getLong(i, "ProductPositionID"));
				tgtHead.setString("AssetCardNO", dataTable.getString(i, "AssetCardNO"));
				tgtHead.setString("AssetCardName", dataTable.getString(i, "AssetCardName"));
				tgtHead.setDateTime("PlanDate", dataTable.getDateTime(i, "PlanDate"));
				tgtHead.setNumeric("IntervalDays", dataTable.getNumeric(i, "IntervalDays"));
				tgtHead.setLong("AlertStatusID", dataTable.getLong(i, "AlertStatusID"));
				tgtHead.setString("WorkOrderNO", dataTable.getString(i, "WorkOrderNO"));
				tgtHead.setLong("AssetCardOID", dataTable.getLong(i, "AssetCardOID"));
				tgtHead.setDateTime("WorkOrderDate", dataTable.getDateTime(i, "WorkOrderDate"));
				tgtHead.setLong("MaintainStatusID", dataTable.getLong(i, "MaintainStatusID"));
				tgtHead.setString("AssetCardNO", dataTable.getString(i, "AssetCardNO"));
				// SrcType is fixed to OVERHAUL for every history created here.
				tgtHead.setString("SrcType", "OVERHAUL");
				
				DefaultContext tgtContext = new DefaultContext(context);
				SaveData save = new SaveData(tgtMetaDataObject, null, tgtDocument);
				// The head is saved before the child rows are built, so that the OID read from
				// tgtHead after this save can be written into each step and material row.
				save.save(tgtContext);
				tgtDocument.setModified();

				DataTable tgtSteps = tgtDocument.get("EAM_PatrolItemHistory_Step");//关联步骤明细
				// Steps and materials are both looked up with the notice row's MaintainDtlOID as
				// Poid and copied in query order; no matches leave that child table empty.
				DataTable steps = idbManager.execPrepareQuery(stepSql,dataTable.getLong(i, "MaintainDtlOID"));
				
				for(int j = 0;j < steps.size();j ++) {
					
					int index = tgtSteps.append();
					tgtSteps.setString(index, "Step", steps.getString(j, "Step"));
					tgtSteps.setString(index, "Content", steps.getString(j, "Content"));
					tgtSteps.setString(index, "Standard", steps.getString(j, "Standard"));
					tgtSteps.setString(index, "Danger", steps.getString(j, "Danger"));
					tgtSteps.setString(index, "Description", steps.getString(j, "Description"));
					tgtSteps.setLong(index, "MaintainOID", tgtHead.getLong("OID"));//新单据表头OID
				}
				DataTable tgtMaterials = tgtDocument.get("EAM_PatrolItemHistory_Item");//替换用料
				DataTable materials = idbManager.execPrepareQuery(materialSql,dataTable.getLong(i, "MaintainDtlOID"));
				
				for(int j = 0;j < materials.size();j ++) {
					
					int index = tgtMaterials.append();
					tgtMaterials.setString(index, "Code", materials.getString(j, "Code"));
					tgtMaterials.setString(index, "Name", materials.getString(j, "Name"));
					tgtMaterials.setString(index, "Model", materials.getString(j, "Model"));
					tgtMaterials.setNumeric(index, "Qty", materials.getNumeric(j, "Qty"));
					tgtMaterials.setString(index, "Unit", materials.getString(j, "Unit"));
					tgtMaterials.setLong(index, "MaintainOID", tgtHead.getLong("OID"));//新单据表头OID
				}
				
				tgtContext = new DefaultContext(context);
				save = new SaveData(tgtMetaDataObject, null, tgtDocument);
				// The second save, in a fresh child context, writes the appended step and material
				// rows.
				save.save(tgtContext);
				pushed = 1;
				
				DefaultContext newContext = new DefaultContext(context);
				//加载源保养项目并重置预警状态与保养状态
				LoadData load = new LoadData("EAM_MaintainItem", dataTable.getLong(i, "SrcOID"));
				Document srcDoc = load.load(newContext, null);
				DataTable srcDevicesDT = srcDoc.get("EAM_AssociateDevices");
				// The filter expression is built by concatenation, for example ItemEquipDtlOID
				// 5001 gives OID ==5001.
				srcDevicesDT.setFilter("OID ==" + dataTable.getLong(i, "ItemEquipDtlOID"));
				srcDevicesDT.filter();
				// These two status lookups run again for every selected row; the OID is read from
				// each result's current row.
				DataTable runningStatus = idbManager.execPrepareQuery(alertStatusSql,"RUNNING");
				DataTable initialStatus = idbManager.execPrepareQuery(maintainStatusSql,"00_INITIAL");
				// The filter makes the notice's device (ItemEquipDtlOID) the current row of EAM_AssociateDevices.
				srcDevicesDT.setLong("AlertStatusID", runningStatus.getLong("OID"));
				srcDevicesDT.setLong("MaintainStatusID", initialStatus.getLong("OID"));
				// The source item is saved only after the history's second save, so a failure here
				// leaves the history already written.
				SaveData srcSave = new SaveData("EAM_MaintainItem", null, srcDoc);
				srcSave.save(newContext);
			}
		}
		return pushed;
	}
	
}
