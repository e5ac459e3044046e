/*
 * Links the fault report named by the application's WorkOrder to the application, then sets the
 * application header Status to 2400 and returns 1. The link step loads that report, writes the
 * application's No into ProjectApplicationNO and saves it under EAM_FaultAssign. Any exception in
 * that step, including one from a null WorkOrder, is caught with no action, so the status is still
 * set.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class ProjectApplicationStatusID implements IStaticMethodByNameExtServiceWrapper{

	public static int ProjectApplication(DefaultContext context) throws Throwable {
		Document document =  context.getDocument();
		DataTable dataTable = document.get("EAM_ProjectApplication_H");
		String sql = "select OID from EAM_FaultReport_H where No=?";
		IDBManager idbManager = context.getDBManager();
		try {
			// Only a WorkOrder of exactly one space is skipped; an empty string still goes to the
			// lookup.
			if(!dataTable.getString("WorkOrder").equals(" ")){
				DataTable tableOID = idbManager.execPrepareQuery(sql,dataTable.getString("WorkOrder"));
				LoadData loadData = new LoadData("EAM_FaultReport", tableOID.getLong("OID"));
				DefaultContext newcontext = new DefaultContext(context);
				Document loadDocument = loadData.load(newcontext,null);
				DataTable FaultReport_H = loadDocument.get("EAM_FaultReport_H");
				FaultReport_H.setString("ProjectApplicationNO",dataTable.getString("No"));
				SaveData saveData = new SaveData("EAM_FaultAssign",null,loadDocument);
				saveData.save(newcontext);
			}
		} catch (Exception e) {
		}
		
		// Status is set on the current document's header row.
		dataTable.setInt("Status",2400);
		return 1;
	}

}
