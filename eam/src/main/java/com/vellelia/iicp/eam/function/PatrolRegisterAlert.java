/*
 * Copies the alert status from the patrol register header onto the patrol item whose No equals the
 * register's PatrolItemNO. It looks up that item's OID, loads the item document, sets
 * AlertStatusID and saves the document in a derived context. An empty PatrolItemNO skips all of
 * it, and 1 is returned in both cases.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class PatrolRegisterAlert implements IStaticMethodByNameExtServiceWrapper{

	public static int Alert(DefaultContext context) throws Throwable {
		Document document =  context.getDocument();
		DataTable dataTable = document.get("EAM_PatrolRegister_H");
		String sql = "select OID from EAM_PatrolItem_H where No=?";
		IDBManager idbManager = context.getDBManager();
		// equals is called on the field's value, so PatrolItemNO must not be null here.
		if(!dataTable.getString("PatrolItemNO").equals("")){
			DefaultContext newcontext = new DefaultContext(context);
			DataTable tableOID = idbManager.execPrepareQuery(sql,dataTable.getString("PatrolItemNO"));
			LoadData loadData = new LoadData("EAM_PatrolItem", tableOID.getLong("OID"));
			Document loadDocument = loadData.load(newcontext,null);
			DataTable PatrolItem_H = loadDocument.get("EAM_PatrolItem_H");
			PatrolItem_H.setLong("AlertStatusID",dataTable.getLong("AlertStatusID"));
			// The loaded EAM_PatrolItem document is saved under the EAM_MaintainItem key.
			SaveData saveData = new SaveData("EAM_MaintainItem",null,loadDocument);
			saveData.save(newcontext);
		}
		return 1;
	}

}
