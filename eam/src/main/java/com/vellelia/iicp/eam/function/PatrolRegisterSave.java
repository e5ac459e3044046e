/*
 * Prepares the patrol register's device detail rows and ties them into groups. PatrolRegister
 * gives each new detail row its own OID and POID. LoadDetailTableE groups EAM_PatrolRegister_D
 * rows by position, production position, asset card number and asset card name. It makes the first
 * row's OID in each group the POID of every row in that group. It then sets each
 * EAM_PatrolRegister_E row's OID to the group OID for its own key. All three passes build keys
 * with getGroupKey from the same four columns, so both tables must carry them.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.LinkedHashMap;

public class PatrolRegisterSave implements IStaticMethodByNameExtServiceWrapper {

    
    public static int PatrolRegister(DefaultContext context) throws Throwable {
        Document document =  context.getDocument();
        DataTable deviceTable = document.get("EAM_PatrolRegister_D");
        for (int i = 0; i < deviceTable.size(); i++) {
            // Only rows whose OID is below zero change; each takes a new OID as both OID and
            // POID. Rows with zero or positive OID keep their keys.
            if(deviceTable.getLong(i, "OID") < 0) {
                Long oid = context.applyNewOID();
                deviceTable.setLong(i, "OID", oid);
                deviceTable.setLong(i, "POID", oid);
            }
        }
        return 1;
    }
    
    /**
     * Changes both tables in place and returns the same context document. Rows are visited with
     * beforeFirst/next, which moves each table's cursor.
     */
    public static Document LoadDetailTableE(DefaultContext context) throws Throwable {
        DataTable Ptable = context.getDocument().get("EAM_PatrolRegister_E");
        DataTable Ctable = context.getDocument().get("EAM_PatrolRegister_D");
        
        // 分组依据 -> 该组第一行的 OID
        LinkedHashMap<String, Long> groupMap = new LinkedHashMap<>();
        
        // 第一次遍历
        Ctable.beforeFirst();
        while(Ctable.next()) {
            // 构建分组的依据
            String groupKey = getGroupKey(Ctable);
            // 当前对象的 OID
            Long curOID = Ctable.getLong("OID");
            if(!groupMap.containsKey(groupKey)) {
                // Only the first row seen for a key is recorded. For example, rows with OIDs 5 and
                // 9 and the same key both map to 5.
                groupMap.put(groupKey, curOID);
            }
        }
                
        // 第二次遍历
        Ctable.beforeFirst();
        while (Ctable.next()) {
            // 这里的 groupKey 和 oid 是当前行所在分组的内容
            String groupKey = getGroupKey(Ctable);        
            Long oid = groupMap.get(groupKey);            
            // 当前对象所属的 POID
            Long poid = Ctable.getLong("POID");
            // Continuing the example, row 9 with POID 9 is set to POID 5, while row 5 already
            // holds 5 and is left alone.
            if(!poid.equals(oid)) {
                Ctable.setLong("POID", oid);
            }
        }
        
        Ptable.beforeFirst();
        while (Ptable.next()) {
            // 这里的 groupKey 和 oid 是当前行所在分组的内容
            String groupKey = getGroupKey(Ptable);        
            // oid is null when no D row has the same key as this E row.
            Long oid = groupMap.get(groupKey);            
            // 当前对象的 OID 设为所在分组的 OID
            Ptable.setLong("OID", oid);
        }
        
        return context.getDocument();
    }
    
    private static String getGroupKey(DataTable deviceTable) {
        Long positionId = deviceTable.getLong("PositionID");        // 位置ID
        Long productPositionId = deviceTable.getLong("ProductPositionID");        // 生产单元 ID
        String assetCardNo = deviceTable.getString("AssetCardNO");        // 设备档案编号
        String name = deviceTable.getString("AssetCardName");        // 设备档案名称
        // A null value concatenates as the text null, so two rows that both lack an ID still share
        // a key, e.g. 3_7_A01_Pump.
        return positionId + "_" + productPositionId + "_" + assetCardNo + "_" + name;
    }
}
