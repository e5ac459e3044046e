/*
 * Carries a construction decision's results back to the records each decision row came from.
 * workFinish walks the decision's detail rows. For each pushed row it branches on SourceType
 * (MAINTAIN, OVERHAUL, REMAIN or MECHANISM), marks the source work order FINISHED and copies the
 * decision's maintain status. Where the branch has them, it also refreshes alert statuses,
 * readings and part details on the related equipment, maintenance-item or important-part
 * documents. saveMoreInfo writes extra-info edits from the current document (dates, yields, meter
 * readings, actual material quantities, part changes) into the same history records. workFinish
 * later reads fields that saveMoreInfo fills, such as CurrentMeter, ReadingTime and the Change_*
 * values. Most loads and saves run in child DefaultContexts built from the caller's context.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class ConstructionDecide implements IStaticMethodByNameExtServiceWrapper{
	/**
	 * Both lookup queries run once before the loop, so every detail row shares the two
	 * repaired-status OIDs and the NORMAL alert-status OID. A row whose IsPush is not 1 is skipped
	 * but still advanced.
	 */
	public static void workFinish(DefaultContext context) throws Throwable {
		Document document
	  		= context.getDocument();
		DataTable S_Conclude_H = document.get("EAM_ConstructionDecide_H");
		DataTable S_Conclude_D = document.get("EAM_ConstructionDecide_D");
		IDBManager dbManager = context.getDBManager();
		// The cursor starts at the first detail row and moves on with next() at the end of every
		// pass, whichever branch ran.
		S_Conclude_D.first();
		// The comparisons below read rows 0 and 1 of this result by index, so they rely on both
		// status codes being present. The order of the two rows does not matter, because either
		// match counts.
		DataTable repairStatus = dbManager.execPrepareQuery("select oid from EAM_MaintainStatus_H where code='20_REPAIRED' or code='30_PARTIALREPAIRED'", new Object[0]);
		// getLong(0) reads the first column of the first row: the alert status assigned to
		// repaired items.
		Long normalStatus = dbManager.execPrepareQuery("select oid from EAM_AlertStatus_H where code='NORMAL'", new Object[0]).getLong(0);
		while(S_Conclude_D.isValid()) {
			int IsPush = S_Conclude_D.getInt("IsPush");
			//判断是否推送
        	if(IsPush == 1) {
        		String SourceType = S_Conclude_D.getString("SourceType");
            	String SourceInitType = S_Conclude_D.getString("SourceInitType");
            	// Each branch also requires SourceInitType to equal the result of
            	// TypeConvertor.toString(null). A row with any other init type falls through every
            	// branch and is left unchanged.
            	if(SourceType.equals("MAINTAIN") && TypeConvertor.toString(null).equals(SourceInitType)) {
            		DefaultContext c1 = new DefaultContext(context);
            		// SrcOID selects the maintenance history document. Its EAM_ItemEquip_History
            		// row is marked FINISHED and takes the decision's maintain status, plus the
            		// header's ActualDateEnd as CurrentDate.
            		LoadData loadData = new LoadData("EAM_KeepItem_History", S_Conclude_D.getLong("SrcOID"));
            		Document KeepItem_HistoryDocument = loadData.load(c1, null);
            		DataTable EAM_ItemEquip_History = KeepItem_HistoryDocument.get("EAM_ItemEquip_History");
            		// FINISHED is looked up by code again in each branch, so this query runs once
            		// for every pushed row.
            		EAM_ItemEquip_History.setLong("WorkOrderStatusID", dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'", new Object[0]).getLong(0));
            		EAM_ItemEquip_History.setLong("MaintainStatusID",S_Conclude_D.getLong("MaintainStatusID"));
            		EAM_ItemEquip_History.setDateTime("CurrentDate", S_Conclude_H.getDateTime("ActualDateEnd"));
            		
            		MidVE ve = context.getVE();
                    IMetaFactory iMetaFactory = ve.getMetaFactory();
            		MetaDataObject meterRegisterObject = iMetaFactory.getDataObject("EAM_MeterRegister");
            		// The new meter register is built from the EAM_MeterRegister metadata and
            		// marked new. OID and SOID both receive the same newly applied id.
            		Document registerDoc = DocumentUtil.newDocument(meterRegisterObject);
            		registerDoc.setNew();
            		DataTable registerHead = registerDoc.get("EAM_MeterRegister_H");
            		Long newOid = context.applyNewOID();
            		registerHead.setLong("OID", newOid);
            		registerHead.setLong("SOID", newOid);
            		// Every reading field comes from the history row that saveMoreInfo fills from
            		// its meter table. The same ReadingTime and CurrentMeter serve as both the
            		// current and the last reading.
            		registerHead.setLong("MeterID",EAM_ItemEquip_History.getLong("MeterID"));
            		registerHead.setDateTime("ReadingTime",EAM_ItemEquip_History.getDateTime("ReadingTime"));
            		registerHead.setString("CurrentReading", EAM_ItemEquip_History.getString("CurrentMeter"));
            		registerHead.setNumeric("PreviousQty", EAM_ItemEquip_History.getNumeric("PreviousQty"));
            		registerHead.setNumeric("CumulativeReading", EAM_ItemEquip_History.getNumeric("CumulativeReading"));
            		registerHead.setInt("SrcType",EAM_ItemEquip_History.getInt("ConstructionAssignSrcType"));
            		registerHead.setString("ConstructionNo", EAM_ItemEquip_History.getString("ConstructionNO"));
            		registerHead.setDateTime("LastReadingTime", EAM_ItemEquip_History.getDateTime("ReadingTime"));
            		registerHead.setString("LastReading", EAM_ItemEquip_History.getString("CurrentMeter"));
            		DefaultContext registerContext = new DefaultContext(context);
            		SaveData registerSave = new SaveData(meterRegisterObject, null, registerDoc);
            		// registerHead keeps the new OID after this save. The equipment row below stores that
            		// OID as MeterRegisterOID and takes its ReadingTime.
            		registerSave.save(registerContext);
            		
            		DefaultContext c2 = new DefaultContext(context);
            		// SrcOIDD selects the equipment document. Only detail rows whose OID equals
            		// SourceDetailID are changed.
            		LoadData loadData2 = new LoadData("EAM_ItemEquip", S_Conclude_D.getLong("SrcOIDD"));
                    Document document2 = loadData2.load(c2, null);
            		DataTable EAM_ItemEquip = document2.get("EAM_ItemEquip_D");
            		// A repaired or partially repaired status resets all three alert statuses to
            		// NORMAL. It also stores the history's current date, meter and yield as the
            		// new previous values, zeroes the three intervals and links the meter register
            		// saved above. Any other status only copies the history's three alert
            		// statuses.
            		if(S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(0, "oid")) ==0 || S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(1, "oid")) ==0) {
            			EAM_ItemEquip.first();
            			while(EAM_ItemEquip.isValid()) {
            				if(EAM_ItemEquip.getLong("OID").compareTo(S_Conclude_D.getLong("SourceDetailID"))==0) {
            					EAM_ItemEquip.setLong("CalendarAlertStatusID", normalStatus);
            					EAM_ItemEquip.setLong("MeterAlertStatusID", normalStatus);
            					EAM_ItemEquip.setLong("YieldAlertStatusID", normalStatus);
            					EAM_ItemEquip.setDateTime("PreviousDate",EAM_ItemEquip_History.getDateTime("CurrentDate"));
            					EAM_ItemEquip.setString("PreviousMeter",EAM_ItemEquip_History.getString("CurrentMeter"));
            					EAM_ItemEquip.setNumeric("PreviousYield", EAM_ItemEquip_History.getNumeric("CurrentYield"));
            					EAM_ItemEquip.setNumeric("CalendarInterval", TypeConvertor.toBigDecimal(0));
            					EAM_ItemEquip.setNumeric("MeterInterval", TypeConvertor.toBigDecimal(0));
            					EAM_ItemEquip.setNumeric("YieldInterval", TypeConvertor.toBigDecimal(0));
            					EAM_ItemEquip.setLong("MeterRegisterOID",registerHead.getLong("OID"));
            					EAM_ItemEquip.setDateTime("ReadingTime", registerHead.getDateTime("ReadingTime"));
            					// break ends the scan at the first matching equipment row.
            					break;
            				}
            				EAM_ItemEquip.next();
            			}
            		} else {
            			EAM_ItemEquip.first();
            			while(EAM_ItemEquip.isValid()) {
            				// This loop has no break, so scanning continues after a match and
            				// every row whose OID equals SourceDetailID gets the history's alert
            				// statuses.
            				if(EAM_ItemEquip.getLong("OID").compareTo(S_Conclude_D.getLong("SourceDetailID"))==0) {
            					EAM_ItemEquip.setLong("CalendarAlertStatusID", EAM_ItemEquip_History.getLong("CalendarAlertStatusID"));
            					EAM_ItemEquip.setLong("MeterAlertStatusID", EAM_ItemEquip_History.getLong("MeterAlertStatusID"));
            					EAM_ItemEquip.setLong("YieldAlertStatusID", EAM_ItemEquip_History.getLong("YieldAlertStatusID"));
            				}
            				EAM_ItemEquip.next();
            			}
            		}
            		// The equipment document saves in c2 before the history document saves in c1.
            		SaveData itemSave = new SaveData("EAM_ItemEquip", null, document2);
            		itemSave.save(c2);
            		SaveData save = new SaveData("EAM_KeepItem_History",null,KeepItem_HistoryDocument);
            		save.save(c1);
            	} else if("OVERHAUL".equals(SourceType) && TypeConvertor.toString(null).equals(TypeConvertor.toString(SourceInitType))) {
            		DefaultContext c1 = new DefaultContext(context);
            		LoadData loadData = new LoadData("EAM_PatrolItemHistory", S_Conclude_D.getLong("SrcOID"));
            		Document PatrolItem_HistoryDocument = loadData.load(c1, null);
            		DataTable EAM_PatrolItemHistory = PatrolItem_HistoryDocument.get("EAM_PatrolItemHistory_H");
            		EAM_PatrolItemHistory.setLong("WorkOrderStatusID", dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'", new Object[0]).getLong(0));
            		EAM_PatrolItemHistory.setLong("MaintainStatusID",S_Conclude_D.getLong("MaintainStatusID"));
            		
            		DefaultContext c2 = new DefaultContext(context);
            		LoadData loadData2 = new LoadData("EAM_MaintainItem", S_Conclude_D.getLong("SrcOIDD"));
                    Document document2 = loadData2.load(c2, null);
            		DataTable EAM_MaintainItem = document2.get("EAM_AssociateDevices");
            		EAM_MaintainItem.first();
            		while(EAM_MaintainItem.isValid()) {
            			if(EAM_MaintainItem.getLong("OID").compareTo(S_Conclude_D.getLong("EquipDtlOID"))==0) {
            				// A repaired status sets NORMAL; otherwise the alert status comes from
            				// the patrol history head. Work order number, bill date and maintain
            				// status come from the decision in both cases.
            				if(S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(0, "oid")) ==0 || S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(1, "oid")) ==0)
            				{
            					EAM_MaintainItem.setLong("AlertStatusID", normalStatus);
            				}else {
            					EAM_MaintainItem.setLong("AlertStatusID", EAM_PatrolItemHistory.getLong("AlertStatusID"));
            				}
            				EAM_MaintainItem.setString("WorkOrderNO", S_Conclude_H.getString("No"));
            				EAM_MaintainItem.setDateTime("WorkOrderDate", S_Conclude_H.getDateTime("BillDate"));
            				EAM_MaintainItem.setLong("MaintainStatusID", S_Conclude_D.getLong("MaintainStatusID"));
            				break;
            			}
            			EAM_MaintainItem.next();
            		}
            		SaveData itemSave = new SaveData("EAM_MaintainItem", null, document2);
            		itemSave.save(c2);
            		SaveData save = new SaveData("EAM_PatrolItemHistory",null,PatrolItem_HistoryDocument);
            		save.save(c1);
            	} else if("REMAIN".equals(SourceType) && TypeConvertor.toString(null).equals(SourceInitType)) {
            		DefaultContext c1 = new DefaultContext(context);
            		LoadData loadData = new LoadData("EAM_Remain_History", S_Conclude_D.getLong("SrcOID"));
            		Document RH = loadData.load(c1, null);
            		DataTable RH_H = RH.get("EAM_Remain_H");
            		RH_H.setLong("WorkOrderStatusID", dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'", new Object[0]).getLong(0));
            		RH_H.setLong("MaintainStatusID",S_Conclude_D.getLong("MaintainStatusID"));
            		SaveData save = new SaveData("EAM_Remain_History",null,RH);
            		save.save(c1);
            	} else if(SourceType.equals("MECHANISM") && TypeConvertor.toString(null).equals(SourceInitType)) {
            		DefaultContext c1 = new DefaultContext(context);
            		LoadData loadData = new LoadData("EAM_Wo_Temporary", S_Conclude_D.getLong("SrcOID"));
            		Document EAM_Wo_Temporary = loadData.load(c1, null);
            		DataTable Temporary = EAM_Wo_Temporary.get("EAM_Wo_Temporary");
            		// These rows tie important parts to this temporary work order through
            		// ConstructionOrderID. Each row's SrcOID is the id the parts loop below loads
            		// as an EAM_ImportantParts document.
            		String sql = "select * from EAM_Mechanism_Init_History where ConstructionOrderID=?";
            		DataTable Mechanism_Init_History = dbManager.execPrepareQuery(sql, new Object[] {Temporary.getLong("OID")});
            		// The temporary order is saved before the parts loop. Its FINISHED status is
            		// therefore written even when the query returns no rows and the loop never
            		// runs.
            		Temporary.setLong("WorkOrderStatusID", dbManager.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'", new Object[0]).getLong(0));
            		Temporary.setLong("MaintainStatusID",S_Conclude_D.getLong("MaintainStatusID"));
            		SaveData saveData = new SaveData("EAM_Wo_Temporary",null,EAM_Wo_Temporary);
            		saveData.save(c1);
            		DefaultContext c2 = new DefaultContext(context);
            		for (int k = 0; k < Mechanism_Init_History.size(); k++) {
            		// Each part's document is loaded through the SrcOID in row k of the query result.
            		LoadData loadData2 = new LoadData("EAM_ImportantParts", Mechanism_Init_History.getLong(k, "SrcOID"));
            		Document EAM_ImportantParts =  loadData2.load(c2, null);
            		DataTable ImportantParts = EAM_ImportantParts.get("EAM_ImportantParts");
            		ImportantParts.first();
            		while(ImportantParts.isValid()) {
            			// For a repaired status, each part row is compared against every query row
            			// by SrcOID. The first match supplies the changed replacement date, brand,
            			// model, number and remark, and all three alert statuses are reset to
            			// NORMAL. This scan moves the query table's cursor.
            			if(S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(0, "oid")) ==0 || S_Conclude_D.getLong("MaintainStatusID").compareTo(repairStatus.getLong(1, "oid")) ==0) {
            				Mechanism_Init_History.first();
            				while (Mechanism_Init_History.isValid()) {
                                if (ImportantParts.getLong("OID").compareTo(Mechanism_Init_History.getLong("SrcOID"))  == 0) {
                                	ImportantParts.setDateTime("ReplacementDate", Mechanism_Init_History.getDateTime("Change_PreviousDate"));
                            		ImportantParts.setString("Brand", Mechanism_Init_History.getString("Change_Brand"));
                            		ImportantParts.setString("Model", Mechanism_Init_History.getString("Change_Model"));
                            		ImportantParts.setString("Number", Mechanism_Init_History.getString("Change_Code"));
                            		ImportantParts.setString("Remark", Mechanism_Init_History.getString("Change_Remark"));
                            		ImportantParts.setLong("CalendarAlertStatusID", normalStatus);
                            		ImportantParts.setLong("MeterAlertStatusID", normalStatus);
                            		ImportantParts.setLong("YieldAlertStatusID", normalStatus);
                                    break;
                                }
                                Mechanism_Init_History.next();
                            }
            			}else {
            				// Otherwise every row of part document k takes the alert statuses
            				// stored in query row k, read by index. For example, with k = 1, each
            				// row gets row 1's CalendarAlertStatusID, MeterAlertStatusID and
            				// YieldAlertStatusID.
            				ImportantParts.setLong("CalendarAlertStatusID", Mechanism_Init_History.getLong(k, "CalendarAlertStatusID"));
            				ImportantParts.setLong("MeterAlertStatusID", Mechanism_Init_History.getLong(k, "MeterAlertStatusID"));
            				ImportantParts.setLong("YieldAlertStatusID", Mechanism_Init_History.getLong(k, "YieldAlertStatusID"));
            			}
            			ImportantParts.next();
            		}
            		SaveData save = new SaveData("EAM_ImportantParts",null,EAM_ImportantParts);
            		save.save(c2);
            		}
            	}
        	}
			S_Conclude_D.next();
		}
    }
	/**
	 * SrcOID, SrcType and SrcInitType select the history to update, as SourceType does in
	 * workFinish. A branch runs only when SrcInitType converts to the same string as
	 * TypeConvertor.toString(""). LOID is used only in the MECHANISM branch.
	 */
	public static void saveMoreInfo(DefaultContext context,Object SrcOID,Object SrcType,Object SrcInitType,Object LOID)throws Throwable {
		Document document
  		= context.getDocument();
		IDBManager dbManager = context.getDBManager();
		//维修工作清单保存
		if(TypeConvertor.toString(SrcType).equals("MAINTAIN") && TypeConvertor.toString("").equals(TypeConvertor.toString(SrcInitType))) {
			DataTable MoreInfo_H = document.get("EAM_MoreInfo_Keep");
			DataTable MoreInfo_D = document.get("EAM_MoreInfo_KeepMaterial");
			DataTable MoreInfo_Meter = document.get("EAM_Meter_Keep");
			
			DefaultContext c1 = new DefaultContext(context);
			LoadData loadData = new LoadData("EAM_KeepItem_History", TypeConvertor.toLong(SrcOID));
        	Document document1 = loadData.load(c1, null);
	        DataTable EAM_ItemEquip_History = document1.get("EAM_ItemEquip_History");
	        // CurrentDate and CurrentYield always come from the MoreInfo head. The meter fields
	        // are copied only when the meter table has rows, and then from its current row.
	        EAM_ItemEquip_History.setDateTime("CurrentDate", MoreInfo_H.getDateTime("CurrentDate"));
			EAM_ItemEquip_History.setNumeric("CurrentYield", MoreInfo_H.getNumeric("CurrentYield"));
			if(MoreInfo_Meter.size()>0) {
				EAM_ItemEquip_History.setString("CurrentMeter", MoreInfo_Meter.getString("CurrentMeter"));
				EAM_ItemEquip_History.setDateTime("ReadingTime",MoreInfo_Meter.getDateTime("ReadingTime"));
				EAM_ItemEquip_History.setNumeric("PreviousQty", MoreInfo_Meter.getNumeric("PreviousQty"));
				EAM_ItemEquip_History.setNumeric("CumulativeReading", MoreInfo_Meter.getNumeric("CumulativeReading"));
				EAM_ItemEquip_History.setInt("ConstructionAssignSrcType", MoreInfo_Meter.getInt("ConstructionAssignSrcType"));
			}
			DataTable EAM_KeepItemMaterial_History = document1.get("EAM_KeepItemMaterial_History");
			// Materials are matched by OID. For each MoreInfo row, the history table is rescanned
			// from its first row and the first match takes ActualQty. With 3 MoreInfo rows and 4
			// history rows, that is at most 12 comparisons. A MoreInfo row without a match changes
			// nothing.
			MoreInfo_D.first();
			
			while (MoreInfo_D.isValid()) {
				EAM_KeepItemMaterial_History.first();
				while (EAM_KeepItemMaterial_History.isValid()) {
	                if (MoreInfo_D.getLong("OID").compareTo(EAM_KeepItemMaterial_History.getLong("OID"))  == 0) {
	                	EAM_KeepItemMaterial_History.setNumeric("ActualQty", MoreInfo_D.getNumeric("ActualQty"));
	                    break;
	                }
	                EAM_KeepItemMaterial_History.next();
	            }
				MoreInfo_D.next();
			}
			SaveData save = new SaveData("EAM_KeepItem_History",null,document1);
			save.save(c1);
		//点巡检工作清单保存	
		} else if(TypeConvertor.toString(SrcType).equals("OVERHAUL") && TypeConvertor.toString("").equals(TypeConvertor.toString(SrcInitType))) {
			DataTable MoreInfo_D = document.get("EAM_MoreInfo_PatrolMaterial");
			
			DefaultContext c1 = new DefaultContext(context);
			LoadData loadData = new LoadData("EAM_PatrolItemHistory", TypeConvertor.toLong(SrcOID));
        	Document PatrolItemHistory = loadData.load(c1, null);
	        DataTable EAM_PatrolItemHistory_Item = PatrolItemHistory.get("EAM_PatrolItemHistory_Item");
			// Same OID matching as the maintenance branch, here writing ActualQty into the patrol
			// history items.
			MoreInfo_D.first();
			
			while (MoreInfo_D.isValid()) {
				EAM_PatrolItemHistory_Item.first();
				while (EAM_PatrolItemHistory_Item.isValid()) {
	                if (MoreInfo_D.getLong("OID").compareTo(EAM_PatrolItemHistory_Item.getLong("OID"))  == 0) {
	                	EAM_PatrolItemHistory_Item.setNumeric("ActualQty", MoreInfo_D.getNumeric("ActualQty"));
	                    break;
	                }
	                EAM_PatrolItemHistory_Item.next();
	            }
				MoreInfo_D.next();
			}
			SaveData save = new SaveData("EAM_PatrolItemHistory",null,PatrolItemHistory);
			save.save(c1);
		//临修工作清单保存	
		} else if(TypeConvertor.toString(SrcType).equals("MECHANISM") && TypeConvertor.toString("").equals(TypeConvertor.toString(SrcInitType))) {
			DataTable EAM_Change_Important = document.get("EAM_Change_Important");
			// lastOID is converted once and stamped as LastOID into every change row that matches.
			Long lastOID = TypeConvertor.toLong(LOID);
			String sql = "select OID from EAM_Mechanism_Init_History where ConstructionOrderID=?";
			DataTable initOIDs = dbManager.execPrepareQuery(sql, new Object[] {SrcOID});
			DefaultContext c1 = new DefaultContext(context);
			// One EAM_Mechanism_Init document is loaded, updated and saved for each OID the query
			// returns. With zero rows, only the MoreInfo document is saved.
			for (int k = 0; k < initOIDs.size(); k++) {
			// Each init document is loaded by the OID from row k of the query.
			LoadData loadData = new LoadData("EAM_Mechanism_Init", initOIDs.getLong(k, "OID"));
        	Document EAM_Mechanism_Init = loadData.load(c1, null);
	        DataTable Mechanism_Init_History = EAM_Mechanism_Init.get("EAM_Mechanism_Init_History");
			Mechanism_Init_History.first();
			while (Mechanism_Init_History.isValid()) {
					EAM_Change_Important.first();
					while (EAM_Change_Important.isValid()) {
						// A history row changes only when its SrcOID equals a change row's SrcOID
						// and its ConstructionOrderID equals SrcOID. The first such change row
						// supplies the Change_* fields and receives LastOID.
						if (Mechanism_Init_History.getLong("SrcOID").compareTo(EAM_Change_Important.getLong("SrcOID"))  == 0 && TypeConvertor.toLong(SrcOID).compareTo(Mechanism_Init_History.getLong("ConstructionOrderID")) == 0) {
		                	Mechanism_Init_History.setDateTime("Change_PreviousDate",EAM_Change_Important.getDateTime("Change_PreviousDate"));
		                	Mechanism_Init_History.setString("Change_Brand", EAM_Change_Important.getString("Change_Brand"));
		                	Mechanism_Init_History.setString("Change_Model", EAM_Change_Important.getString("Change_Model"));
		                	Mechanism_Init_History.setString("Change_Code", EAM_Change_Important.getString("Change_Code"));
		                	Mechanism_Init_History.setString("Change_Remark", EAM_Change_Important.getString("Change_Remark"));
		                	EAM_Change_Important.setLong("LastOID", lastOID);
		                	 break;
		                }
						EAM_Change_Important.next();
					}
					Mechanism_Init_History.next();
			}
			SaveData save = new SaveData("EAM_Mechanism_Init",null,EAM_Mechanism_Init);
			// Each init document is saved with the caller's context, not c1, once all of its
			// history rows have been processed.
			save.save(context);
			}
			// The current MoreInfo document is saved only in this branch, after every init
			// document, so the LastOID values set on EAM_Change_Important are included in the
			// save.
			SaveData saveData = new SaveData("EAM_MoreInfo",null,document);
			saveData.save(context);
		}
	}

}
