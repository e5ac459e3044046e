/*
 * Copies approved one-ledger heads from PM into the EAM and CM modules. syncOneLedger walks the
 * rows of PM_OneLedgerView in the current document. For each row, sync reloads the PM_OneLedger
 * document and, when its stored Status is 2400, calls syncOne for EAM and then CM. syncOne writes
 * the head fields into module_OneLedger_H, through either a new document or a loaded one, and
 * saves it. It wraps any failure in a RuntimeException that names the ledger number.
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
 * 同步一号文
 */
public class SyncOneLedger implements IStaticMethodByNameExtServiceWrapper {
    /**
     * Suffix joined to a module prefix, e.g. EAM gives table EAM_OneLedger_H.
     */
    private static String HEAD_NAME = "_OneLedger_H";

    /**
     * An onlySelected of 1 syncs only rows ticked in selectfield whose view Status is 2400. Any other value
     * sends every row, and sync still filters on the stored Status.
     */
    public static boolean syncOneLedger(DefaultContext context,Object onlySelected) throws Throwable {
        Document document = context.getDocument();
        DataTable data = document.get("PM_OneLedgerView");
        if(TypeConvertor.toInteger(onlySelected).intValue() == 1){
            // Rewinds the cursor so the first next lands on the first row even if the view table
            // was read before.
            data.beforeFirst();
            while (data.next()){
                if(data.getInt("selectfield") == 1 && data.getInt("Status") == 2400 ){
                    sync(context,data);
                }
            }
        }else {
            data.beforeFirst();
            while (data.next()){
                sync(context,data);
            }
        }
        return true;
    }
    private static void sync(DefaultContext context, DataTable data) throws Throwable {
        Long oid = data.getLong("OID");
        DefaultContext newcontext = new DefaultContext(context);
        LoadData load = new LoadData("PM_OneLedger",oid);
        Document newdoc = load.load(newcontext,null);
        DataTable head = newdoc.get("PM_OneLedger_H");
        // The freshly loaded head's Status decides, not the view row's, so the send-all mode still
        // copies only ledgers stored with Status 2400.
        if(head.getInt("Status") == 2400) {
            // EAM is synced before CM; an exception from the EAM copy ends the whole call, so CM
            // and later rows are not reached.
            syncOne(context,"EAM","EAM_OneLedger",head);
            syncOne(context,"CM","CM_OneLedger",head);
        }
    }

    /**
     * SyncProject also calls this method. It copies the current row of head into module +
     * "_OneLedger_H". When no row with that OID exists it builds and saves a new document.
     * Otherwise it loads the existing document and updates it.
     */
    public static void syncOne(DefaultContext context,String module,String dataObjectKey,DataTable head){
        try{
            IDBManager dbManager = context.getDBManager();
            String headTable = module +HEAD_NAME;
            String existSql = "select * from "+headTable+" where oid=?";
            DataTable existing = dbManager.execPrepareQuery(existSql,head.getLong("OID"));
            // An empty result or a row whose OID reads 0 counts as absent and takes the insert
            // path. E.g. OID 1001 missing from EAM_OneLedger_H leads to a new EAM_OneLedger
            // document.
            if(existing.size() == 0 || existing.getLong("OID").compareTo(0L) == 0){
                MidVE ve = context.getVE();
                IMetaFactory metaFactory = ve.getMetaFactory();
                MetaDataObject metaDataObject = metaFactory.getDataObject(dataObjectKey);
                Document document = DocumentUtil.newDocument(metaDataObject);
                document.setNew();
                DataTable newHead = document.get(headTable);

                // setHead copies OID too, so the target row shares the PM ledger's OID, which is
                // what the existence query above finds on the next sync.
                setHead(newHead,head);
                DefaultContext newcontext = new DefaultContext(context);
                newcontext.setFormKey(dataObjectKey);
                SaveData save = new SaveData(metaDataObject,null,document);
                save.save(newcontext);

            }else {
                DefaultContext newcontext = new DefaultContext(context);
                LoadData loadData = new LoadData(dataObjectKey,head.getLong("OID"));
                Document document = loadData.load(newcontext, null);
                DataTable newHead = document.get(headTable);

                setHead(newHead,head);
                newcontext.setFormKey(dataObjectKey);
                SaveData saveData = new SaveData(dataObjectKey, null, document);
                saveData.save(newcontext);
            }
        }catch (Throwable e){
            // The message goes to stderr. The thrown RuntimeException carries only the ledger No
            // read from head.
            System.err.println(e.getMessage());
            throw new RuntimeException("一号文"+head.getString("No")+"同步失败");
        }
    }

    /**
     * Copies fifteen fixed columns, ids and version numbers included, from the current row of head
     * into the current row of newHead. Other target columns keep their values, and newHead is
     * returned.
     */
    private static DataTable setHead(DataTable newHead,DataTable head){
        newHead.setLong("OID",head.getLong("OID"));
        newHead.setLong("SOID",head.getLong("SOID"));
        newHead.setLong("POID",head.getLong("POID"));
        newHead.setInt("VERID",head.getInt("VERID"));
        newHead.setInt("DVERID",head.getInt("DVERID"));
        newHead.setString("No",head.getString("No"));
        newHead.setString("Description",head.getString("Description"));
        newHead.setInt("Status",head.getInt("Status"));
        newHead.setInt("Annual",head.getInt("Annual"));
        newHead.setLong("ProjectTypeID",head.getLong("ProjectTypeID"));
        newHead.setNumeric("Amount",head.getNumeric("Amount"));
        newHead.setLong("Creator",head.getLong("Creator"));
        newHead.setLong("Modifier",head.getLong("Modifier"));
        newHead.setDateTime("BillDate",head.getDateTime("BillDate"));
        newHead.setDateTime("ModifyTime",head.getDateTime("ModifyTime"));
        return newHead;
    }
}
