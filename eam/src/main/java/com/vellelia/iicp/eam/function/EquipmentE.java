/*
 * For each notice row ticked with SelectField equal to 1, it loads the patrol item bill whose ID
 * is the row's OID, sets its AlertStatusID to the alert status coded RUNNING and saves it. It then
 * builds and saves a new patrol register document. Its header is copied from EAM_PatrolItem_H, and
 * it gets one linked E/D detail pair per source detail row, both looked up by the row's No. The
 * status lookup is done once and shared by every row. Each load and save runs under its own child
 * DefaultContext. The result is 1 if any row was processed and 0 if none was.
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

public class EquipmentE implements IStaticMethodByNameExtServiceWrapper{
	public static int Equipment(DefaultContext _context,Object PlanType) throws Throwable {
		Document doc=_context.getDocument();
		// The grid of the calling form; only rows flagged in SelectField are acted on.
		DataTable noticeTable=doc.get("EAM_PatrolNotice_H");
		MidVE ve=_context.getVE();
		IMetaFactory _factory = ve.getMetaFactory();
		MetaDataObject TargetMetaDataObject = _factory.getDataObject("EAM_PatrolRegister");
		String Entry_sql = "select PositionID,ProductPositionID,AssetCardNO,AssetCardName,Item,Part,Standard,Tool from EAM_PatrolItem_H a,EAM_PatrolItem_D b where a.oid=b.soid and No=?";
		String Header_sql = "select ItemName,PlanTime,PreviousDate,IntervalPeriod,AlertStatusID,DepartmentID,TeamID,EmployeeID,NO  from EAM_PatrolItem_H where No=?";
		String sql = "Update EAM_PatrolItem_H set AlertStatusID=? where No=?";
		String status = "select OID from EAM_AlertStatus_H where Code=?";
		IDBManager DBmanager = _context.getDBManager();
		// Queried once before the loop; every selected row reuses the OID from this table's
		// current row.
		DataTable StatusTable = DBmanager.execPrepareQuery(status,
				"RUNNING");
		// Stays 0 when no row is selected; it is a flag, not a count, so three processed rows
		// still return 1.
		int sucess=0;
		for (int i = 0; i < noticeTable.size(); i++) {
			if(noticeTable.getInt(i, "SelectField")==1)
			{
				//源单状态为进行中
				Document targetDoc = DocumentUtil.newDocument(TargetMetaDataObject);
				DefaultContext sub_Context = new DefaultContext(_context);
				// The notice row's OID is used directly as the ID of the patrol item bill to load.
				LoadData loadData1=new LoadData("EAM_PatrolItem",noticeTable.getLong(i, "OID"));
				Document doc1 = loadData1.load(sub_Context, null);
				DataTable H = doc1.get("EAM_PatrolItem_H");			
				//更新巡检项目状态
				H.setLong("AlertStatusID", StatusTable.getLong("OID"));	
				//保存
				SaveData savaData1 = new SaveData("EAM_MaintainItem",null,doc1);
				savaData1.save(sub_Context);
				//创建目标单据,并新建
				targetDoc.setNew();	
				DataTable targetHead = targetDoc.get("EAM_PatrolRegister_H");
				//赋值
				DataTable SourceHeader= DBmanager.execPrepareQuery(Header_sql,noticeTable.getString(i, "No"));
				DataTable SourceEntry = DBmanager.execPrepareQuery(Entry_sql,noticeTable.getString(i, "No"));
				targetHead.setString("ItemName",SourceHeader.getString("ItemName"));
				targetHead.setLong("DepartmentID",SourceHeader.getLong("DepartmentID"));
				// The same PlanType argument, converted to a date, becomes PlanDate for every
				// register created in this call.
				targetHead.setDateTime("PlanDate",TypeConvertor.toDate(PlanType));
				targetHead.setLong("TeamID",SourceHeader.getLong("TeamID"));
				targetHead.setString("PatrolItemNO",SourceHeader.getString("No"));
				targetHead.setNumeric("PlanTime",SourceHeader.getNumeric("PlanTime"));
				targetHead.setDateTime("PreviousDate",SourceHeader.getDateTime("PreviousDate"));
				targetHead.setNumeric("PlanTime",SourceHeader.getNumeric("PlanTime"));
				targetHead.setNumeric("IntervalPeriod",SourceHeader.getNumeric("IntervalPeriod"));
				targetHead.setLong("AlertStatusID",SourceHeader.getLong("AlertStatusID"));
				targetHead.setLong("EmployeeID",SourceHeader.getLong("EmployeeID"));
				targetHead.setInt("Status", 100);
				
				DataTable E_Table = targetDoc.get("EAM_PatrolRegister_E");
				//赋值处理
				int i1;
				// Each source detail row yields one E row and one D row sharing a freshly applied
				// OID. The D row's POID also holds that OID. With 3 source rows, the register gets
				// 3 E rows and 3 D rows. Index i1 names the row just appended only while both
				// tables start empty, as they do in a newly created document.
				for(i1=0;i1<SourceEntry.size();i1++) {				
					long newOID = _context.applyNewOID();
					DataTable D_Table = targetDoc.get("EAM_PatrolRegister_D");
					E_Table.append();
					E_Table.setLong(i1, "OID", newOID);
					D_Table.append();
					D_Table.setLong(i1, "OID",newOID);
					D_Table.setLong(i1, "POID",newOID);
					// Links the new D row to the E row just appended, because getBookmark reads
					// E_Table's current row.
					D_Table.setParentBookmark(E_Table.getBookmark()); 
					D_Table.setLong(i1, "PositionID", SourceEntry.getLong(i1, "PositionID"));
					D_Table.setLong(i1, "ProductPositionID", SourceEntry.getLong(i1, "ProductPositionID"));
					D_Table.setString(i1, "AssetCardNO", SourceEntry.getString(i1, "AssetCardNO"));
					D_Table.setString(i1, "AssetCardName", SourceEntry.getString(i1, "AssetCardName"));
					D_Table.setString(i1, "Item", SourceEntry.getString(i1, "Item"));
					D_Table.setString(i1, "Part", SourceEntry.getString(i1, "Part"));
					D_Table.setString(i1, "Standard", SourceEntry.getString(i1, "Standard"));
					D_Table.setString(i1, "Tool", SourceEntry.getString(i1, "Tool"));			
				}
				// The register is saved under another fresh child context, after its header and
				// all detail rows are filled.
				DefaultContext tar_Context = new DefaultContext(_context);
				SaveData savaData2 = new SaveData(TargetMetaDataObject,null,targetDoc);
				savaData2.save(tar_Context);
				sucess=1;
			}
		}
		return sucess;

	}
}
