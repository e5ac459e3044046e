/*
 * Static helpers, exposed through the by-name extension wrapper, for an equipment important-parts
 * view: they check an equipment's pending work orders, create a temporary work order with one
 * history record per selected component, delete a temporary order, find an equipment's highest
 * alert status OID, look up dictionary OIDs by code and fill asset card fields into the equipment
 * grid. releaseWorkOrder reads the current document's equipment and component tables, has
 * initHistoryOrder fill the order header, saves and commits it, then copies the header's OID, No
 * and MaintainMode into each history record. Several methods resolve status and type rows through
 * getOIDByCode.
 */
package com.vellelia.iicp.eam.function;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class ImportantPartsViewFunction implements IStaticMethodByNameExtServiceWrapper {


    /**
     * @label 判断设备是否有工单
     */
    public static boolean judgeWorkOrderStatusID(DefaultContext context, Long EquipOID) throws Throwable {
        // Returns false when the equipment already has an order in the document's
        // EAM_GetWo_Temporary table whose status is one of the two named statuses, otherwise true.
        Document document = context.getDocument();
        IDBManager db = context.getDBManager();
        DataTable history = document.get("EAM_GetWo_Temporary");
        //所有工单状态
        String statusSql = "select OID,Name from EAM_WorkOrderStatus_H";
        // Statuses are loaded from the database and matched by Name, so the literal names below
        // must equal the stored names exactly.
        DataTable workOrderStatus = db.execPrepareQuery(statusSql);
        workOrderStatus.beforeFirst();
        //判断是否有派工中和未开始的工单
        HashSet<Long> OIDs = new HashSet<>();
        while (workOrderStatus.next()) {
            if (workOrderStatus.getString("Name").equals("派工中") || workOrderStatus.getString("Name").equals("未开始")) {
                OIDs.add(workOrderStatus.getLong("OID"));
            }
        }

        history.beforeFirst();
        while (history.next()) {
            // Stops at the first row matching both status and equipment; an empty table or no
            // match falls through to true.
            if (OIDs.contains(history.getLong("WorkOrderStatusID"))) {
                if (history.getLong("EquipmentID").equals(EquipOID)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @label 回写工单主表
     */

    public static void releaseWorkOrder(DefaultContext context, Long configOID, Long equipOID) throws Throwable {
        // Builds and commits one EAM_Wo_Temporary header, then commits one EAM_Mechanism_Init
        // history document per component row with select3 equal to 1.
        Document document = context.getDocument();
        IDBManager dbManager = context.getDBManager();
        MidVE ve = context.getVE();
        IMetaFactory metaFactory = ve.getMetaFactory();
        MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("EAM_Wo_Temporary");
        Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
        tgtDocument.setNew();
        DataTable tgtDt1 = tgtDocument.get("EAM_Wo_Temporary");
        // Holds the chosen equipment's values by position: 0 OID, 1 AssetCardNO, 2 AssetsName, 3
        // PositionID, 4 ProductPositionID.
        ArrayList<Object> equipInfo = new ArrayList<>();
        //获取选中设备信息
        DataTable equipDetail = document.get("EAM_GetMCConfig_Equip");
        equipDetail.beforeFirst();
        while (equipDetail.next()) {
            // If no row matches equipOID, equipInfo stays empty and the title loop throws
            // IndexOutOfBoundsException once a selected component is met.
            if (equipDetail.getLong("OID").equals(equipOID)) {
                equipInfo.add(equipDetail.getLong("OID"));
                equipInfo.add(equipDetail.getString("AssetCardNO"));
                equipInfo.add(equipDetail.getString("AssetsName"));
                equipInfo.add(equipDetail.getLong("PositionID"));
                equipInfo.add(equipDetail.getLong("ProductPositionID"));
                break;
            }
        }
        //拼接工单标题
        DataTable detail = document.get("EAM_GetImportantCompDetail");
        StringBuilder workOrderTitle = new StringBuilder();
        int i = 0;
        detail.beforeFirst();
        while (detail.next()) {
            // Each selected row adds a segment; for name PumpA, card C01 and components X1 and X2
            // the text is PumpAC01下的的部件编码:X1,PumpAC01下的的部件编码:X2, and the next step drops the
            // trailing comma.
            if (detail.getInt("select3") == 1) {
                workOrderTitle.append(equipInfo.get(2)).append(equipInfo.get(1)).append("下的的部件编码:").append(detail.getString("ComponentCode")).append(",");
            }
        }
        // With no selected components the builder is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException, so no order is saved.
        workOrderTitle.deleteCharAt(workOrderTitle.length() - 1);
        initHistoryOrder(context, tgtDt1, equipDetail, workOrderTitle, configOID, equipOID);
        // The header is saved and committed in its own context before the history loop, which
        // reads OID and No from tgtDt1 afterwards.
        DefaultContext tgtContext = new DefaultContext(context);
        SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
        saveData.save(tgtContext);
        tgtContext.commit();
        //回写工单历史表

        detail.beforeFirst();
        // Each history document is saved and committed separately, so a failure partway leaves the
        // header and earlier history rows committed.
        while (detail.next()) {
            if (detail.getInt("select3") == 1) {
                MidVE veHis = context.getVE();
                IMetaFactory metaFactoryHis = veHis.getMetaFactory();
                MetaDataObject tgtMetaDataObjectHis = metaFactoryHis.getDataObject("EAM_Mechanism_Init");
                Document tgtDocumentHis = DocumentUtil.newDocument(tgtMetaDataObjectHis);
                tgtDocumentHis.setNew();
                DataTable tgtDt2His = tgtDocumentHis.get("EAM_Mechanism_Init_History");
                tgtDt2His.setString("ComponentCode", detail.getString("ComponentCode"));
                tgtDt2His.setString("ComponentPart", detail.getString("ComponentPart"));
                tgtDt2His.setString("ComponentSub", detail.getString("ComponentSub"));
                tgtDt2His.setDateTime("ReplacementDate", detail.getDateTime("ReplacementDate"));
                tgtDt2His.setInt("CalendarInterval", detail.getInt("CalendarInterval"));
                tgtDt2His.setInt("MeterInterval", detail.getInt("MeterInterval"));
                tgtDt2His.setInt("YieldInterval", detail.getInt("YieldInterval"));
                tgtDt2His.setLong("CalendarAlertStatusID", detail.getLong("CalendarAlertStatusID"));
                tgtDt2His.setLong("MeterAlertStatusID", detail.getLong("MeterAlertStatusID"));
                tgtDt2His.setLong("YieldAlertStatusID", detail.getLong("YieldAlertStatusID"));
                tgtDt2His.setString("Brand", detail.getString("Brand"));
                tgtDt2His.setString("Model", detail.getString("Model"));
                tgtDt2His.setString("Number", detail.getString("Number"));
                tgtDt2His.setString("Remark", detail.getString("Remark"));
                tgtDt2His.setLong("EquipDtlID", detail.getLong("EquipDtlID"));
                // SrcOID keeps the component detail row's OID; ConstructionOrderID and
                // ConstructionOrderNo link the record to the header saved above.
                tgtDt2His.setLong("SrcOID", detail.getLong("OID"));
                tgtDt1.first();
                tgtDt2His.setLong("ConstructionOrderID", tgtDt1.getLong("OID"));
                tgtDt2His.setString("ConstructionOrderNo", tgtDt1.getString("No"));
                tgtDt2His.setInt("MaintainMode", tgtDt1.getInt("MaintainMode"));
                DefaultContext tgtContext1 = new DefaultContext(context);
                SaveData saveData1 = new SaveData(tgtMetaDataObjectHis, null, tgtDocumentHis);
                saveData1.save(tgtContext1);
                tgtContext1.commit();
            }
        }
    }

    //初始化工单
    private static void initHistoryOrder(DefaultContext context, DataTable tgtDt1, DataTable equipDetail, StringBuilder workOrderTitle, Long configOID, Long equipOID) throws Throwable {
        // Moves the equipDetail cursor onto the equipOID row so the getters below read it; with no
        // match the cursor ends past the last row.
        equipDetail.beforeFirst();
        while (equipDetail.next()) {
            if (equipDetail.getLong("OID").equals(equipOID)) {
                break;
            }
        }

        //表头工单日期
        Date d = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String s = dateFormat.format(d);
        tgtDt1.setDateTime("BillDate", d);
        //工单状态
        tgtDt1.setLong("WorkOrderStatusID", getOIDByCode(context, "EAM_WorkOrderStatus_H", "INITIAL"));
        //工单类型
        tgtDt1.setLong("SrcWorkOrderTypeID", getOIDByCode(context, "EAM_WorkOrderType_H", "30"));
        //工单标题
        tgtDt1.setString("WorkOrderTitle", workOrderTitle.toString());
        //设备信息
        tgtDt1.setLong("EquipmentID", equipDetail.getLong("OID"));
        tgtDt1.setString("AssetCardNO", equipDetail.getString("AssetCardNO"));
        tgtDt1.setString("AssetCardName", equipDetail.getString("AssetsName"));
        tgtDt1.setLong("PositionID", equipDetail.getLong("PositionID"));
        tgtDt1.setLong("ProductPositionID", equipDetail.getLong("ProductPositionID"));

        //工单来源
        tgtDt1.setString("SrcType", "MECHANISM");
        tgtDt1.setString("SrcInitType", "");
        // configOID is stored as the order's source detail OID alongside the MECHANISM source
        // type.
        tgtDt1.setLong("SrcDtlOID", configOID);
        //锁定状态
        tgtDt1.setLong("MaintainStatusID", getOIDByCode(context, "EAM_MaintainStatus_H", "00_INITIAL"));
        //设备资产卡片id
        tgtDt1.setLong("AssetCardOID", equipDetail.getLong("AssetCardOID"));
        //维护方式
        tgtDt1.setInt("MaintainMode", equipDetail.getInt("MaintainMode"));

    }

    public static void deleteHis(DefaultContext context, Object hisOID) throws Throwable {
        // Deletes the temporary order row directly by OID without a commit in this method.
        String sql = "delete from EAM_Wo_Temporary where OID = ?";
        context.getDBManager().execPrepareUpdate(sql, hisOID);
    }

    /**
     * 查询重要部件中某个设备的最大预警状态
     */
    public static Long maxEquipAlertOID(DefaultContext context, Object EquipOID) throws Throwable {
        // Reads every important-part row of the equipment and keeps the largest of its three alert
        // status OIDs, starting from the NORMAL OID.
        String sql = "select * from EAM_ImportantParts where EquipDtlID = ?";
        DataTable equipInfo = context.getDBManager().execPrepareQuery(sql, EquipOID);
        Long maxAlertOID = getOIDByCode(context, "EAM_AlertStatus_H", "NORMAL");
        equipInfo.beforeFirst();
        while (equipInfo.next()) {
            Long calendarAlertStatusID = equipInfo.getLong("CalendarAlertStatusID");
            Long meterAlertStatusID = equipInfo.getLong("MeterAlertStatusID");
            Long yieldAlertStatusID = equipInfo.getLong("YieldAlertStatusID");
            // Comparison is by numeric OID value; for NORMAL 10 and a row with 12, 11 and 15 the
            // result is 15. A null status ID throws NullPointerException when unboxed.
            long max = Math.max(calendarAlertStatusID, meterAlertStatusID);
            maxAlertOID = Math.max(maxAlertOID, Math.max(max, yieldAlertStatusID));
        }
        return maxAlertOID;
    }

    public static Long getOIDByCode(DefaultContext context, String DictName, String Code) throws Throwable {
        // 按编码获取字典记录的OID
        String sql = "Select OID,Code from " + DictName + " where Code = ?";
        DataTable Dt = context.getDBManager().execPrepareQuery(sql, Code);
        Dt.first();
        return Dt.getLong("OID");
    }

    public static DataTable getAssetCardByOid(DefaultContext context, String para) throws Throwable {
        // para is a comma-separated list of asset card OIDs; an empty string returns the equipment
        // table untouched.
        DataTable dataTableEquip = context.getDocument().get("EAM_MCConfig_Equip");
        if (para.isEmpty()) {
            return dataTableEquip;
        }
        ArrayList<Object> oids = new ArrayList<>();
        StringBuilder holders = new StringBuilder();
        // Blank items are skipped, so 101, ,102 gives placeholders ?,? and parameters 101 and 102;
        // a non-numeric item throws NumberFormatException.
        for (String item : para.split(",")) {
            String value = item.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (holders.length() > 0) {
                holders.append(",");
            }
            holders.append("?");
            oids.add(Long.valueOf(value));
        }
        String sql = "select oid,No,Name,EquipNO,Model,FactoryNO,DepartmentID,PositionID,ProductPositionID from EAM_AssetCard_H where oid in (" + holders + ")";
        DataTable dt = context.getDBManager().execPrepareQuery(sql, oids.toArray());
        // Every equipment row is compared with every fetched card row, and a row whose
        // AssetCardOID matches gets the card's number, name, model, factory number, department and
        // positions.
        dataTableEquip.beforeFirst();
        while (dataTableEquip.next()) {
            dt.beforeFirst();
            while (dt.next()) {
                if (dataTableEquip.getLong("AssetCardOID").equals(dt.getLong("OID"))) {
                    dataTableEquip.setString("AssetCardNO", dt.getString("No"));
                    dataTableEquip.setString("AssetsName", dt.getString("Name"));
                    dataTableEquip.setString("Model", dt.getString("Model"));
                    dataTableEquip.setString("FactoryNO", dt.getString("FactoryNO"));
                    dataTableEquip.setLong("DepartmentID", dt.getLong("DepartmentID"));
                    dataTableEquip.setLong("PositionID", dt.getLong("PositionID"));
                    dataTableEquip.setLong("ProductPositionID", dt.getLong("ProductPositionID"));
                }
            }
        }
        return dataTableEquip;
    }
}
