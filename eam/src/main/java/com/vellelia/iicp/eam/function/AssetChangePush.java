/*
 * Copies the new values of an asset change document onto the asset cards it names, and queries the
 * asset cards not yet listed in a table of the current document. updateInfo reads the change
 * type's Code once from EAM_AssetChangeType_H. For each detail row it then loads the card whose
 * OID is in SrcSOID, overwrites the card header fields that the code selects with the detail's
 * new-value columns, and saves the card through a fresh context with form key EAM_AssetCard.
 * showView needs no earlier call and only reads EAM_AssetCard_H.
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

import java.util.ArrayList;
import java.util.List;

public class AssetChangePush implements IStaticMethodByNameExtServiceWrapper {
    //变动信息推送至资产卡片
    public static void updateInfo(DefaultContext _context) throws Throwable {
        Document doc = _context.getDocument();
        DataTable dtHead = doc.get("EAM_AssetChange_H");
        DataTable dtDetail = doc.get("EAM_AssetChange_D");
        // The type is stored as an OID, and its Code string drives the switch below, so a type
        // with a null Code makes the switch throw NullPointerException.
        Long changeTypeID = dtHead.getLong("AssetChangeTypeID");

        String sql = "select Code from EAM_AssetChangeType_H where oid=?";
        IDBManager dbManager = _context.getDBManager();
        DataTable changeType = dbManager.execPrepareQuery(sql, new Object[]{changeTypeID});
        String changeTypeCode = changeType.getString("Code");

        dtDetail.first();
        while (dtDetail.isValid()) {
            Long srcSOID = TypeConvertor.toLong(dtDetail.getLong("SrcSOID"));
            // Each card gets its own context derived from the caller's, so the load, the form key
            // and the save of one card never share a context with another card.
            DefaultContext _newContext = new DefaultContext(_context); //新建上下文重新load
            LoadData loader = new LoadData("EAM_AssetCard", srcSOID);
            Document srcDoc = loader.load(_newContext, null);
            DataTable cardHead = srcDoc.get("EAM_AssetCard_H");
            // Codes 101 and 102 share one branch. A code not listed here changes no field, yet the
            // card is still saved. 201 moves department, custodian and both positions, while 202
            // and 203 each move only one of those pairs.
            switch (changeTypeCode) {
                case "101":
                case "102":
                    cardHead.setNumeric("OriginalAmount", dtDetail.getNumeric("OriginalAmount_N"));
                    break;
                case "103":
                    cardHead.setNumeric("AccumulatedAmount", dtDetail.getNumeric("AccumulatedAmount_N"));
                    break;
                case "104":
                    cardHead.setLong("AssetsTypeID", dtDetail.getLong("AssetsTypeID_N"));
                    break;
                case "105":
                    cardHead.setNumeric("Qty", dtDetail.getNumeric("Qty_N"));
                    break;
                case "201":
                    cardHead.setLong("DepartmentID", dtDetail.getLong("DepartmentID_N"));
                    cardHead.setLong("Custodian", dtDetail.getLong("Custodian_N"));
                    cardHead.setLong("PositionID", dtDetail.getLong("PositionID_N"));
                    cardHead.setLong("ProductPositionID", dtDetail.getLong("ProductPositionID_N"));
                    break;
                case "202":
                    cardHead.setLong("DepartmentID", dtDetail.getLong("DepartmentID_N"));
                    cardHead.setLong("Custodian", dtDetail.getLong("Custodian_N"));
                    break;
                case "203":
                    cardHead.setLong("PositionID", dtDetail.getLong("PositionID_N"));
                    cardHead.setLong("ProductPositionID", dtDetail.getLong("ProductPositionID_N"));
                    break;
                case "204":
                    cardHead.setLong("EquipStatusID", dtDetail.getLong("EquipStatusID_N"));
                    cardHead.setLong("PositionID", dtDetail.getLong("PositionID_N"));
                    cardHead.setLong("ProductPositionID", dtDetail.getLong("ProductPositionID_N"));
                    break;
                case "205":
                    cardHead.setLong("EquipTypeID", dtDetail.getLong("NewEquipTypeID"));
                    break;
                case "301":
                    cardHead.setLong("AssetStatusID", dtDetail.getLong("AssetStatusID_N"));
                    break;
                case "302":
                    cardHead.setLong("DepreciateDepartment", dtDetail.getLong("DepreciateDepartment_N"));
                    break;
                case "303":
                    cardHead.setLong("DepreciationID", dtDetail.getLong("Depreciation_N"));
                    break;
                case "304":
                    cardHead.setNumeric("ServiceLife", dtDetail.getNumeric("ServiceLife_N"));
                    break;
                case "305":
                    cardHead.setNumeric("ResidualRate", dtDetail.getNumeric("ResidualRate_N"));
                    break;
            }
            SaveData save = new SaveData("EAM_AssetCard", null, srcDoc);
            // The save runs on the new context, which is given the asset card form key first.
            _newContext.setFormKey("EAM_AssetCard");
            save.save(_newContext);
            dtDetail.next();
        }
    }
   
/**
 * Returns every asset card except those whose no appears as AssetCardNO in the document table
 * named by key. Each row adds one placeholder, and a comma is added only when next() reports
 * another row, so rows A1, A2, A3 give "where no not in (?,?,?)" with parameters A1, A2, A3. An
 * empty table adds no where clause and returns all cards.
 */
public static DataTable showView(DefaultContext _context , Object key) throws Throwable {

		Document document = _context.getDocument();

		DataTable dtD = document.get(TypeConvertor.toString(key));
		StringBuilder sb = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sb.append("select * from EAM_AssetCard_H");
		if (dtD.size() >0) {
			dtD.first();
			sb.append(" where no not in (");
			while (dtD.isValid()) {
				sb.append("?");
				params.add(String.valueOf(dtD.getString("AssetCardNO")));
				if (dtD.next()) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		
		IDBManager dbManager = _context.getDBManager();
		return dbManager.execPrepareQuery(String.valueOf(sb), params.toArray());
	}

}
