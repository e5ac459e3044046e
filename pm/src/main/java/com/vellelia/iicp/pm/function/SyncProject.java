/*
 * Copies approved project ledgers from PM into EAM and CM, together with their budget rows and the
 * one-ledger documents they name. syncProject walks PM_ProjectLedgerView of the current document.
 * syncPro reloads each PM_ProjectLedger document and, when its stored Status is 2400, calls sync
 * for EAM only when AssetAbout is 1 or 2, and for CM in every such case. sync upserts the head and
 * budget rows into module_ProjectLedger tables, then hands each referenced one-ledger number to
 * SyncOneLedger.syncOne. Failures surface as a RuntimeException naming the project's ProjNo.
 */
package com.vellelia.iicp.pm.function;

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
 * 同步项目台账
 */
public class SyncProject implements IStaticMethodByNameExtServiceWrapper {
    /**
     * Suffixes joined to a module prefix, e.g. CM gives CM_ProjectLedger_H and
     * CM_ProjectLedger_Budget.
     */
    private static String HEAD_NAME = "_ProjectLedger_H";
    private static String BUDGET_NAME = "_ProjectLedger_Budget";

    /**
     * An onlySelected of 1 syncs only rows ticked in selectfield whose view Status is 2400. Any other value
     * sends every row, and syncPro still filters on the stored Status.
     */
    public static Boolean syncProject(DefaultContext context,Object onlySelected) throws Throwable {
        Document document = context.getDocument();
        DataTable data = document.get("PM_ProjectLedgerView");
        if(TypeConvertor.toInteger(onlySelected).intValue() == 1){
            // Rewinds the cursor first, so the loop covers every row even if the view table was
            // already read to its end.
            data.beforeFirst();
            while (data.next()){
                if(data.getInt("selectfield") == 1 && data.getInt("Status") == 2400 ){
                    syncPro(context,data);
                }
            }
        }else {
            data.beforeFirst();
            while (data.next()){
                syncPro(context,data);
            }
        }
        return true;
    }

    private static void syncPro(DefaultContext context, DataTable data) throws Throwable {
        Long oid = data.getLong("OID");
        DefaultContext newcontext = new DefaultContext(context);
        LoadData load = new LoadData("PM_ProjectLedger",oid);
        Document newdoc = load.load(newcontext,null);
        DataTable head = newdoc.get("PM_ProjectLedger_H");
        // Holds every budget row of the loaded document and is passed whole to each module's sync.
        DataTable detail = newdoc.get("PM_ProjectLedger_Budget");
        // The stored head Status decides, not the view's, which keeps the send-all mode limited to
        // Status 2400.
        if(head.getInt("Status") == 2400) {
            // AssetAbout 1 or 2 adds the EAM copy before CM; any other value, e.g. 0, syncs to CM
            // only. An EAM failure ends the call before CM runs.
            if (head.getInt("AssetAbout") == 1 || head.getInt("AssetAbout") == 2){
                sync(context,"EAM","EAM_ProjectLedger",oid,head,detail);
            }
            sync(context,"CM","CM_ProjectLedger",oid,head,detail);
        }
    }

    /**
     * Inserts or updates the project head and budget rows in module-prefixed tables. It then syncs
     * the head's one-ledger number and each budget row's one-ledger number through
     * SyncOneLedger.syncOne.
     */
    private static void sync(DefaultContext context,String module,String dataObjectKey,Long oid,DataTable head,DataTable detail ) {
        try{
            IDBManager dbManager = context.getDBManager();
            String headTable = module+HEAD_NAME;
            String detailTable = module+BUDGET_NAME;
            String existSql = "select * from "+headTable+" where OID=?";
            // oid is the PM ledger's OID, and setHead copies it into the target, so this lookup
            // finds rows written by an earlier sync.
            DataTable existing = dbManager.execPrepareQuery(existSql,oid);
            // An empty result or an OID of 0 counts as absent and takes the insert path.
            if(existing.size() == 0 || existing.getLong("OID").compareTo(0L) == 0){
                MidVE ve = context.getVE();
                IMetaFactory metaFactory = ve.getMetaFactory();
                MetaDataObject metaDataObject = metaFactory.getDataObject(dataObjectKey);
                Document document = DocumentUtil.newDocument(metaDataObject);
                document.setNew();
                DataTable newHead = document.get(headTable);
                setHead(newHead,head);
                DataTable newdetail = document.get(detailTable);
                // On insert, each PM budget row gets one appended target row, with its OID copied
                // across.
                detail.beforeFirst();
                while (detail.next()){
                    newdetail.append();
                    setDetail(newdetail,detail);
                }
                DefaultContext newcontext = new DefaultContext(context);
                SaveData save = new SaveData(metaDataObject,null,document);
                save.save(newcontext);
            }else {
                DefaultContext newcontext = new DefaultContext(context);
                LoadData loadData = new LoadData(dataObjectKey,head.getLong("OID"));
                Document document = loadData.load(newcontext, null);
                DataTable newHead = document.get(headTable);
                setHead(newHead,head);
                DataTable newdetail = document.get(detailTable);
                // On update, budget rows are matched only by OID. Each source row scans the target
                // rows and overwrites the first one with an equal OID. A source row with no match
                // is not added, and target rows with no source stay as they are. The cost is
                // source rows times target rows, e.g. 10 by 10 rows means up to 100 comparisons.
                detail.beforeFirst();
                while (detail.next()){
                    // Rewound for every source row because the inner loop leaves the cursor at the
                    // match or past the end.
                    newdetail.beforeFirst();
                    while (newdetail.next()){
                        if(detail.getLong("OID").compareTo(newdetail.getLong("OID")) == 0){
                            setDetail(newdetail,detail);
                            break;
                        }
                    }
                }
                SaveData saveData = new SaveData(dataObjectKey, null, document);
                saveData.save(newcontext);
            }

            //调用项目同步，同步对应的一号文
            if(head.getString("OneLedgerNO") != null && !"".equals(head.getString("OneLedgerNO"))){
                String dataSql = "select * from PM_OneLedger_H where No=?";
                // syncOne copies its head fields from this query result, so the target module
                // receives the PM_OneLedger_H row as it is stored.
                DataTable data = dbManager.execPrepareQuery(dataSql,head.getString("OneLedgerNO"));
                SyncOneLedger.syncOne(context,module,module+"_OneLedger",data);
            }
            // Each budget row's OneLedgerNO is synced as well. A number that also appears on the
            // head or on another row is synced once per appearance, e.g. two rows naming the same
            // ledger sync it twice.
            detail.beforeFirst();
            while (detail.next()){
                String dataSql = "select * from PM_OneLedger_H where No=?";
                DataTable data = dbManager.execPrepareQuery(dataSql,detail.getString("OneLedgerNO"));
                SyncOneLedger.syncOne(context,module,module+"_OneLedger",data);
            }
        }catch (Throwable e){
            // The message goes to stderr. The RuntimeException names only the project's ProjNo.
            System.err.println(e.getMessage());
            throw new RuntimeException("项目"+head.getString("ProjNo")+"同步失败");
        }

    }

