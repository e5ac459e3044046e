/*
 * Resets a patrol item once its patrol register is backfilled. The item is found by the register's
 * PatrolItemNO, then loaded. Its PreviousDate becomes the register's EndDate, its AlertStatusID
 * becomes the OID of the status coded NORMAL, and IntervalPeriod goes back to zero. The document
 * is then saved in a derived context, and 1 is always returned.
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

public class PatrolRegisterBackfill implements IStaticMethodByNameExtServiceWrapper{

	public static int Backfill(DefaultContext context) throws Throwable {
		Document document =  context.getDocument();
		DataTable dataTable = document.get("EAM_PatrolRegister_H");
		String sql = "select OID from EAM_PatrolItem_H where No=?";
		String statusSql = "select OID from EAM_AlertStatus_H where Code=?";
		IDBManager idbManager = context.getDBManager();
		// The NORMAL status is looked up before the PatrolItemNO check, so this query runs even
		// when nothing is written back.
		DataTable normalStatus = idbManager.execPrepareQuery(statusSql,"NORMAL");
		if(!dataTable.getString("PatrolItemNO").equals("")){
			DefaultContext newcontext = new DefaultContext(context);
			DataTable tableOID = idbManager.execPrepareQuery(sql,dataTable.getString("PatrolItemNO"));
			LoadData loadData = new LoadData("EAM_PatrolItem", tableOID.getLong("OID"));
			Document loadDocument = loadData.load(newcontext,null);
			DataTable PatrolItem_H = loadDocument.get("EAM_PatrolItem_H");
			// PreviousDate takes the end of this register's patrol, so the next interval is
			// counted from the patrol just finished.
			PatrolItem_H.setDateTime("PreviousDate",dataTable.getDateTime("EndDate"));
			PatrolItem_H.setLong("AlertStatusID",normalStatus.getLong("OID"));
			// IntervalPeriod is stored as a numeric zero, built through TypeConvertor rather than
			// a literal.
			PatrolItem_H.setNumeric("IntervalPeriod", TypeConvertor.toBigDecimal(0));
			SaveData saveData = new SaveData("EAM_MaintainItem",null,loadDocument);
			saveData.save(newcontext);
		}
		return 1;
	}

}
