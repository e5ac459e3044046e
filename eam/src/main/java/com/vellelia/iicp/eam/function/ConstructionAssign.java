/*
 * Links construction-assign detail rows to their source plan records and undoes those links, and
 * also joins selected employee IDs into a string. workDecide scans the pushed detail rows of the
 * current document. For each row it loads the source history record and marks it with the ASSIGNED
 * work-order status and the assign header's OID, No and bill date. It then sets the related alert
 * statuses to RUNNING. deleteReturn runs the reverse for the selected pushed rows, setting the
 * status back to INITIAL, clearing the construction fields and restoring the alert statuses, then
 * deletes every selected row and saves the assign document. Status IDs are looked up by code in
 * the status tables each time they are needed.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Declares only static methods, each working on the document held by the DefaultContext it is
 * passed, and keeps no instance state.
 */
public class ConstructionAssign implements IStaticMethodByNameExtServiceWrapper{
    //施工下达下推生成后，点工作决策，原单据状态赋值为已下达
    public static void workDecide(DefaultContext context) throws Throwable{
        // Header OID, No and BillDate are read once and copied into every source record touched. A
        // row is processed only when IsPush is 1. SourceType picks at most one of four branches,
        // and SourceInitType must equal what TypeConvertor.toString(null) yields. A pushed row
        // whose SourceType matches no branch is passed over without changes.
        Document document = context.getDocument();
        DataTable CAHead = document.get("EAM_ConstructionAssign_H");//施工下达
        DataTable CADetail = document.get("EAM_ConstructionAssign_D");
        IDBManager dbManager = context.getDBManager();
        Long oid = CAHead.getLong("OID");//施工下达OID
        String no = CAHead.getString("No");//施工下达NO
        Date billDate = CAHead.getDateTime("BillDate");//施工下达billdate
        // The cursor is reset to the first row, and the shared next() at the end of the loop body
        // moves it on for every row, pushed or not.
        CADetail.first();
        while(CADetail.isValid()){
            if(CADetail.getInt("IsPush") == 1){
                String sourceType = CADetail.getString("SourceType");
                String sourceInitType= CADetail.getString("SourceInitType");
                Long srcOid = CADetail.getLong("SrcOID");
                // MAINTAIN branch: the history record is loaded by SrcOID, and its
                // EAM_ItemEquip_History table receives the ASSIGNED status and the construction
                // fields. deleteReturn later zeroes these same fields.
                if(sourceType.equals("MAINTAIN")&&TypeConvertor.toString(null).equals(sourceInitType)){//检修维保计划
                    // Each loaded document gets its own child context, and each is saved with the
                    // context it was loaded in.
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_KeepItem_History",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable IEHistory = srcDoc.get("EAM_ItemEquip_History");//检修维保计划历史档
                    // getLong(0) reads the first column of the lookup result, so a status row with
                    // code ASSIGNED must exist.
                    IEHistory.setLong("WorkOrderStatusID", dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='ASSIGNED'").getLong(0));
                    IEHistory.setLong("ConstructionOID", oid);//修改检修维保计划历史档状态
                    IEHistory.setString("ConstructionNO", no);
                    IEHistory.setDateTime("ConstructionBillDate", billDate);
                    IEHistory.setLong("ConstructionDtlOID", CADetail.getLong("OID"));
                    Long srcOIDD = CADetail.getLong("SrcOIDD");//获取来源明细OID
                    Long srcDtlOID = CADetail.getLong("SourceDetailID");
                    DefaultContext defaultContext = new DefaultContext(context);
                    // The plan document is loaded by SrcOIDD, and the detail row to change is
                    // found by matching each EAM_ItemEquip_D OID against SourceDetailID.
                    LoadData IELoad = new LoadData("EAM_ItemEquip",srcOIDD);
                    Document IEDoc = IELoad.load(defaultContext,null);
                    DataTable IEDetail = IEDoc.get("EAM_ItemEquip_D");//检修维保计划
                    IEDetail.first();
                    while(IEDetail.isValid()){
                        // compareTo(...)==0 compares the Long values numerically, whereas == on
                        // two Long objects would compare references.
                        if(IEDetail.getLong("OID").compareTo(srcDtlOID)==0){
                            // 修改原警报状态 为运行
                            String alertSql = "select oid from EAM_AlertStatus_H where code='RUNNING'";
                            // One RUNNING ID is written to all three alert columns: calendar,
                            // meter and yield.
                            Long alertOid = dbManager.execPrepareQuery(alertSql).getLong(0);//3个状态均为运行
                            IEDetail.setLong("CalendarAlertStatusID",alertOid);
                            IEDetail.setLong("MeterAlertStatusID",alertOid);
                            IEDetail.setLong("YieldAlertStatusID",alertOid);
                            // The plan document is saved only when a matching row is found, and
                            // break stops at the first match. With no match, only the history
                            // record is saved.
                            SaveData save = new SaveData("EAM_ItemEquip",null,IEDoc);
                            save.save(defaultContext);
                            break;
                        }
                        IEDetail.next();
                    }
                    SaveData save = new SaveData("EAM_KeepItem_History",null,srcDoc);
                    save.save(newContext);
                }else if(sourceType.equals("OVERHAUL")&&TypeConvertor.toString(null).equals(TypeConvertor.toString(sourceInitType))){//巡检维保计划
                    DefaultContext newContext = new DefaultContext(context);
                    // OVERHAUL branch: the history comes from EAM_PatrolItemHistory, the plan from
                    // EAM_MaintainItem, and the row to change is matched on EquipDtlOID inside
                    // EAM_AssociateDevices, which has a single AlertStatusID column.
                    LoadData load = new LoadData("EAM_PatrolItemHistory",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable MIHistory = srcDoc.get("EAM_PatrolItemHistory_H");//巡检维保计划
                    MIHistory.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='ASSIGNED'").getLong(0));
                    MIHistory.setLong("ConstructionOID", oid);//修改巡检维保计划历史档状态
                    MIHistory.setString("ConstructionNO", no);
                    MIHistory.setDateTime("ConstructionBillDate", billDate);
                    MIHistory.setLong("ConstructionDtlOID", CADetail.getLong("OID"));
                    Long srcOIDD = CADetail.getLong("SrcOIDD");//获取来源明细OID
                    Long equipDtlOID = CADetail.getLong("EquipDtlOID");
                    DefaultContext defaultContext = new DefaultContext(context);
                    LoadData MILoad = new LoadData("EAM_MaintainItem",srcOIDD);
                    Document MIDoc = MILoad.load(defaultContext,null);
                    DataTable MIDetail = MIDoc.get("EAM_AssociateDevices");//巡检维保计划
                    MIDetail.first();
                    while(MIDetail.isValid()){
                        if(MIDetail.getLong("OID").compareTo(equipDtlOID)==0){
                                // 修改原警报状态 为运行
                                String alertSql = "select oid from EAM_AlertStatus_H where code='RUNNING'";
                                Long alertOid = dbManager.execPrepareQuery(alertSql).getLong(0);
                                MIDetail.setLong("AlertStatusID",alertOid);
                                SaveData save = new SaveData("EAM_MaintainItem",null,MIDoc);
                                save.save(defaultContext);
                                break;
                        }
                        MIDetail.next();
                    }
                    SaveData save = new SaveData("EAM_PatrolItemHistory",null,srcDoc);
                    save.save(newContext);
                }
                else if(sourceType.equals("REMAIN")&&TypeConvertor.toString(null).equals(sourceInitType)){//遗留问题
                    // REMAIN branch: only the history record is updated, with no plan or alert
                    // changes, and its fields use the ConstructionAssign prefix instead of
                    // Construction.
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_Remain_History",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable RHistory = srcDoc.get("EAM_Remain_H");//遗留问题
                    RHistory.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='ASSIGNED'").getLong(0));
                    RHistory.setLong("ConstructionAssignOID", oid);//修改遗留问题历史档状态
                    RHistory.setString("ConstructionAssignNO", no);
                    RHistory.setDateTime("ConstructionAssignDate", billDate);
                    RHistory.setLong("ConstructionAssignDtlOID", CADetail.getLong("OID"));
                    SaveData save = new SaveData("EAM_Remain_History",null,srcDoc);
                    save.save(newContext);
                } else if(sourceType.equals("MECHANISM")&&TypeConvertor.toString(null).equals(sourceInitType)){//中修大修
                    // MECHANISM branch: the temporary work order is loaded by SrcOID, and its part
                    // alert statuses are changed through direct SQL, not through a loaded
                    // document.
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_Wo_Temporary",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable woTemporary = srcDoc.get("EAM_Wo_Temporary");//中期大修
                    woTemporary.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='ASSIGNED'").getLong(0));
                    woTemporary.setLong("ConstructionOID", oid);//更新施工下达ID
                    woTemporary.setString("ConstructionNO", no);//更新施工下达No
                    // ConstructionBillDate is stored as a long in this table. BillDate is
                    // formatted as yyyyMMdd into an eight-digit string and converted to a number,
                    // so later dates give larger values.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyyMMdd");
                    String time = simpleDateFormat.format(billDate);
                    woTemporary.setLong("ConstructionBillDate",TypeConvertor.toLong(time));
                    woTemporary.setLong("ConstructionDtlOID", CADetail.getLong("OID"));//明细ID
                    // The rows of EAM_Mechanism_Init_History whose ConstructionOrderID equals this
                    // work order's OID list the important parts. Each part's OID comes from their
                    // SrcOID.
                    String initSql = "select * from EAM_Mechanism_Init_History where ConstructionOrderID=?";
                    DataTable init = dbManager.execPrepareQuery(initSql, woTemporary.getLong("OID"));
                    init.first();
                    while (init.isValid()){
                        Long partOid = init.getLong("SrcOID");
                        // 更新EAM_ImportantParts详情
                        String sql = "update EAM_ImportantParts set CalendarAlertStatusID=?,MeterAlertStatusID=?,YieldAlertStatusID=? where oid=?";
                        // 修改原警报状态 为运行
                        String alertSql = "select oid from EAM_AlertStatus_H where code='RUNNING'";
                        // The RUNNING lookup runs once per part and returns the same ID each time.
                        // All three alert columns of the part receive it.
                        Long alertOid = dbManager.execPrepareQuery(alertSql).getLong(0);//3个状态均为运行
                        dbManager.execPrepareUpdate(sql,alertOid,alertOid,alertOid,partOid);
                        init.next();
                    }
                    // The work order document is saved only after all of its parts have been
                    // updated.
                    SaveData save = new SaveData("EAM_Wo_Temporary",null,srcDoc);
                    save.save(newContext);
                }
            }
            CADetail.next();
        }
    }

    //查询选中人员ID，逗号分隔
    public static String selPeople(DefaultContext context){
        // Collects the EmployeeID of rows whose selectfield is 1, in row order and without
        // repeats, joined by commas. The result is an empty string when no row is selected.
        Document document = context.getDocument();
        DataTable employees = document.get("EAM_SelectEmployeeView");
        StringBuffer ids = new StringBuffer("");
        int index;
        employees.first();
        while(employees.isValid()){
            if(employees.getInt("selectfield") == 1){
                // 按完整ID匹配去重，避免部分ID被误判为已存在
                index = ("," + ids).indexOf("," + TypeConvertor.toString(employees.getLong("EmployeeID")) + ",");
                if(index >= 0 ) {
                    // next() must be called here because continue skips the shared next() at the
                    // end of the loop body.
                    employees.next();
                    continue;
                }
                else{
                    ids.append(employees.getLong("EmployeeID"));
                    ids.append(",");
                }
            }
            employees.next();
        }
        // Each append leaves a trailing comma, so dropping the last character turns "12,3," into
        // "12,3". The length check keeps an empty buffer from being cut.
        if(ids.length() > 0){
            ids.delete(ids.length()-1,ids.length());
        }
        return ids.toString();
    }

    //删除选中的施工下达明细，已下推的明细恢复来源单据的状态和施工下达信息
    public static DataTable deleteReturn(DefaultContext context) throws Throwable {
        // Only rows with selectfield 1 are acted on. Those that also have IsPush 1 first get their
        // source record reverted, using the same SourceType and SourceInitType matching as
        // workDecide. Then every selected row is deleted whether pushed or not, the assign
        // document is saved with the caller's context, and the detail table is returned.
        Document document = context.getDocument();
        DataTable detail = document.get("EAM_ConstructionAssign_D");
        IDBManager dbManager = context.getDBManager();
        detail.first();
        while (detail.isValid()){
            if(detail.getInt("selectfield")==1&&detail.getInt("IsPush")==1){
                String sourceType = detail.getString("SourceType");
                String sourceInitType= detail.getString("SourceInitType");
                Long srcOid = detail.getLong("SrcOID");
                // MECHANISM is undone by resetting the work order to INITIAL and setting
                // ConstructionBillDate to TypeConvertor.toLong(0), since this table keeps that
                // date as a number.
                if(sourceType.equals("MECHANISM")&&TypeConvertor.toString(null).equals(sourceInitType)){//中修大修计划
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_Wo_Temporary",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable woTemporary = srcDoc.get("EAM_Wo_Temporary");//中期大修
                    woTemporary.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='INITIAL'").getLong(0));
                    woTemporary.setLong("ConstructionOID", 0L);//清空施工下达ID
                    woTemporary.setString("ConstructionNO", "");//清空施工下达No
                    woTemporary.setLong("ConstructionBillDate",TypeConvertor.toLong(0));
                    woTemporary.setLong("ConstructionDtlOID", 0L);
                    String initSql = "select * from EAM_Mechanism_Init_History where ConstructionOrderID=?";
                    // The restored part statuses are read from the alert columns of the init
                    // history rows themselves. Those columns are never written in workDecide.
                    DataTable init = dbManager.execPrepareQuery(initSql, woTemporary.getLong("OID"));
                    init.first();
                    while (init.isValid()){
                        Long partOid = init.getLong("SrcOID");
                        // 更新EAM_ImportantParts
                        String sql = "update EAM_ImportantParts set CalendarAlertStatusID=?,MeterAlertStatusID=?,YieldAlertStatusID=? where oid=?";
                        dbManager.execPrepareUpdate(sql,init.getLong("CalendarAlertStatusID"),init.getLong("MeterAlertStatusID"),init.getLong("YieldAlertStatusID"),partOid);
                        init.next();
                    }
                    SaveData save = new SaveData("EAM_Wo_Temporary",null,srcDoc);
                    save.save(newContext);
                } else if(sourceType.equals("REMAIN")&&TypeConvertor.toString(null).equals(sourceInitType)){//遗留问题计划
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_Remain_History",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable RHistory = srcDoc.get("EAM_Remain_H");//遗留问题
                    // The REMAIN history is reset to INITIAL, with its date field set to
                    // TypeConvertor.toDate(null) and its IDs set to 0.
                    RHistory.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='INITIAL'").getLong(0));
                    RHistory.setLong("ConstructionAssignOID", 0L);//修改遗留问题历史档状态
                    RHistory.setString("ConstructionAssignNO", "");
                    RHistory.setDateTime("ConstructionAssignDate", TypeConvertor.toDate(null));
                    RHistory.setLong("ConstructionAssignDtlOID", 0L);
                    SaveData save = new SaveData("EAM_Remain_History",null,srcDoc);
                    save.save(newContext);
                }
                else if(sourceType.equals("OVERHAUL")&&TypeConvertor.toString(null).equals(TypeConvertor.toString(sourceInitType))){//巡检维保计划
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_PatrolItemHistory",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable MIHistory = srcDoc.get("EAM_PatrolItemHistory_H");//巡检维保计划
                    MIHistory.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='INITIAL'").getLong(0));
                    MIHistory.setLong("ConstructionOID", 0L);//修改巡检维保计划历史档状态
                    MIHistory.setString("ConstructionNO", "");
                    MIHistory.setDateTime("ConstructionBillDate", TypeConvertor.toDate(null));
                    MIHistory.setLong("ConstructionDtlOID", 0L);
                    Long srcOIDD = detail.getLong("SrcOIDD");//获取来源明细OID
                    Long equipDtlOID = detail.getLong("EquipDtlOID");
                    DefaultContext defaultContext = new DefaultContext(context);
                    LoadData MILoad = new LoadData("EAM_MaintainItem",srcOIDD);
                    Document MIDoc = MILoad.load(defaultContext,null);
                    DataTable MIDetail = MIDoc.get("EAM_AssociateDevices");//巡检维保计划
                    MIDetail.first();
                    while(MIDetail.isValid()){
                        if(MIDetail.getLong("OID").compareTo(equipDtlOID)==0){
                            // 恢复历史档中的警报状态
                            MIDetail.setLong("AlertStatusID",MIHistory.getLong("AlertStatusID"));
                            SaveData save = new SaveData("EAM_MaintainItem",null,MIDoc);
                            save.save(defaultContext);
                            break;
                        }
                        MIDetail.next();
                    }
                    SaveData save = new SaveData("EAM_PatrolItemHistory",null,srcDoc);
                    save.save(newContext);
                } else if(sourceType.equals("MAINTAIN")&&TypeConvertor.toString(null).equals(sourceInitType)){//检修维保计划
                    DefaultContext newContext = new DefaultContext(context);
                    LoadData load = new LoadData("EAM_KeepItem_History",srcOid);
                    Document srcDoc = load.load(newContext,null);
                    DataTable IEHistory = srcDoc.get("EAM_ItemEquip_History");//检修维保计划
                    IEHistory.setLong("WorkOrderStatusID",dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='INITIAL'").getLong(0));
                    IEHistory.setLong("ConstructionOID", 0L);//修改检修维保计划历史档状态
                    IEHistory.setString("ConstructionNO", "");
                    IEHistory.setDateTime("ConstructionBillDate", TypeConvertor.toDate(null));
                    IEHistory.setLong("ConstructionDtlOID", 0L);
                    Long srcOIDD = detail.getLong("SrcOIDD");//获取来源明细OID
                    Long srcDtlOID = detail.getLong("SourceDetailID");
                    DefaultContext defaultContext = new DefaultContext(context);
                    LoadData IELoad = new LoadData("EAM_ItemEquip",srcOIDD);
                    Document IEDoc = IELoad.load(defaultContext,null);
                    DataTable IEDetail = IEDoc.get("EAM_ItemEquip_D");//检修维保计划
                    IEDetail.first();
                    while(IEDetail.isValid()){
                        if(IEDetail.getLong("OID").compareTo(srcDtlOID)==0){
                            // 恢复历史档中的警报状态
                            IEDetail.setLong("CalendarAlertStatusID",IEHistory.getLong("CalendarAlertStatusID"));
                            IEDetail.setLong("MeterAlertStatusID",IEHistory.getLong("MeterAlertStatusID"));
                            IEDetail.setLong("YieldAlertStatusID",IEHistory.getLong("YieldAlertStatusID"));
                            SaveData save = new SaveData("EAM_ItemEquip",null,IEDoc);
                            save.save(defaultContext);
                            break;
                        }
                        IEDetail.next();
                    }
                    SaveData save = new SaveData("EAM_KeepItem_History",null,srcDoc);
                    save.save(newContext);
                }
            }
            // For a selected row the loop calls delete() instead of next(), so moving forward
            // relies on delete() taking the cursor off the removed row.
            if(detail.getInt("selectfield")==1){
                detail.delete();
            }else
            detail.next();
        }
        // This save writes the row deletions. The source documents were each saved in their own
        // child contexts before this point.
        SaveData save = new SaveData("EAM_ConstructionAssign",null,document);
        save.save(context);
        return  detail;
    }
}
