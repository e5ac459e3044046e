/*
 * Builds and cancels maintenance history records. createKeepHistory starts from the KeepItemDtlOID
 * and AssetCardNO in the current document's EAM_ItemHistoryView_H row. It loads the matching
 * device maintenance item, maintenance item, maintenance plan and asset card documents and copies
 * their fields into a new EAM_KeepItem_History document. It skips creation when an open history
 * already exists for the same device row. The head is saved first, then the step and material rows
 * are added and saved in a second pass, while deleteDtl reloads such a history and sets its work
 * order status to the one coded CANCED.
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

import java.math.BigDecimal;

public class KeepHistoryFunctions implements IStaticMethodByNameExtServiceWrapper {
	/**
	 * Returns false without writing anything when an INITIAL or ASSIGNED history already points at
	 * the same device detail row, and true after both saves.
	 */
	public static Boolean createKeepHistory(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable IHView = document.get("EAM_ItemHistoryView_H");
		IDBManager dbManager = context.getDBManager();
		// All three lookups below key on the same KeepItemDtlOID: the device item head that stores
		// it, the item detail whose ItemOID equals it, and the plan head that owns the plan detail
		// row with that OID; each takes the oid from the first result row.
		Long keepItemDtlOid = IHView.getLong("KeepItemDtlOID");
		String itemEquipSql = "select oid from EAM_ItemEquip_H where KeepItemDtlOID=?";
		Long itemEquipOid = dbManager.execPrepareQuery(itemEquipSql, keepItemDtlOid).getLong(0);

		String itemDetailSql = "select oid from EAM_ItemDetail_H where ItemOID=?";
		Long itemDetailOid = dbManager.execPrepareQuery(itemDetailSql, keepItemDtlOid).getLong(0);

		String keepItemSql = "select h.oid from EAM_KeepItem_H h join EAM_KeepItem_D d on h.oid=d.soid where d.oid=?";
		Long keepItemOid = dbManager.execPrepareQuery(keepItemSql, keepItemDtlOid).getLong(0);

		/**
		 * 设备保养项目
		 */
		DefaultContext newIEContext = new DefaultContext(context);
		LoadData IELoad = new LoadData("EAM_ItemEquip", itemEquipOid);
		Document IEDoc = IELoad.load(newIEContext, null);
		DataTable IEHead = IEDoc.get("EAM_ItemEquip_H");
		DataTable IEDetail = IEDoc.get("EAM_ItemEquip_D");

		/**
		 * 保养项目
		 */
		DefaultContext newIDContext = new DefaultContext(context);
		LoadData IDLoad = new LoadData("EAM_ItemDetail", itemDetailOid);
		Document IDDoc = IDLoad.load(newIDContext, null);
		DataTable IDHead = IDDoc.get("EAM_ItemDetail_H");
		DataTable IDDetail = IDDoc.get("EAM_ItemDetail_D");
		DataTable IDMaterial = IDDoc.get("EAM_ItemDetail_Material");

		/**
		 * 设备保养计划
		 */
		DefaultContext newKIContext = new DefaultContext(context);
		LoadData KILoad = new LoadData("EAM_KeepItem", keepItemOid);
		Document KIDoc = KILoad.load(newKIContext, null);
		DataTable KIDetail = KIDoc.get("EAM_KeepItem_D");

		/**
		 * 设备卡片
		 */
		DefaultContext newEContext = new DefaultContext(context);
		String equipSql = "select oid from EAM_AssetCard_H where No=?";
		// The asset card is found by its No, which is the same AssetCardNO later used to pick the
		// device row.
		Long equipOid = dbManager.execPrepareQuery(equipSql, IHView.getString("AssetCardNO")).getLong(0);
		LoadData ELoad = new LoadData("EAM_AssetCard", equipOid);
		Document EDoc = ELoad.load(newEContext, null);
		DataTable EHead = EDoc.get("EAM_AssetCard_H");

		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();
		MetaDataObject newMetaDataObject = metaFactory.getDataObject("EAM_KeepItem_History");
		Document newDocument = DocumentUtil.newDocument(newMetaDataObject);
		// The document starts in the new state for the first save and is switched to the modified
		// state before the second.
		newDocument.setNew();

		/**
		 * 保养历史
		 */
		DataTable IEHistoryDtl = newDocument.get("EAM_ItemEquip_History");
		// The history starts in the work order status coded INITIAL, one of the two statuses the
		// duplicate check further down looks for.
		IEHistoryDtl.setLong("WorkOrderStatusID", dbManager
				.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code=?", "INITIAL").getLong(0));
		IEHistoryDtl.setLong("SrcOID", itemEquipOid);
		IEHistoryDtl.setString("SrcNo", IEHead.getString("No"));
		IEHistoryDtl.setLong("SrcEquipTypeID", IEHead.getLong("EquipTypeID"));
		IEHistoryDtl.setLong("SrcWorkOrderTypeID", IEHead.getLong("WorkOrderTypeID"));
		IEHistoryDtl.setLong("SrcKeepItemDtlOID", IEHead.getLong("KeepItemDtlOID"));
		IEHistoryDtl.setString("SrcItemName", IEHead.getString("ItemName"));
		IEHistoryDtl.setString("SrcType", "MAINTAIN");
		IEHistoryDtl.setString("SrcInitType", "");

		// Only the first detail row whose AssetCardNO equals the view's number is copied; if none
		// matches, the per-device fields, including SrcDtlOID, stay unset.
		IEDetail.first();
		while (IEDetail.isValid()) {
			if (!IEDetail.getString("AssetCardNO").equals(IHView.getString("AssetCardNO"))) {
				IEDetail.next();
				continue;
			}
			IEHistoryDtl.setLong("SrcDtlOID", IEDetail.getLong("OID"));
			IEHistoryDtl.setLong("AssetCardOID", IEDetail.getLong("SrcOID"));
			IEHistoryDtl.setString("AssetCardNO", IEDetail.getString("AssetCardNO"));
			IEHistoryDtl.setString("AssetCardName", IEDetail.getString("AssetCardName"));
			IEHistoryDtl.setDateTime("PreviousDate", IEDetail.getDateTime("PreviousDate"));
			IEHistoryDtl.setString("PreviousMeter", IEDetail.getString("PreviousMeter"));
			IEHistoryDtl.setNumeric("PreviousYield", IEDetail.getNumeric("PreviousYield"));
			IEHistoryDtl.setNumeric("CalendarInterval", IEDetail.getNumeric("CalendarInterval"));
			IEHistoryDtl.setLong("CalendarAlertStatusID", IEDetail.getLong("CalendarAlertStatusID"));
			IEHistoryDtl.setNumeric("MeterInterval", IEDetail.getNumeric("MeterInterval"));
			IEHistoryDtl.setLong("MeterAlertStatusID", IEDetail.getLong("MeterAlertStatusID"));
			IEHistoryDtl.setNumeric("YieldInterval", IEDetail.getNumeric("YieldInterval"));
			IEHistoryDtl.setLong("YieldAlertStatusID", IEDetail.getLong("YieldAlertStatusID"));
			// The three intervals are copied a second time into separately named fields of the
			// history.
			IEHistoryDtl.setNumeric("ItemCalendarInterval", IEDetail.getNumeric("CalendarInterval"));
			IEHistoryDtl.setNumeric("MeterICalendarInterval", IEDetail.getNumeric("MeterInterval"));
			IEHistoryDtl.setNumeric("YieldCalendarInterval", IEDetail.getNumeric("YieldInterval"));
			IEHistoryDtl.setLong("MeterRegisterOID", IEDetail.getLong("MeterRegisterOID"));
			IEHistoryDtl.setLong("MeterID", IEDetail.getLong("MeterID"));
			break;
		}

		// The plan detail row searched for is the one whose OID equals the item detail's ItemOID,
		// which the queries above tie to KeepItemDtlOID; it supplies MaintainMode, and without a
		// match MaintainMode stays unset.
		KIDetail.first();
		while (KIDetail.isValid()) {
			if (KIDetail.getLong("OID").compareTo(IDHead.getLong("ItemOID")) == 0) {
				IEHistoryDtl.setInt("MaintainMode", KIDetail.getInt("MaintainMode"));
				break;
			}
			KIDetail.next();
		}

		IEHistoryDtl.setString("Model", EHead.getString("Model"));
		IEHistoryDtl.setLong("PositionID", EHead.getLong("PositionID"));
		IEHistoryDtl.setLong("ProductPositionID", EHead.getLong("ProductPositionID"));
		IEHistoryDtl.setLong("DepartmentID", EHead.getLong("MaintainDepartmentID"));
		IEHistoryDtl.setLong("MaintainStatusID", dbManager
				.execPrepareQuery("select oid from EAM_MaintainStatus_H where code=?", "00_INITIAL").getLong(0));
		// An existing history with the same SrcDtlOID in status INITIAL or ASSIGNED means an open
		// record already exists; the return happens before any save, so nothing is written.
		String sql = "select oid from EAM_ItemEquip_History where SrcDtlOID=? and WorkOrderStatusID in (select oid from EAM_WorkOrderStatus_H where code='INITIAL' or code='ASSIGNED')";
		if (!dbManager.execPrepareQuery(sql, IEHistoryDtl.getLong("SrcDtlOID")).isEmpty()) {

			return false;
		}

		DefaultContext IHContext = new DefaultContext(context);
		// The head is saved alone first; the child rows below take their MaintainOID from the
		// head's OID as read after this save.
		SaveData save = new SaveData(newMetaDataObject, null, newDocument);
		save.save(IHContext);
		newDocument.setModified();
		DataTable DHistoryDetail = newDocument.get("EAM_KeepItemDetail_History");
		// One step row is appended per item detail row, in table order; an empty detail table
		// leaves the step table empty.
		IDDetail.first();
		while (IDDetail.isValid()) {

			DHistoryDetail.append();
			DHistoryDetail.setString("MaintainPosition", IDDetail.getString("MaintainPosition"));
			DHistoryDetail.setNumeric("StepOrder", IDDetail.getNumeric("StepOrder"));
			DHistoryDetail.setString("Description", IDDetail.getString("Description"));
			DHistoryDetail.setString("Standard", IDDetail.getString("Standard"));
			DHistoryDetail.setString("Acceptance", IDDetail.getString("Acceptance"));
			DHistoryDetail.setLong("MaintainOID", IEHistoryDtl.getLong("OID"));
			IDDetail.next();
		}

		DataTable MHistoryDetail = newDocument.get("EAM_KeepItemMaterial_History");
		IDMaterial.first();
		while (IDMaterial.isValid()) {
			MHistoryDetail.append();
			MHistoryDetail.setString("Code", IDMaterial.getString("Code"));
			MHistoryDetail.setString("Name", IDMaterial.getString("Name"));
			MHistoryDetail.setString("Model", IDMaterial.getString("Model"));
			MHistoryDetail.setNumeric("Qty", IDMaterial.getNumeric("Qty"));
			MHistoryDetail.setString("Unit", IDMaterial.getString("Unit"));
			// ActualQty starts at zero for every material row; only the planned Qty is copied.
			MHistoryDetail.setNumeric("ActualQty", new BigDecimal(0));
			MHistoryDetail.setLong("MaintainOID", IEHistoryDtl.getLong("OID"));
			IDMaterial.next();

		}
		// A new SaveData writes the same document again, now including its step and material rows.
		save = new SaveData(newMetaDataObject, null, newDocument);

		save.save(IHContext);

		return true;
	}

	/**
	 * Removes no rows: it loads the history by oid converted to a long, sets the
	 * EAM_ItemEquip_History work order status to the one coded CANCED, and saves the document.
	 */
	public static void deleteDtl(DefaultContext context, Object oid) throws Throwable {
		DefaultContext newContext = new DefaultContext(context);
		LoadData load = new LoadData("EAM_KeepItem_History", TypeConvertor.toLong(oid));
		Document doc = load.load(newContext, null);
		DataTable head = doc.get("EAM_ItemEquip_History");

		IDBManager dbManager = context.getDBManager();
		String sql = "select oid from EAM_WorkOrderStatus_H where code='CANCED'";
		head.setLong("WorkOrderStatusID", dbManager.execPrepareQuery(sql).getLong(0));
		SaveData save = new SaveData("EAM_KeepItem_History", null, doc);
		save.save(newContext);

	}
}