    /**
     * Copies 36 fixed columns, ids and version numbers included, from the current row of head into
     * the current row of newHead. Other target columns keep their values.
     */
    private static void setHead(DataTable newHead, DataTable head){
        newHead.setLong("OID",head.getLong("OID"));
        newHead.setLong("SOID",head.getLong("SOID"));
        newHead.setLong("POID",head.getLong("POID"));
        newHead.setInt("VERID",head.getInt("VERID"));
        newHead.setInt("DVERID",head.getInt("DVERID"));
        newHead.setString("No",head.getString("No"));
        newHead.setString("ProjNo",head.getString("ProjNo"));
        newHead.setDateTime("BillDate",head.getDateTime("BillDate"));
        newHead.setInt("Status",head.getInt("Status"));
        newHead.setLong("ProjectTypeID",head.getLong("ProjectTypeID"));
        newHead.setString("OneLedgerNO",head.getString("OneLedgerNO"));
        newHead.setString("ApplicationNo",head.getString("ApplicationNo"));
        newHead.setString("Name",head.getString("Name"));
        newHead.setLong("DepartmentID",head.getLong("DepartmentID"));
        newHead.setLong("EmployeeID",head.getLong("EmployeeID"));
        newHead.setLong("CentralizedDepartmentID",head.getLong("CentralizedDepartmentID"));
        newHead.setLong("Preparer",head.getLong("Preparer"));
        newHead.setLong("SupplierID",head.getLong("SupplierID"));
        newHead.setLong("PositionID",head.getLong("PositionID"));
        newHead.setString("PreparerPhone",head.getString("PreparerPhone"));
        newHead.setString("WorkOrder",head.getString("WorkOrder"));
        newHead.setString("Necessity",head.getString("Necessity"));
        newHead.setString("Content",head.getString("Content"));
        newHead.setNumeric("Period",head.getNumeric("Period"));
        newHead.setNumeric("TotalAmount",head.getNumeric("TotalAmount"));
        newHead.setDateTime("BeginDate",head.getDateTime("BeginDate"));
        newHead.setDateTime("EndDate",head.getDateTime("EndDate"));
        newHead.setDateTime("LeadTime",head.getDateTime("LeadTime"));
        newHead.setInt("Building",head.getInt("Building"));
        newHead.setLong("Creator",head.getLong("Creator"));
        newHead.setLong("Modifier",head.getLong("Modifier"));
        newHead.setLong("ClusterID",head.getLong("ClusterID"));
        newHead.setLong("WorkflowTypeDtlID",head.getLong("WorkflowTypeDtlID"));
        newHead.setDateTime("CreateTime",head.getDateTime("CreateTime"));
        newHead.setDateTime("ModifyTime",head.getDateTime("ModifyTime"));
        newHead.setString("BillKey",head.getString("BillKey"));
    }

    /**
     * Copies eleven budget columns into the current target row. The copied OID is what the update
     * path matches rows on.
     */
    private static void setDetail(DataTable newdetail, DataTable detail){
        newdetail.setLong("OID",detail.getLong("OID"));
        newdetail.setLong("SOID",detail.getLong("SOID"));
        newdetail.setLong("POID",detail.getLong("POID"));
        newdetail.setInt("VERID",detail.getInt("VERID"));
        newdetail.setInt("DVERID",detail.getInt("DVERID"));
        newdetail.setInt("Sequence",detail.getInt("Sequence"));
        newdetail.setString("Annual",detail.getString("Annual"));
        newdetail.setString("OneLedgerNO",detail.getString("OneLedgerNO"));
        newdetail.setString("Target",detail.getString("Target"));
        newdetail.setNumeric("Amount",detail.getNumeric("Amount"));
        newdetail.setNumeric("ProjectAmount",detail.getNumeric("ProjectAmount"));
    }

}
