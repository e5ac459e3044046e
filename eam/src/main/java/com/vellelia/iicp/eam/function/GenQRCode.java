/*
 * Filters the asset card grid down to rows with SelectField equal to 1. For each such card, it
 * writes a QR code of the card's No under EAM_AssetCard/<OID>/. It then reloads the card, stores
 * the image path and sets BuildStatus to 1, and saves it under a child context.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.oa.mid.StringToQrCodeImpl;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class GenQRCode implements IStaticMethodByNameExtServiceWrapper{
	public static void genNewQRCode(DefaultContext _context) throws Throwable {
		Document doc=_context.getDocument();
		DataTable dt=doc.get("EAM_AssetCard_H");
		// After filter(), size and row indexes refer only to the selected rows.
		dt.setFilter("SelectField == 1");
		dt.filter();
		for (int i= 0; i<dt.size(); i++) {
			Long thisOID=dt.getLong(i, "OID");
			String thisQRCode=dt.getString(i, "No");
			String path = "EAM_AssetCard/" + thisOID + "/";
			StringToQrCodeImpl.stringToQrCode(_context,thisQRCode,path);
			DefaultContext subContext = new DefaultContext(_context);
			LoadData loadData = new LoadData("EAM_AssetCard", thisOID);
			Document srcDoc = loadData.load(subContext, null);
			DataTable srcHeadDT = srcDoc.get("EAM_AssetCard_H");
			// path already ends in "/", so OID 15 gives EAM_AssetCard/15/QRCode.png.
			String newQRCode = path + "QRCode.png";
			srcHeadDT.setString(0, "QRCode", newQRCode);
			srcHeadDT.setInt(0, "BuildStatus", 1);
			// The form key is set on the child context before the save.
			subContext.setFormKey("EAM_AssetCard");
			SaveData savaData = new SaveData("EAM_AssetCard",null,srcDoc);
			savaData.save(subContext);			
		}
	}
}
