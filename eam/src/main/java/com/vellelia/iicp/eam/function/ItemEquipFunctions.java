/*
 * Holds static helpers for the equipment forms, each working on the caller's document or database
 * through DefaultContext. queryParas fills a meter-reading view for one asset card.
 * queryImportantComponentsDtl merges the important parts already saved for a configuration with
 * the configuration's equipment and component pairs. saveImportantComponentsDtl writes the
 * selected rows of the document table EAM_ImportantComponentsDetail back, updating parts that
 * carry a PinOID and inserting the rest. The query and the save must build PinOID the same way, or
 * saved parts show up again as unsaved. GetSelDtlFldValue joins one column of a table into a
 * single string.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class ItemEquipFunctions implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 主界面下半部分读数记录查询
     */
    public static DataTable queryParas(DefaultContext context, Object equipID) throws Throwable {
        // For each meter defined on the asset card, its register rows are appended to
        // EAM_SelectMeterView. Rows already in that table are kept.
        IDBManager dbManager = context.getDBManager();
        // Fetches every meter defined on the asset card; equipID arrives as an Object and is
        // converted to a Long first.
        String sql1 = "select OID from EAM_MeterDefine_H where AssetCardOID=?";
        DataTable meterOIDs = dbManager.execPrepareQuery(sql1, TypeConvertor.toLong(equipID));
        // Per meter, the join adds the meter's Code and Name. Meters whose ExpiringDate has passed
        // give no rows. The order is Code, then newest ReadingTime first, and limit 0,5 keeps at
        // most five readings, so a meter with eight readings adds its latest five.
        String sql2 = "select a.OID,a.SOID,MeterID,Code,Name,ReadingTime,LastReadingTime,CurrentReading,PreviousQty,CumulativeReading,SrcType from EAM_MeterRegister_H a "
                + "left join EAM_MeterDefine_H b on a.MeterID=b.OID where MeterID = ? and (ExpiringDate>NOW() or ExpiringDate is null) order by Code,ReadingTime desc limit 0,5";
        Document document = context.getDocument();
        DataTable rst = document.get("EAM_SelectMeterView");
        // With no meters defined, the loop never runs and rst is returned unchanged.
        meterOIDs.first();
        while (meterOIDs.isValid()) {
            Long oid = meterOIDs.getLong("OID");
            DataTable dt = dbManager.execPrepareQuery(sql2, oid);
            dt.first();
            while (dt.isValid()) {
                // append adds a row and moves the cursor onto it, so the setters below fill that
                // new row.
                rst.append();
                rst.setLong("OID", dt.getLong("OID"));
                rst.setLong("SOID", dt.getLong("SOID"));
                // OID and MeterRegisterOID both hold the register row's OID.
                rst.setLong("MeterRegisterOID", dt.getLong("OID"));
                rst.setLong("MeterID", dt.getLong("MeterID"));
                rst.setString("MeterCode", dt.getString("Code"));
                rst.setString("MeterName", dt.getString("Name"));
                rst.setDateTime("ReadingTime", dt.getDateTime("ReadingTime"));
                rst.setDateTime("LastReadingTime", dt.getDateTime("LastReadingTime"));
                rst.setString("CurrentReading", dt.getString("CurrentReading"));
                rst.setNumeric("PreviousQty",dt.getNumeric("PreviousQty"));
                rst.setNumeric("CumulativeReading",dt.getNumeric("CumulativeReading"));
                rst.setInt("SrcType",dt.getInt("SrcType"));
                // Advances the reading cursor; the inner loop ends once isValid turns false past
                // the last row.
                dt.next();
            }
            meterOIDs.next();
        }
        return rst;
    }

    //根据设备部件的keyid获得所有设备部件下的重要部件明细
    public static DataTable queryImportantComponentsDtl(DefaultContext context,Long MainCompOID) throws Throwable{
        Document document = context.getDocument();
        DataTable dataTable = document.get("EAM_ImportantComponentsDetail");

        String sql = "select a.AssetCardOID,a.EquipDtlID,a.EquipDtlSOID,a.ComponentCode,a.ComponentPart,a.ComponentSub,a.CompDtlID,a.CompDtlSOID,a.PinOID,a.ReplacementDate,a.Brand,a.Model,a.Number," +
                "a.Remark,a.ReadingTime,a.CurrentReading,a.PreviousYield,a.PreviousQty,a.MeterRegisterOID,a.MeterID,b.no as AssetCardNO,b.name as AssetsName\n" +
                "from EAM_ImportantParts a\n" +
                "left join EAM_AssetCard_H b on a.AssetCardOID = b.oid\n" +
                "where a.EquipDtlSOID=? and a.CompDtlSOID=? order by b.no,a.ComponentCode asc";
        // Saved important parts are matched on both EquipDtlSOID and CompDtlSOID, so MainCompOID
        // is passed once for each placeholder.
        DataTable dt = context.getDBManager().execPrepareQuery(sql,MainCompOID,MainCompOID);
        // Replaces the document table fetched above with a fresh query result. dt holds the same
        // rows and is used only for the PinOID lookup.
        dataTable = context.getDBManager().execPrepareQuery(sql,MainCompOID,MainCompOID);
        String sql1 = "select h.no as AssetCardNO,h.name as AssetsName,c.* from (select \n" +
                "a.AssetCardOID,a.oid as EquipDtlID,a.soid as EquipDtlSOID,b.ComponentCode,\n" +
                "b.ComponentPart,b.ComponentSub,b.oid as CompDtlID,b.soid as CompDtlSOID \n" +
                "from EAM_MCConfig_Equip a,EAM_MCConfig_Comp b \n" +
                "where a.soid=? and b.soid=?) c\n" +
                "left join EAM_AssetCard_H h on c.AssetCardOID = h.oid\n" +
                "order by h.no,c.ComponentCode asc";
        // The configuration query cross-joins equipment rows and component rows under the same
        // SOID, so 2 equipment rows and 3 component rows give 6 candidate parts.
        DataTable configParts = context.getDBManager().execPrepareQuery(sql1,MainCompOID,MainCompOID);

        configParts.beforeFirst();

        // With no configuration rows the loop is skipped, and the fresh saved-parts result is
        // returned as it is.
        while (configParts.next()){
            //如果是空表直接赋值
            if(dt.size()==0){
                // With no saved parts, the whole configuration result is returned as it is.
                dataTable = configParts;
            }else{
                // Stays true unless some saved row's PinOID equals this configuration row's key.
                Boolean notSaved = true;
                //如果不是空表，就逐条比较，判断该部件是否已存在于重要部件表
                for(int i = 0;i < dt.size();i++){
                    // Reads by row index, so the comparison loop does not move dt's cursor.
                    String savedPinOID = dt.getString(i,"PinOID");//重要部件表
                    // The key has the same format as the PinOID written on save: EquipDtlID 12 and
                    // CompDtlID 345 give "12345". Both places must build it the same way.
                    String pinOID = configParts.getLong("EquipDtlID").toString()+configParts.getLong("CompDtlID").toString();//查询出要保存的部件

                    //判断两个OID是否相同
                    if(savedPinOID.equals(pinOID)){
                        notSaved = false;
                    }
                }
                //如果不存在，把这条记录加入集合
                if(notSaved){
                    // An unsaved pair gets only its identifying fields. Replacement and reading
                    // fields stay empty until the user fills them, and PinOID stays empty, so the
                    // save inserts the row.
                    dataTable.insert();
                    dataTable.setLong("AssetCardOID",configParts.getLong("AssetCardOID"));
                    dataTable.setString("AssetCardNO",configParts.getString("AssetCardNO"));
                    dataTable.setString("AssetsName",configParts.getString("AssetsName"));
                    dataTable.setString("ComponentCode",configParts.getString("ComponentCode"));
                    dataTable.setString("ComponentPart",configParts.getString("ComponentPart"));
                    dataTable.setString("ComponentSub",configParts.getString("ComponentSub"));
                    dataTable.setLong("EquipDtlID",configParts.getLong("EquipDtlID"));
                    dataTable.setLong("CompDtlID",configParts.getLong("CompDtlID"));
                    dataTable.setLong("EquipDtlSOID",configParts.getLong("EquipDtlSOID"));
                    dataTable.setLong("CompDtlSOID",configParts.getLong("CompDtlSOID"));
                }
            }
        }
        return dataTable;
    }

    /**
     * 将表中所有行某字段的值用分隔符拼接
     */
    public static String GetSelDtlFldValue(DataTable dataTable, String fieldKey, String separator) throws Throwable{
        // Joins the field values with separator and strips the final one. For example, values A and
        // B with "," give "A,B".
        String values="";
        // An empty table leaves values empty, and the method returns "".
        if(dataTable.size()>0&&dataTable!=null){
            for(int i = 0;i < dataTable.size();i++){
                // TypeConvertor.toString turns each cell into text before it is joined.
                values=values+TypeConvertor.toString(dataTable.getObject(i,fieldKey))+separator;//取到对应字段，
            }
        }
        if(values.length()>0){
            // Cuts exactly separator.length() characters, so separators of more than one character are
            // removed whole.
            return values.substring(0,values.length()-separator.length());
        }
        // Reached only when no values were joined.
        return "";
    }

    /**
     * @label 保存重要部件
     */
    public static void saveImportantComponentsDtl(DefaultContext context) throws Throwable {
        //新上下文
        DefaultContext newContext = new DefaultContext(context);
        // The save reads the document's detail rows as they stand, so any edits must already be in
        // that table.
        Document document = context.getDocument();
        IDBManager dbManager = context.getDBManager();
        MidVE ve = context.getVE();
        IMetaFactory metaFactory = ve.getMetaFactory();
        MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("EAM_ImportantParts");
        DataTable dt = document.get("EAM_ImportantComponentsDetail");

        // Its first row gives the NORMAL status OID, which becomes all three alert statuses of a
        // newly inserted part.
        String select = "select * from EAM_AlertStatus_H where Code='NORMAL'";
        // Each new part takes its alert status OID from the first row of this result.
        DataTable dtAlertStatus = context.getDBManager().execPrepareQuery(select);

        // The loop below reads rows by index, so this cursor move does not decide which rows are
        // processed.
        dt.first();
        //选中的行：已有PinOID则更新，否则新建重要部件
        for(int i = 0;i < dt.size();i++){
            // Only rows whose Sel is 1 are written; other rows are left untouched.
            if(dt.getInt(i,"Sel")==1){
                // A non-empty PinOID marks a part that already exists, so it is updated in place
                // by SQL; a null or empty PinOID leads to a new record.
                if(dt.getString(i,"PinOID")!=null && dt.getString(i,"PinOID").length()!=0){
                    String update = "update EAM_ImportantParts set ReplacementDate=?,Brand=?,Model=?,Number=?,Remark=?,ReadingTime=?,LastReadingTime=?,CurrentReading=?," +
                            "PreviousYield=?,MeterRegisterOID=?,MeterID=?,PreviousQty=? where PinOID=?";
                    // Arguments must follow the placeholder order: twelve SET values, then PinOID
                    // for the WHERE clause. The alert status columns are not part of this update,
                    // so existing parts keep their current statuses.
                    context.getDBManager().execPrepareUpdate(update,dt.getDateTime(i,"ReplacementDate"),dt.getString(i,"Brand"),dt.getString(i,"Model"),dt.getString(i,"Number")
                            ,dt.getString(i,"Remark"),dt.getDateTime(i,"ReadingTime"),dt.getDateTime(i,"LastReadingTime"),dt.getNumeric(i,"CurrentReading"),
                            dt.getInt(i,"PreviousYield"),dt.getLong(i,"MeterRegisterOID"),dt.getLong(i,"MeterID"), dt.getInt(i,"PreviousQty"),dt.getString(i,"PinOID"));
                }else{
                    // Each new part gets its own fresh EAM_ImportantParts document, marked new
                    // before it is filled and saved.
                    Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
                    tgtDocument.setNew();
                    DataTable tgtDataTable = tgtDocument.get("EAM_ImportantParts");
                    // The new part uses the same value for OID and SOID.
                    Long newOID = newContext.applyNewOID();
                    tgtDataTable.setLong("OID",newOID);
                    tgtDataTable.setLong("SOID",newOID);
                    tgtDataTable.setLong("AssetCardOID",dt.getLong(i,"AssetCardOID"));
                    tgtDataTable.setString("ComponentCode",dt.getString(i,"ComponentCode"));
                    tgtDataTable.setString("ComponentPart",dt.getString(i,"ComponentPart"));
                    tgtDataTable.setString("ComponentSub",dt.getString(i,"ComponentSub"));
                    tgtDataTable.setLong("EquipDtlSOID",dt.getLong(i,"EquipDtlSOID"));
                    tgtDataTable.setLong("CompDtlSOID",dt.getLong(i,"CompDtlSOID"));
                    tgtDataTable.setLong("EquipDtlID",dt.getLong(i,"EquipDtlID"));
                    tgtDataTable.setLong("CompDtlID",dt.getLong(i,"CompDtlID"));
                    // Built the same way as the lookup key in queryImportantComponentsDtl, so
                    // later loads see this part as already saved.
                    tgtDataTable.setString("PinOID",dt.getLong(i,"EquipDtlID").toString()+dt.getLong(i,"CompDtlID").toString());
                    tgtDataTable.setDateTime("ReplacementDate",dt.getDateTime(i,"ReplacementDate"));
                    tgtDataTable.setString("Brand",dt.getString(i,"Brand"));
                    tgtDataTable.setString("Model",dt.getString(i,"Model"));
                    tgtDataTable.setString("Number",dt.getString(i,"Number"));
                    tgtDataTable.setString("Remark",dt.getString(i,"Remark"));
                    tgtDataTable.setDateTime("ReadingTime",dt.getDateTime(i,"ReadingTime"));
                    tgtDataTable.setDateTime("LastReadingTime",dt.getDateTime(i,"LastReadingTime"));
                    tgtDataTable.setNumeric("CurrentReading",dt.getNumeric(i,"CurrentReading"));
                    tgtDataTable.setInt("PreviousYield",dt.getInt(i,"PreviousYield"));
                    tgtDataTable.setLong("MeterRegisterOID",dt.getLong(i,"MeterRegisterOID"));
                    tgtDataTable.setLong("MeterID",dt.getLong(i,"MeterID"));
                    tgtDataTable.setInt("PreviousQty",dt.getInt(i,"PreviousQty"));
                    // All three alert statuses of a new part use the same NORMAL OID taken from
                    // row 0.
                    tgtDataTable.setLong("CalendarAlertStatusID",dtAlertStatus.getLong(0,"oid"));
                    tgtDataTable.setLong("MeterAlertStatusID",dtAlertStatus.getLong(0,"oid"));
                    tgtDataTable.setLong("YieldAlertStatusID",dtAlertStatus.getLong(0,"oid"));

                    // Each insert is saved through its own child context built from the caller's
                    // context.
                    DefaultContext tgtContext = new DefaultContext(context);
                    SaveData saveData = new SaveData(tgtMetaDataObject,null,tgtDocument);
                    saveData.save(tgtContext);
                }
            }
            // Runs on every loop pass, whether the row was selected or not.
            context.getDBManager().commit();
        }

    }
}
