/*
 * Builds a JSON snapshot of configuration, master data and open documents for mobile clients,
 * writes it to the export path, and returns the name of a zip that holds it. exportFile calls
 * exportBill or exportConstructionAssign once per table, in a fixed order. Each call appends one
 * object of the form {tableName: [rows]} to the shared exportArray. billOIDList carries header
 * OIDs from one call to the next, so detail tables are filtered by SOID against the headers
 * exported just before, and clearing it between bills keeps those groups apart. After export the
 * JSON file is renamed to include its MD5 hash, zipped, and then deleted.
 */
package com.vellelia.iicp.eam.mobile.function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.eam.mobile.Util.MobileUtil;
import com.vellelia.yes.common.util.DateUtil;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;
import com.twmacinta.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import jodd.io.ZipUtil;

/**
 * The members are static. exportFile is the entry point: it takes the caller's context and returns
 * only the zip file name.
 */
public class MobileExportFile implements IStaticMethodByNameExtServiceWrapper {

	//后台拉取配置和基础数据
	public static String exportFile(DefaultContext context) throws Throwable {
		//要获取的数据的json格式
		JSONObject exportJson = new JSONObject();
		//要获取的数据的json数组格式
		JSONArray exportArray = new JSONArray();
		//获取json对象中的json数组，将要获取的数据填入exportArray(json数组)
		exportJson.put("data", exportArray);
		
		//定义全筛选条件
		String defaultFilter = "and 1=1";
		
		//已导出单据的OID，明细表据此过滤
		ArrayList<Long> billOIDList = new ArrayList<Long>();
		
		//Operator
		exportBill(context, exportArray, "Operator", "SYS_Operator", billOIDList, "and mobile = 1 ");
		// Clearing after each bill keeps a later bill's detail rows from matching OIDs collected
		// for an unrelated bill.
		billOIDList.clear();
		//EAM_Team
		exportBill(context, exportArray, "EAM_Team", "EAM_Team_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_Department
		exportBill(context, exportArray, "EAM_Department", "EAM_Department_H", billOIDList, defaultFilter);
		// This runs after the header call, so billOIDList holds the department header OIDs, and
		// person rows whose SOID is not among them are dropped.
		exportBill(context, exportArray, "EAM_Department", "EAM_Department_Person", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_Employee
		exportBill(context, exportArray, "EAM_Employee", "EAM_Employee_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_Position
		exportBill(context, exportArray, "EAM_Position", "EAM_Position_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_ProductPosition
		exportBill(context, exportArray, "EAM_ProductPosition", "EAM_ProductPosition_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_MaintainStatus
		exportBill(context, exportArray, "EAM_MaintainStatus", "EAM_MaintainStatus_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_WorkOrderType
		exportBill(context, exportArray, "EAM_WorkOrderType", "EAM_WorkOrderType_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_AlertStatus
		exportBill(context, exportArray, "EAM_AlertStatus", "EAM_AlertStatus_H", billOIDList, defaultFilter);
		billOIDList.clear();

		//EAM_ConstructionAssign
		exportConstructionAssign(context, exportArray, "EAM_ConstructionAssign", "EAM_ConstructionAssign_H", billOIDList, "and Status = 2400");
		// The list is not cleared from here through the patrol history tables.
		// ConstructionAssign_D rows add their SrcOID, and the KeepItem and PatrolItem history
		// calls below keep only rows that match these OIDs.
		exportConstructionAssign(context, exportArray, "EAM_ConstructionAssign", "EAM_ConstructionAssign_D", billOIDList, defaultFilter);
		exportConstructionAssign(context, exportArray, "EAM_KeepItem_History", "EAM_ItemEquip_History", billOIDList, defaultFilter);
		//EAM_KeepItemDetail
		exportConstructionAssign(context, exportArray, "EAM_KeepItem_History", "EAM_KeepItemDetail_History", billOIDList, defaultFilter);
		exportConstructionAssign(context, exportArray, "EAM_KeepItem_History", "EAM_KeepItemMaterial_History", billOIDList, defaultFilter);
		exportConstructionAssign(context, exportArray, "EAM_PatrolItemHistory", "EAM_PatrolItemHistory_H", billOIDList, defaultFilter);
		exportConstructionAssign(context, exportArray, "EAM_PatrolItemHistory", "EAM_PatrolItemHistory_Step", billOIDList, defaultFilter);
		exportConstructionAssign(context, exportArray, "EAM_PatrolItemHistory", "EAM_PatrolItemHistory_Item", billOIDList, defaultFilter);
		billOIDList.clear();
		//巡检登记
		exportBill(context, exportArray, "EAM_PatrolRegister", "EAM_PatrolRegister_H", billOIDList, "and Status = 100");
		exportBill(context, exportArray, "EAM_PatrolRegister", "EAM_PatrolRegister_D", billOIDList, defaultFilter);
		billOIDList.clear();
		//仪表定义
		exportBill(context, exportArray, "EAM_MeterDefine", "EAM_MeterDefine_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//仪表登记
		exportConstructionAssign(context, exportArray, "EAM_MeterRegister", "EAM_MeterRegister_H", billOIDList, defaultFilter);
		billOIDList.clear();
		
		//剩余用时原因
		exportBill(context, exportArray, "EAM_RemainCause", "EAM_RemainCause_H", billOIDList, defaultFilter);
		billOIDList.clear();
		//EAM_WorkOrderStatus
		exportBill(context, exportArray, "EAM_WorkOrderStatus", "EAM_WorkOrderStatus_H", billOIDList, defaultFilter);
		billOIDList.clear();
		
		//EAM_AssetCard
		exportBill(context, exportArray, "EAM_AssetCard", "EAM_AssetCard_H", billOIDList, defaultFilter);
		exportBill(context, exportArray, "EAM_AssetCard", "EAM_AssetCard_Other", billOIDList, defaultFilter);
		billOIDList.clear();
		//JCPC
		exportBill(context, exportArray, "JCPC", "JCPC", billOIDList, defaultFilter);
		billOIDList.clear();
		//CPMC
		exportBill(context, exportArray, "CPMC", "CPMC", billOIDList, defaultFilter);
		billOIDList.clear();
		
		//ArchiveInformation
		exportBill(context, exportArray, "ArchiveInformation", "EArchiveInforHead", billOIDList, " and Status = 2400 ");
		exportBill(context, exportArray, "ArchiveInformation", "ESpMan", billOIDList, defaultFilter);
		billOIDList.clear();
		//HiddenDangerChecks
		exportBill(context, exportArray, "HiddenDangerChecks", "HiddenDangerChecksHead", billOIDList, " and Status = 55 ");
		billOIDList.clear();
		//ApplicationForWorkProof
		exportBill(context, exportArray, "ApplicationForWorkProof", "EApplicationForFire", billOIDList, " and Status = 2300 ");
		exportBill(context, exportArray, "ApplicationForWorkProof", "SM_WorkApplytime", billOIDList, defaultFilter);
		billOIDList.clear();
		//HightWorkAudit
		exportBill(context, exportArray, "HightWorkAudit", "HightWorkAuditHead", billOIDList, " and Status = 2300 ");
		exportBill(context, exportArray, "HightWorkAudit", "PreDangerous", billOIDList, defaultFilter);
		exportBill(context, exportArray, "HightWorkAudit", "ApplicationTime", billOIDList, defaultFilter);
		exportBill(context, exportArray, "HightWorkAudit", "PreSafeMasure", billOIDList, defaultFilter);
		billOIDList.clear();
		
		//Role
		exportBill(context, exportArray, "Role", "SYS_Role", billOIDList, defaultFilter);
		exportBill(context, exportArray, "Role", "SYS_OperatorRole", billOIDList, defaultFilter);
		//MobileAuthority
		exportBill(context, exportArray, "Role", "MobileAuthority", billOIDList, defaultFilter);
		billOIDList.clear();

		
		// getOIDFromDict returns 0 when a code is missing, so the exclusion list then contains 0
		// in that position.
		Long repairedID = getOIDFromDict(context,"EAM_MaintainStatus_H", "20_REPAIRED");
		Long partialRepairedID = getOIDFromDict(context,"EAM_MaintainStatus_H", "30_PARTIALREPAIRED");
		Long canceledID = getOIDFromDict(context,"EAM_MaintainStatus_H", "90_CANCELED");
		// For example, OIDs 12, 13 and 19 give "12,13,19", and the remain filter becomes "not
		// in(12,13,19)".
		String rangeStr = repairedID+","+partialRepairedID+","+canceledID;
		//EAM_Remain
		exportConstructionAssign(context, exportArray, "EAM_Remain_History", "EAM_Remain_H", billOIDList, "and Status = 2400 and MaintainStatusID not in("+rangeStr+")");
		billOIDList.clear();

		// The yyyyMMddHHmmss stamp names both the JSON file and the zip, so two exports within the
		// same second share names.
		String dateFileName = DateUtil.getDateFormatText(new Date(), "yyyyMMddHHmmss");
		String exportFilePath = MobileUtil.getExportFilePath(context);
		File filePath = new File(exportFilePath);
		// mkdirs also creates any missing parent directories of the export path.
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		String exportFileName = exportFilePath + "/" + dateFileName + ".json";
		File exportFile = new File(exportFileName);
		// try-with-resources closes the stream before the hash is taken, so the MD5 is computed
		// over the fully written file.
		try (FileOutputStream fos = new FileOutputStream(exportFile)) {
			// WriteMapNullValue keeps null columns as keys with null values, and
			// WriteDateUseDateFormat writes dates as formatted text instead of epoch numbers.
			JSONObject.writeJSONString(fos , exportJson, new SerializerFeature[] { SerializerFeature.PrettyFormat,
					SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat });
		}
		String hash = MD5.asHex(MD5.getHash(exportFile));
		
		// The file name becomes <stamp>_<md5 hex>.json, which carries the content hash inside the
		// zip entry name.
		String exportMd5FileName =  exportFilePath + "/" + dateFileName + "_" + hash + ".json";
		File md5File = new File(exportMd5FileName);
		exportFile.renameTo(md5File);
		String zipFileName = dateFileName + ".zip";
		String zipFile = exportFilePath + "/" + zipFileName;

		try (FileOutputStream zipFileOutputStream = new FileOutputStream(zipFile);
				ZipOutputStream zos = new ZipOutputStream(zipFileOutputStream)) {
			// The hash-named JSON file is added as the single entry of the archive.
			ZipUtil.addToZip(zos, md5File, null, null, false);
		} finally {
			// Deleting in finally removes the JSON file even if zipping throws, so only the zip is
			// left in the directory.
			md5File.delete();
		}
		// The caller gets the bare file name, not the full path, and resolves it against the
		// export path.
		return zipFileName;
	}

	/**
	 * Rows come from plain SQL, but the column list comes from the metadata of a document loaded
	 * for the first row. As a result, JSON keys follow the form's column keys, not the query's
	 * column set.
	 */
	protected static void exportBill(DefaultContext context, JSONArray exportArray, String BillName, String tableName,
			ArrayList<Long> billOIDList, String Filter) throws Throwable {
		JSONObject exportData = new JSONObject();
		exportArray.add(exportData);
		JSONArray exportTable = new JSONArray();// 新数组,新纪录.
		exportData.put(tableName, exportTable);
		// Filter is appended after "oid>0", so it must begin with "and". The default "and 1=1"
		// adds no condition.
		String sql = "select * from " + tableName + " where oid>0 " + Filter;
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql);
		// An empty result still leaves {tableName: []} in the output.
		if (dataTable.size() > 0) {
			dataTable.beforeFirst();
			Long thisFirstOID = dataTable.getLong(0, "OID");
			Long thisFirstSOID = dataTable.getLong(0, "SOID");
			// For SYS_OperatorRole the document is loaded by the Role column, and rows are
			// filtered by Role against the SYS_Role OIDs collected just before.
			if("SYS_OperatorRole".equalsIgnoreCase(tableName)&&"Role".equalsIgnoreCase(BillName))//角色表用特殊处理
				//SYS_OperatorRole，SOID=OID，还是加载不到角色数据，那么只能修改为用“Role”列来load。
				thisFirstSOID = dataTable.getLong(0, "Role");
			DefaultContext newContext = new DefaultContext(context);
			LoadData load = new LoadData(BillName, thisFirstOID);
			boolean isDetailTable = false;
			// The first row alone decides the mode. When its OID differs from its SOID, the whole
			// table is treated as a detail table and the header document is loaded by SOID.
			if (!thisFirstOID.equals(thisFirstSOID)) {
				load = new LoadData(BillName, thisFirstSOID);
				isDetailTable = true;
			}
			//加载第一条记录所属的单据，用来取得该表的列结构
			Document srcDoc = load.load(newContext, null);
			// The loaded document is used only for its column structure. Values are read later
			// from the SQL result.
			DataTable thisDataTable = srcDoc.get(tableName);
			DataTableMetaData thisDataTableMetaData = thisDataTable.getMetaData();//以元数据构建datatable
			ArrayList<String> columnNameList = new ArrayList<String>();//构建字段游标，将查询到的记录放入数组和json
			for(int j = 0; j < thisDataTableMetaData.getColumnCount(); j++) {
				String columnName = thisDataTableMetaData.getColumnInfo(j).getColumnKey();
				columnNameList.add(columnName);
			}
			//遍历所有查询到的记录
			while (dataTable.next()) {
				Long thisOID = dataTable.getLong("OID");
				Long thisSOID = dataTable.getLong("SYS_OperatorRole".equalsIgnoreCase(tableName)&&"Role".equalsIgnoreCase(BillName) ? "Role" : "SOID");
				// For example, with billOIDList [101, 102], a detail row with SOID 103 is skipped.
				if (isDetailTable && !billOIDList.contains(thisSOID))
					continue;
				// Rows whose OID equals their SOID are headers. Their OIDs feed the filtering of
				// detail tables exported later for the same bill.
				if (thisOID.equals(thisSOID)) // main
					billOIDList.add(thisOID);
				JSONObject exportRow = new JSONObject();
				exportTable.add(exportRow);
				for(int i = 0; i < columnNameList.size(); i++) {
					String columnName = columnNameList.get(i);//得到字段游标，避免破坏查询结果
					// SelectField is never written, in either export method.
					if("SelectField".equalsIgnoreCase(columnName)) //过滤无权限字段
						continue;
					Object value = dataTable.getObject(columnName);//从查询记录中取出该列的值
					exportRow.put(columnName, value);//将游标的值填入json，row对应{列名:字段值}
				}
			}
		}
	}
	
	/**
	 * Works like exportBill, with cases for specific tables. Meter registers are reduced to the
	 * latest reading per meter. ConstructionAssign_D rows push their SrcOID into billOIDList, and
	 * ItemEquip and PatrolItem headers are exported only when they were already collected.
	 */
	protected static void exportConstructionAssign(DefaultContext context, JSONArray exportArray, String BillName, String tableName,
			ArrayList<Long> billOIDList, String Filter) throws Throwable {
		JSONObject exportData = new JSONObject();
		exportArray.add(exportData);
		JSONArray exportTable = new JSONArray();// 新数组,新记录.
		exportData.put(tableName, exportTable);
		String sql = "select * from " + tableName + " where oid>0 " + Filter;
		boolean isEAM_ConstructionAssign_D = tableName.equalsIgnoreCase("EAM_ConstructionAssign_D");
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql);
		// For meter registers, the Filter query's result is replaced below whenever the
		// latest-reading query finds rows.
		boolean isEAM_MeterRegister_H = tableName.equalsIgnoreCase("EAM_MeterRegister_H");
		StringBuilder stringBuilder=new StringBuilder("");
		// For example, if meter 7 has readings at 09:00 and 10:00, only the 10:00 row's OID is
		// kept. Rows that tie on the maximum ReadingTime are all kept.
		if(isEAM_MeterRegister_H) {
			//仪表登记只导出每个仪表最近一次的登记记录
			sql = "SELECT a.OID,a.SOID,a.MeterID,a.ReadingTime,b.BMID,b.BRT FROM EAM_MeterRegister_H a LEFT JOIN (\r\n" + 
					"SELECT MeterID AS BMID,MAX(ReadingTime)AS BRT FROM EAM_MeterRegister_H GROUP BY MeterID) b \r\n" + 
					"ON a.MeterID = b.BMID\r\n" + 
					"WHERE a.MeterID = b.BMID AND a.ReadingTime = b.BRT";
			DataTable oidList4EAM_MeterRegister_H = context.getDBManager().execPrepareQuery(sql);
			if (oidList4EAM_MeterRegister_H.size() > 0) {
				oidList4EAM_MeterRegister_H.beforeFirst();
				while(oidList4EAM_MeterRegister_H.next()) {
					stringBuilder.append(oidList4EAM_MeterRegister_H.getLong("OID")+",");
				}
				// Removing the trailing comma turns "501,502," into "501,502" for the IN list.
				stringBuilder.deleteCharAt(stringBuilder.length()-1);//除去最后一个逗号后再赋给sql
			}
			// When no latest readings are found, the result of the first query stays in use.
			if (stringBuilder.length() > 0) {
				String newSQL4MeterRegister_H = "select * from EAM_MeterRegister_H where oid in ( "+stringBuilder.toString()+")";
				dataTable = context.getDBManager().execPrepareQuery(newSQL4MeterRegister_H);
			}
		}
		if (dataTable.size() > 0) {
			dataTable.beforeFirst();
			Long thisFirstOID = dataTable.getLong(0, "OID");
			Long thisFirstSOID = dataTable.getLong(0, "SOID");
			DefaultContext newContext = new DefaultContext(context);
			LoadData load = new LoadData(BillName, thisFirstOID);
			boolean isDetailTable = false;
			if (!thisFirstOID.equals(thisFirstSOID)) {
				load = new LoadData(BillName, thisFirstSOID);
				isDetailTable = true;
			}
			//加载第一条记录所属的单据，用来取得该表的列结构
			Document srcDoc = load.load(newContext, null);
			DataTable thisDataTable = srcDoc.get(tableName);
			DataTableMetaData thisDataTableMetaData = thisDataTable.getMetaData();//以元数据构建datatable
			ArrayList<String> columnNameList = new ArrayList<String>();//构建字段游标，将查询到的记录放入数组和json
			for(int j = 0; j < thisDataTableMetaData.getColumnCount(); j++) {
				String columnName = thisDataTableMetaData.getColumnInfo(j).getColumnKey();
				columnNameList.add(columnName);
			}
			//遍历所有查询到的记录
			while (dataTable.next()) {
				Long thisOID = dataTable.getLong("OID");
				Long thisSOID = dataTable.getLong("SOID");
				if (isDetailTable && !billOIDList.contains(thisSOID))
					continue;
				if (thisOID.equals(thisSOID)) // main
				{
					// These history headers add nothing to the list. They pass only when an
					// earlier call, such as ConstructionAssign_D, put their OID there.
					if(tableName.equalsIgnoreCase("EAM_ItemEquip_History") ) {//只导出已收集到的单据
						if(!billOIDList.contains(thisOID))
							continue;
					}
					else if(tableName.equalsIgnoreCase("EAM_PatrolItemHistory_H")) {//只导出已收集到的单据
						if(!billOIDList.contains(thisOID))
							continue;
					}
					else //查询的结果放入billOIDList。
						billOIDList.add(thisOID);
				}
				else {
					// For example, a detail row with SrcOID 900 adds 900, so the KeepItem history
					// header 900 and its detail rows with SOID 900 are exported later.
					if(isEAM_ConstructionAssign_D) {
						Long thisSrcOID = dataTable.getLong("SrcOID");//源单据主表的OID
						billOIDList.add(thisSrcOID);
					}
				}
				JSONObject exportRow = new JSONObject();
				exportTable.add(exportRow);
				//json字段名为查询记录的列名，添加列值
				for(int i = 0; i < columnNameList.size(); i++) {
					String columnName = columnNameList.get(i);
					if(columnName.equalsIgnoreCase("SelectField")) {
						continue;
					}
					Object value = dataTable.getObject(columnName);
					exportRow.put(columnName, value);
				}
			}
		}
	}

	/**
	 * Unlike the other two methods, this one loads a document for every queried row and copies
	 * each row of tableName from that document, not from the SQL result.
	 */
	protected static void exportDocument(DefaultContext context, JSONArray exportArray, String BillName, String tableName,
			ArrayList<Long> billOIDList) throws Throwable {
		JSONObject exportData = new JSONObject();
		exportArray.add(exportData);
		JSONArray exportTable = new JSONArray();
		exportData.put(tableName, exportTable);

		String sql = "select OID,SOID from " + tableName + " where oid>0";
		DataTable dataTable = context.getDBManager().execPrepareQuery(sql);

		if (dataTable.size() > 0) {
			dataTable.beforeFirst();
			while (dataTable.next()) {
				Long thisOID = dataTable.getLong("OID");
				Long thisSOID = dataTable.getLong("SOID");
				DefaultContext newContext = new DefaultContext(context);
				LoadData load = new LoadData(BillName, thisOID);
				// A detail row whose SOID is not in the list falls back to loading by its own OID.
				if (!thisOID.equals(thisSOID) && billOIDList.contains(thisSOID)) {
					load = new LoadData(BillName, thisSOID);
				} else if (thisOID.equals(thisSOID)) {
					billOIDList.add(thisOID);
				}
				Document srcDoc = load.load(newContext, null);
				//获取单据主表的元数据
				MetaDataObject metaDataObject = srcDoc.getMetaDataObject();
				MetaTableCollection mainMetaTableCollection = metaDataObject.getTableCollection();
				//获得当前单据表的所有表名
				ArrayList <String> tableLogicList = mainMetaTableCollection.getTableLogicList();
				// Only the logical table whose name matches tableName, compared without case, is
				// copied.
				for(int i = 0; i < tableLogicList.size(); i++) {
					//按表名获取对应的table内容
					if (!tableLogicList.get(i).equalsIgnoreCase(tableName)) continue;
					DataTable thisDataTable = srcDoc.get(tableName);
					DataTableMetaData thisDataTableMetaData = thisDataTable.getMetaData();
					//table按行取出该数据
					thisDataTable.beforeFirst();
					while(thisDataTable.next())//将表内一行记录转换为数组
					{
						JSONObject exportRow = new JSONObject();
						exportTable.add(exportRow);
						for(int j = 0; j < thisDataTableMetaData.getColumnCount(); j++) {
							String columnName = thisDataTableMetaData.getColumnInfo(j).getColumnKey();
							// Values are read by column index j, so they line up with the
							// metadata's column order.
							Object value = thisDataTable.getObject(j);
							exportRow.put(columnName, value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 根据字典表的编号获取当前记录的oid
	 * @param context
	 * @param DictPrimaryTableKey	字典表的表名
	 * @param DictCode	字典表的code
	 * @return	当前记录的oid
	 */
	public static Long getOIDFromDict(DefaultContext context, String DictPrimaryTableKey, String DictCode) throws Throwable
	{
		//利用DictCode获取对应记录的OID
		String SQL4Dict = "SELECT * FROM " + DictPrimaryTableKey;
		// The whole dictionary table is read, and the matching is done in Java rather than in SQL.
		DataTable dictQuery = context.getDBManager().execPrepareQuery(SQL4Dict);
		if (null != dictQuery && dictQuery.size() > 0) {
			dictQuery.beforeFirst();
			//查找编号匹配的记录
			while(dictQuery.next())
			{
				// Codes are compared exactly and with case, so "20_repaired" would not match
				// "20_REPAIRED".
				if (dictQuery.getString("Code").equals(DictCode))
				{
					return dictQuery.getLong("OID");
				}
			}
		}
		// 0 is returned when the table is empty or no code matches.
		return 0L;
	}
}
