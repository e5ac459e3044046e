/*
 * Turns the rows of the EAM_UtensilCheckoutPlant table into new RegistrationInspection documents,
 * one for each distinct pair of inspection department and testing unit. PushDown walks the table,
 * builds a head with a fresh OID and number, and copies every matching row into detail rows. It
 * then saves the document through SaveData in a child context. For each copied row it also writes
 * the RUNNING alert status and the new number back to the source EAM_UtensilCheckoutDtl row, using
 * the getOid, updateStatus and updateNo helpers.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.util.Date;

public class PushDownRegister implements IStaticMethodByNameExtServiceWrapper {
	public static void PushDown(DefaultContext context) throws Throwable
	{
		Document document = context.getDocument();
		DataTable dataTable = document.get("EAM_UtensilCheckoutPlant");
		// This names the same table as dataTable. The outer loop reads by index i while the inner
		// scan moves the cursor with next(), so the scan does not shift which row the outer loop
		// reads.
		DataTable plantTable = document.get("EAM_UtensilCheckoutPlant");
		MidVE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();
		MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("RegistrationInspection");
		Long inspectDep =0L;
		String testUnit="";
		java.util.Set<String> pushed = new java.util.HashSet<>();
		dataTable.beforeFirst();
		for (int i = 0; i < dataTable.size(); i++) {
			// A target document is created for every row. It is saved only when the pair is new;
			// otherwise it is dropped unused.
			Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
			tgtDocument.setNew();
			DataTable head = tgtDocument.get("RegistrationInspectionHead");
			DataTable dtl = tgtDocument.get("RegistrationInspectionDetail");
		
			Long inspectionDepartment = dataTable.getLong(i, "InspectionDepartment");
			String testingUnit = dataTable.getString(i, "TestingUnit");
			// A head is built and saved only for a department and testing unit pair not pushed
			// yet. A later row with the same pair is skipped, because the scan below already
			// copied every row of that pair.
			if(pushed.add(inspectionDepartment + "/" + testingUnit)) {
				// This one OID serves as the head's OID and SOID and as the SOID of every detail
				// row, which ties the details to the head.
				Long newOID = context.applyNewOID();
				String newNo = SafetyProductionPlan.getNewNo_YYYYMMDD(context,"RegistrationInspectionHead","QJDJ");
				head.setString(0, "No", newNo);
				head.setLong(0, "OID", newOID);
				head.setLong(0, "SOID", newOID);			
				head.setLong(0, "InspectionDepartment",inspectionDepartment);
				head.setString(0, "TestingUnit", testingUnit);
				head.setDateTime(0, "ReleaseDate",new Date());		
				plantTable.beforeFirst();
					while(plantTable.next()) {
					// Example: rows (5,"A"), (7,"B"), (5,"A") give two documents. The first has
					// two detail rows and the second has one.
					if(inspectionDepartment.equals(plantTable.getLong("InspectionDepartment"))&& testingUnit.equals(plantTable.getString("TestingUnit"))) {
						inspectDep=inspectionDepartment;
						testUnit=testingUnit;
						Long newOID_dtl = context.applyNewOID();
						dtl.append();
						dtl.setLong("OID", newOID_dtl);
						dtl.setLong("SOID", newOID);
						dtl.setString("MeterCode", plantTable.getString("MeterCode"));
						dtl.setString("MeterName",  plantTable.getString("MeterName"));
						dtl.setString("SerialNumber", plantTable.getString("SerialNumber"));
						dtl.setString("MeterUnit",  plantTable.getString("MeterUnit"));
						dtl.setDateTime("LastDate",  plantTable.getDateTime("LastDate"));
						dtl.setInt("InspectionPeriod", plantTable.getInt("InspectionPeriod"));	
						dtl.setInt("WarningPeriod", plantTable.getInt("WarningPeriod"));	
						dtl.setString("PeriodUnit",  plantTable.getString("PeriodUnit"));
						// getOid runs its query again for every copied row, and the same value is
						// written to the source row below.
						dtl.setLong("AlertStatus", getOid(context,"RUNNING"));
						dtl.setString("AssetCardName",  plantTable.getString("AssetCardName"));
						dtl.setLong("PositionID", plantTable.getLong("PositionID"));
						dtl.setString("CustomsInspection", plantTable.getString("No"));
						dtl.setInt("Row", plantTable.getInt("Sequence"));
						// boid identifies the source row. It is stored as FromID and is the key
						// that updateStatus and updateNo use.
						Long boid=plantTable.getLong("boid");
						dtl.setLong("FromID", boid);
						// These updates run before the document is saved on the save line below.
						updateStatus(context,boid,getOid(context,"RUNNING"));
						updateNo(context,boid,newNo);
					}
				}
				DefaultContext tgtContext = new DefaultContext(context);
				SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
				saveData.save(tgtContext);
			}	
		}
	}
	/**
	 * Looks up the OID of the alert status with the given code. It reads row 0, so the code must
	 * match at least one row.
	 */
	private static Long getOid(DefaultContext context,String code) throws Throwable  {
		IDBManager dbManager = context.getDBManager();
		DataTable dataTable = dbManager.execPrepareQuery("select oid from EAM_AlertStatus_H where code=?", new Object[] {code});
		dataTable.beforeFirst();
		return dataTable.getLong(0, "OID");   
	}
	/**
	 * Sets the alert status of one EAM_UtensilCheckoutDtl row, found by its oid.
	 */
	private static void updateStatus(DefaultContext context,Long oid,Long status) throws Throwable  {
		IDBManager dbManager = context.getDBManager(); 
		dbManager.execPrepareUpdate("update EAM_UtensilCheckoutDtl set AlertStatus=? where oid =?", new Object[] {status,oid});		
	}
	/**
	 * Stores the new inspection number as CheckNo on one EAM_UtensilCheckoutDtl row, found by its
	 * oid.
	 */
	private static void updateNo(DefaultContext context,Long oid,String no) throws Throwable  {
		IDBManager dbManager = context.getDBManager(); 
		dbManager.execPrepareUpdate("update EAM_UtensilCheckoutDtl set CheckNo=? where oid =?", new Object[] {no,oid});		
	}
}
