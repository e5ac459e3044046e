/*
 * Pushes an asset deduction onto the asset cards it lists: for each detail row, updateInfo loads
 * the card whose OID is in SrcSOID through a fresh context built from the caller's, writes the
 * deduction type and the row's asset and equipment status, and saves the card under form key
 * EAM_AssetCard.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class AssetDeductPush implements IStaticMethodByNameExtServiceWrapper {
    //减少信息推送至资产卡片
    public static void updateInfo(DefaultContext _context) throws Throwable {
        Document doc = _context.getDocument();
        DataTable dtHead = doc.get("EAM_AssetDeduct_H");
        DataTable dtDetail = doc.get("EAM_AssetDeduct_D");
        // Read once from the header, so every card in the document receives the same deduction
        // type, while the two status values come from each detail row.
        Long deductType = dtHead.getLong("AssetDeductTypeID");

        dtDetail.first();
        while (dtDetail.isValid()) {
            Long srcSOID = dtDetail.getLong("SrcSOID");
            DefaultContext _newContext = new DefaultContext(_context); //新建上下文重新load
            LoadData loader = new LoadData("EAM_AssetCard", srcSOID);
            Document srcDoc = loader.load(_newContext, null);
            DataTable cardHead = srcDoc.get("EAM_AssetCard_H");
            //赋值操作
            cardHead.setLong("AssetDeductTypeID", deductType);
            cardHead.setLong("AssetStatusID", dtDetail.getLong("AssetStatusID"));
            cardHead.setLong("EquipStatusID", dtDetail.getLong("EquipStatusID"));
            SaveData save = new SaveData("EAM_AssetCard", null, srcDoc);
            _newContext.setFormKey("EAM_AssetCard");
            save.save(_newContext);

            dtDetail.next();
        }
    }
}
