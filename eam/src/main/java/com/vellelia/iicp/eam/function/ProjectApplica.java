/*
 * Links a fault report to the project application by writing the application's No into the
 * report's ProjectApplicationNO. The report is the one whose No equals the application's
 * WorkOrder. It is loaded, updated and saved in a derived context. The method always returns 1.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class ProjectApplica implements IStaticMethodByNameExtServiceWrapper{

	public static int Applica(DefaultContext context) throws Throwable {
		Document document =  context.getDocument();
		DataTable dataTable = document.get("EAM_ProjectApplication_H");
		String sql = "Select OID from EAM_FaultReport_H where No=?";
		String linkedSql = "Select OID from EAM_FaultReport_H where ProjectApplicationNO=?";
		IDBManager idbManager = context.getDBManager();
		DataTable linkedReports = idbManager.execPrepareQuery(linkedSql,dataTable.getString("No"));
		try {
			// The write-back below runs only in the catch, that is, when no fault report carries
			// this application's No yet (reading OID from the empty lookup throws).
			if(linkedReports.getLong("OID")<0){
			}
		} catch (Exception e) {
			// Only a null WorkOrder skips the write-back; an empty string still runs the lookup.
			if(dataTable.getString("WorkOrder")!=null){
				DefaultContext newcontext = new DefaultContext(context);
				DataTable table = idbManager.execPrepareQuery(sql,dataTable.getString("WorkOrder"));
				LoadData loadData = new LoadData("EAM_FaultReport", table.getLong("OID"));
				Document loadDocument = loadData.load(newcontext,null);
				DataTable FaultReportH = loadDocument.get("EAM_FaultReport_H");
				FaultReportH.setString("ProjectApplicationNO",dataTable.getString("No"));
				// The loaded EAM_FaultReport document is saved under the EAM_FaultAssign key.
				SaveData saveData=new SaveData("EAM_FaultAssign",null,loadDocument);
				saveData.save(newcontext);
			}
		}
		return 1;
	}

}
