/*
 * Fills and saves the extra property rows of asset cards and fixed-asset forms, and runs a few
 * lookups and updates for related forms. Property definitions come from EAM_AssetsType_D and
 * EAM_EquipType_D, keyed by asset type and equipment type. Each definition becomes a row tagged
 * AssetOREquipment 1 or 2, with an editor name derived from its numeric PropertyType.
 * LoadAssetCardOther and LoadAssetCardOther2 append missing definitions to an existing property
 * table, the first from the form document and the second from the database by card OID.
 * LoadOthersAssetFixed builds EAM_AssetFixed_OtherView with an IsNewRow flag on each row, and
 * SaveOthersAssetFixed must run on that same view afterwards, because it reads the flag to choose
 * between inserting a record and updating Value. Every method reaches its data through the passed
 * DefaultContext, its document tables and its DB manager.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static functions that take the current DefaultContext as their first argument and read or write
 * tables of the context's document or the database.
 */
public class AssetCardFunctions implements IStaticMethodByNameExtServiceWrapper {
	// 根据“资产类型”和“设备类型”得到该资产下的台账属性信息
	public static DataTable LoadAssetCardOther(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		// The head fields below are read with the getters that take no row index, so they come
		// from whichever row this table is positioned on.
		DataTable headDataTable = document.get("EAM_AssetCard_H");
		DataTable othersDataTable = document.get("EAM_AssetCard_Other");
		Long thisAssetID = headDataTable.getLong("AssetFixedDtlOID"); // 本台账来源的资产卡片OID

		Long thisAssetsTypeID = headDataTable.getLong("AssetsTypeID"); // 资产类型OID
		Long thisEquipTypeID = headDataTable.getLong("EquipTypeID"); // 设备类型OID

		String SQL4AssetsType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_AssetsType_D WHERE SOID = ?";
		String SQL4EquipType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_EquipType_D WHERE SOID = ?";
		// Both queries return property definitions whose OID is later compared with PropertyOID of
		// the rows already in the table; a null type OID just binds null into the WHERE clause.
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, thisAssetsTypeID);
		DataTable equipTypeQuery = context.getDBManager().execPrepareQuery(SQL4EquipType, thisEquipTypeID);

		// 判断重复
		ArrayList<Long> list4PropertyID = new ArrayList<Long>();
		// Rewinds the cursor so the scan starts at the first row whatever position earlier code
		// left it at.
		othersDataTable.beforeFirst();
		// One list covers rows from both sources, so a definition from either query is skipped
		// when any existing row already carries its OID as PropertyOID. The list is not extended
		// while rows are appended, so two definitions with the same OID in the query results would
		// both be appended.
		while (othersDataTable.next()) {
			list4PropertyID.add(othersDataTable.getLong("PropertyOID"));
		}

		// 增加本资产号
		String SQL4AssetFixedOID = "SELECT a.OID FROM EAM_AssetFixed_H a LEFT JOIN EAM_AssetFixed_TransFixed b ON a.OID = b.SOID  WHERE b.OID = ?";
		// Maps the source detail OID to its fixed-asset head through EAM_AssetFixed_TransFixed;
		// the WHERE on b.OID keeps only rows where the join matched.
		DataTable assetFixedOID = context.getDBManager().execPrepareQuery(SQL4AssetFixedOID, thisAssetID);
		// Stays 0 when no fixed-asset head matches, and that 0 is written into AssetHeadOID of
		// every appended row.
		Long thisAssetFixedHeadOID = 0L;
		if (assetFixedOID != null && assetFixedOID.size() > 0) {
			// When several heads match, only the first returned row is used.
			thisAssetFixedHeadOID = assetFixedOID.getLong(0, "OID");
		}

		// Load资产类型的信息
		if (assetsTypeQuery != null && assetsTypeQuery.size() > 0) {
			assetsTypeQuery.beforeFirst();
			while (assetsTypeQuery.next()) {
				Long currPropertyOID = assetsTypeQuery.getLong("OID"); // 如果有martix，取martix OID
				if (list4PropertyID.contains(currPropertyOID)) {
					continue; // 若已经有，就跳过
				}
				// append returns the index of the new row, and every setter below addresses that
				// index explicitly instead of relying on the cursor.
				int newRowIndex = othersDataTable.append();
				// The new OID only identifies the row in this in-memory table; nothing is saved
				// here.
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", assetsTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", assetsTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyOID);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetFixedHeadOID);
				// AssetOREquipment 1 marks rows from the asset-type definitions; the equipment
				// loop below marks its rows 2, and LoadOthersAssetFixed reads this value back to
				// sort stored rows into its two duplicate lists.
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 1);

				// Type codes 1 and 2 map to NumberEditor, 5 maps to DatePicker, and 4 or any other
				// code maps to DefaultType. Keep this mapping the same in all the loaders below.
				String PropertyType = "";
				Integer thisType = assetsTypeQuery.getInt("PropertyType");
				// For example, a stored code of 2 yields NumberEditor, and a code of 3, which has
				// no case, falls to the default and yields DefaultType.
				switch (thisType) {
					case 1:
						PropertyType = "NumberEditor";
						break;
					case 2:
						PropertyType = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType = "DefaultType";
						break;
					case 5:
						PropertyType = "DatePicker";
						break;
					default:
						PropertyType = "DefaultType";
						break;
				}
				othersDataTable.setString(newRowIndex, "PropertyType", PropertyType);
			}
		}

		// Load设备类型的信息
		if (equipTypeQuery != null && equipTypeQuery.size() > 0) {
			equipTypeQuery.beforeFirst();
			while (equipTypeQuery.next()) {
				// Checked against the list built before the asset loop, so rows just appended from
				// asset-type definitions do not block an equipment definition with the same OID.
				Long currPropertyOID = equipTypeQuery.getLong("OID"); // 如果有martix，取martix OID
				if (list4PropertyID.contains(currPropertyOID)) {
					continue; // 若已经有，就跳过
				}
				int newRowIndex = othersDataTable.append();
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", equipTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", equipTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyOID);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetFixedHeadOID);
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 2);

				String PropertyType = "";
				Integer thisType = equipTypeQuery.getInt("PropertyType");
				switch (thisType) {
					case 1:
						PropertyType = "NumberEditor";
						break;
					case 2:
						PropertyType = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType = "DefaultType";
						break;
					case 5:
						PropertyType = "DatePicker";
						break;
					default:
						PropertyType = "DefaultType";
						break;
				}
				othersDataTable.setString(newRowIndex, "PropertyType", PropertyType);
			}
		}
		// Returns the document table itself, so the caller sees the appended rows in place.
		return othersDataTable;
	}

	// 根据台账编号查询台账表头信息
	public static DataTable AssetCardDetail(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable headDataTable = document.get("EAM_AssetCard_H");
		document.get("EAM_AssetCard_Details");
		// The card number comes from the current head row and is matched against the No column of
		// stored cards.
		String assetCardNo = headDataTable.getString("AssetCardNo");

		String SQL4AssetCard = "SELECT AssetsTypeID,No,Name,Model,AssetStatusID,Factory,FactoryDate,PositionID,ProductPositionID,EquipTypeID,EquipStatusID FROM EAM_AssetCard_H WHERE No = ?";

		// The result is returned as a new query table, with zero rows when no card has that number
		// and several when the number is not unique; the form document is not changed.
		return context.getDBManager().execPrepareQuery(SQL4AssetCard, assetCardNo);
	}

	// 根据“资产编号”，得到其AssetFixedSource信息
	public static DataTable AssetCardTransDtl(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable headDataTable = document.get("EAM_AssetCard_H");
		DataTable DetailsDataTable = document.get("EAM_AssetCard_Trans");
		String assetFixedNo = headDataTable.getString("AssetFixedNO");
		String SQL4AssetFixedSource = "select *  FROM EAM_AssetFixed_Source WHERE AssetFixedNO = ?";
		// The returned table holds every column of each EAM_AssetFixed_Source row with the head's
		// AssetFixedNO.
		DetailsDataTable = context.getDBManager().execPrepareQuery(SQL4AssetFixedSource, assetFixedNo);
		return DetailsDataTable;
	}

	/**
	 * Builds the property view for an asset form. Stored rows for the asset come first, marked
	 * IsNewRow 2. Then each asset-type or equipment-type property not yet stored is appended,
	 * marked IsNewRow 1. The four parameters are converted with TypeConvertor.toLong.
	 */
	public static DataTable LoadOthersAssetFixed(DefaultContext context, Object paras1, Object paras2, Object paras3, Object paras4) throws Throwable {
		Document document = context.getDocument();
		DataTable othersDataTable = document.get("EAM_AssetFixed_OtherView");

		// TypeConvertor.toLong converts each loosely typed argument to a Long before it is bound
		// into the queries.
		Long thisAssetsTypeID = TypeConvertor.toLong(paras1); // 资产类型OID
		Long thisEquipTypeID = TypeConvertor.toLong(paras2); // 设备类型OID
		Long thisAssetID = TypeConvertor.toLong(paras3); // 资产OID
		Long thisAssetHeadOID = TypeConvertor.toLong(paras4);// 填入资产表单的head OID

		// Stored rows are selected by AssetID alone, so they all appear even if they came from a
		// type the asset no longer has.
		String SQL4History = "SELECT * FROM EAM_AssetCard_Other WHERE AssetID = ?";
		String SQL4AssetsType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_AssetsType_D WHERE SOID = ?";
		String SQL4EquipType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_EquipType_D WHERE SOID = ?";

		DataTable historyQuery = context.getDBManager().execPrepareQuery(SQL4History, thisAssetID);
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, thisAssetsTypeID);
		DataTable equipTypeQuery = context.getDBManager().execPrepareQuery(SQL4EquipType, thisEquipTypeID);

		// 判断重复，“属性ID”维护一个List
		ArrayList<Long> list4PropertyID_A = new ArrayList<Long>();
		// Separate lists per category mean an asset-type definition is only compared with stored
		// asset rows, and an equipment definition only with stored equipment rows.
		ArrayList<Long> list4PropertyID_M = new ArrayList<Long>();
		if (historyQuery != null && historyQuery.size() > 0) {
			historyQuery.beforeFirst();
			while (historyQuery.next()) {
				Integer isAorE = historyQuery.getInt("AssetOREquipment"); // 1资产2设备
				Long thisPropertyID = historyQuery.getLong("PropertyOID"); // 属性OID,如果有martix，取martix OID
				// Every stored row is appended, with no duplicate check among the stored rows
				// themselves.
				int newRowIndex = othersDataTable.append();
				// A stored row whose AssetOREquipment is neither 1 nor 2 is still copied, but it
				// gets no category and goes into neither duplicate list.
				if (isAorE == 1) { // 资产类型的属性
					list4PropertyID_A.add(thisPropertyID);
					othersDataTable.setInt(newRowIndex, "AssetOREquipment", 1);
				} else if (isAorE == 2) {
					list4PropertyID_M.add(thisPropertyID);
					othersDataTable.setInt(newRowIndex, "AssetOREquipment", 2);
				}
				// The stored OID is kept so that the IsNewRow 2 pass in SaveOthersAssetFixed can
				// update this exact record.
				othersDataTable.setLong(newRowIndex, "OID", historyQuery.getLong("OID"));
				othersDataTable.setLong(newRowIndex, "SOID", historyQuery.getLong("SOID"));
				othersDataTable.setString(newRowIndex, "PropertyCode", historyQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", historyQuery.getString("PropertyName"));
				othersDataTable.setString(newRowIndex, "PropertyType", historyQuery.getString("PropertyType"));
				othersDataTable.setObject(newRowIndex, "Value", historyQuery.getObject("Value"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", historyQuery.getLong("PropertyOID"));
				othersDataTable.setLong(newRowIndex, "AssetID", historyQuery.getLong("AssetID"));
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", historyQuery.getLong("AssetHeadOID"));
				// IsNewRow 2 marks rows that already exist in EAM_AssetCard_Other, so the save
				// only updates their Value.
				othersDataTable.setInt(newRowIndex, "IsNewRow", 2); // 已有属性行，保存时只更新属性值
			}
		}

		// Load资产类型的信息
		if (assetsTypeQuery != null && assetsTypeQuery.size() > 0) {
			assetsTypeQuery.beforeFirst();
			while (assetsTypeQuery.next()) {
				Long currPropertyID_A = assetsTypeQuery.getLong("OID"); // 如果有martix，取martix OID

				// Example: stored asset rows with PropertyOID 101, and asset-type definitions 101
				// and 102, lead to only 102 being appended, flagged IsNewRow 1.
				if (list4PropertyID_A.contains(currPropertyID_A)) {
					continue; // 若已经有，就跳过
				}

				int newRowIndex = othersDataTable.append();
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", assetsTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", assetsTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyID_A);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				// The head OID here is the caller's fourth argument, not the value looked up
				// through EAM_AssetFixed_TransFixed as in LoadAssetCardOther.
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetHeadOID);
				// IsNewRow 1 marks rows that SaveOthersAssetFixed will insert as new records.
				othersDataTable.setInt(newRowIndex, "IsNewRow", 1);
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 1);
				String PropertyType_A = "";
				Integer thisType = assetsTypeQuery.getInt("PropertyType");
				switch (thisType) {
					case 1:
						PropertyType_A = "NumberEditor";
						break;
					case 2:
						PropertyType_A = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType_A = "DefaultType";
						break;
					case 5:
						PropertyType_A = "DatePicker";
						break;
					default:
						PropertyType_A = "DefaultType";
						break;
				}
				othersDataTable.setString("PropertyType", PropertyType_A);
			}
		}

		// Load设备类型的信息
		if (equipTypeQuery != null && equipTypeQuery.size() > 0) {
			equipTypeQuery.beforeFirst();
			while (equipTypeQuery.next()) {
				Long currPropertyID_M = equipTypeQuery.getLong("OID"); // 如果有martix，取martix OID

				// Only stored rows tagged 2 can block an equipment definition here.
				if (list4PropertyID_M.contains(currPropertyID_M)) {
					continue; // 若已经有，就跳过
				}

				int newRowIndex = othersDataTable.append();
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setLong(newRowIndex, "SOID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", equipTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", equipTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyID_M);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetHeadOID);
				othersDataTable.setInt(newRowIndex, "IsNewRow", 1);
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 2);

				String PropertyType_M = "";
				Integer thisType = equipTypeQuery.getInt("PropertyType");
				switch (thisType) {
					case 1:
						PropertyType_M = "NumberEditor";
						break;
					case 2:
						PropertyType_M = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType_M = "DefaultType";
						break;
					case 5:
						PropertyType_M = "DatePicker";
						break;
					default:
						PropertyType_M = "DefaultType";
						break;
				}
				othersDataTable.setString("PropertyType", PropertyType_M);
			}
		}
		// The view table now holds the stored rows first, followed by the appended definitions;
		// its order follows the order of the three queries.
		return othersDataTable;
	}

	/**
	 * Saves the property view in two passes keyed on IsNewRow: rows marked 1 are inserted as new
	 * EAM_AssetCard_Other documents, and rows marked 2 only get their Value updated by OID. Rows
	 * with any other IsNewRow are left untouched. This method always returns null.
	 */
	public static DataTable SaveOthersAssetFixed(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable othersDataTable = document.get("EAM_AssetFixed_OtherView");

		// A missing or empty view table saves nothing and still returns null.
		if (othersDataTable != null && othersDataTable.size() > 0) {

			// 一、增
			// 1、“是否新行”为新行的
			othersDataTable.setFilter("IsNewRow == 1");
			// The loop below relies on size() and the indexed getters covering only the rows that
			// pass this filter.
			othersDataTable.filter();
			for (int i = 0; i < othersDataTable.size(); i++) {
				MidVE ve = context.getVE();
				IMetaFactory metaFactory = ve.getMetaFactory();
				MetaDataObject newMetaDataObject = metaFactory.getDataObject("EAM_AssetCard_Other");
				// A fresh document is built from the EAM_AssetCard_Other metadata for every new
				// row and marked new, so saving it inserts rather than updates.
				Document newDocument = DocumentUtil.newDocument(newMetaDataObject);
				newDocument.setNew();
				// The save below runs with this child context created from the caller's context.
				DefaultContext newContext = new DefaultContext(context);
				DataTable dataTable4Others = newDocument.get("EAM_AssetCard_Other");
				// Row 0 is written without an append, so this relies on the new document's table
				// already holding one row.
				int newRowIndex = 0;
				Long newOID = newContext.applyNewOID();
				// The inserted record gets a fresh OID from the child context, not the OID the
				// view row was given when it was loaded.
				dataTable4Others.setLong(newRowIndex, "OID", newOID);
				dataTable4Others.setLong(newRowIndex, "AssetHeadOID", othersDataTable.getLong(i, "AssetHeadOID"));
				dataTable4Others.setLong(newRowIndex, "AssetID", othersDataTable.getLong(i, "AssetID"));
				dataTable4Others.setString(newRowIndex, "PropertyCode", othersDataTable.getString(i, "PropertyCode"));
				dataTable4Others.setString(newRowIndex, "PropertyName", othersDataTable.getString(i, "PropertyName"));
				dataTable4Others.setString(newRowIndex, "PropertyType", othersDataTable.getString(i, "PropertyType"));
				dataTable4Others.setObject(newRowIndex, "Value", othersDataTable.getObject(i, "Value"));
				dataTable4Others.setLong(newRowIndex, "PropertyOID", othersDataTable.getLong(i, "PropertyOID"));
				// The category is copied so that a later LoadOthersAssetFixed puts the stored row
				// back into the right duplicate list.
				dataTable4Others.setInt(newRowIndex, "AssetOREquipment", othersDataTable.getInt(i, "AssetOREquipment")); // 1资产2设备
				// Each new property row is saved as its own single-row document, so N new rows
				// cost N separate saves.
				SaveData save = new SaveData("EAM_AssetCard_Other", null, newDocument);
				save.save(newContext);
			}
			// The filter must be cleared before the next one is set, so that the IsNewRow == 2
			// pass selects from the whole table rather than from rows already narrowed to new
			// ones.
			othersDataTable.clearFilter();

			// 二、改
			// “修改”就是直接Update SQL语句填入属性的Value
			// 2、“是否新行”为旧行的
			othersDataTable.setFilter("IsNewRow == 2");
			othersDataTable.filter();
			for (int i = 0; i < othersDataTable.size(); i++) {
				// For IsNewRow 2 rows this is the stored record's OID copied in by
				// LoadOthersAssetFixed, so the UPDATE hits that record; for example, a stored row
				// with OID 5001 gets its edited Value written to OID 5001.
				Long thisOID = othersDataTable.getLong(i, "OID");
				Object newValue = othersDataTable.getObject(i, "Value");
				// Only Value changes here. Code, name, type and links of an existing property row
				// stay as they were first inserted.
				String updateOthersSQL = "UPDATE EAM_AssetCard_Other SET Value = ? WHERE OID = ?";
				// One UPDATE per row through the caller's DB manager; an OID that matches no
				// record changes nothing.
				context.getDBManager().execPrepareUpdate(updateOthersSQL, newValue, thisOID);
			}
			// Clearing the filter leaves the table showing all rows again for any code that reads
			// it after the save.
			othersDataTable.clearFilter();
		}
		return null;
	}

	// 取选中数据明细列数据
	// 通过表key、列key、字符，取选中的明细表的列，以字符串形式展现
	public static String GetSelDtlFldValue(DefaultContext context,
			String tableKey, String fieldKey, String separator) throws Throwable {
		Document document = context.getDocument();
		DataTable dataTable = document.get(tableKey);
		String values = "";
		// A missing table or one without rows yields an empty string.
		if (dataTable != null && dataTable.size() > 0) {
			for (int i = 0; i < dataTable.size(); i++) {
				// Every row is read, with no check of a selection column. Each value is followed
				// by the separator, so values "A" and "B" with ";" build "A;B;".
				values += TypeConvertor.toString(dataTable.getObject(i, fieldKey)) + separator;
			}
		}
		// With the example above, "A;B;" becomes "A;B". An empty separator removes nothing.
		if (values.length() > 0) {
			// Drops the trailing separator added after the last value. Two rows whose values
			// convert to "" with "," give ",".
			return values.substring(0, values.length() - separator.length());
		} else {
			return "";
		}
	}

	// 根据登记检验明细，更新器具检出明细的上次检验日期和提醒状态
	public static void updateDate(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable detail = document.get("RegistrationInspectionDetail");
		if (!detail.isEmpty() && detail.size() > 0) {
			detail.beforeFirst();
		}

		// The loop walks the whole detail table, one UPDATE per row.
		while (detail.next()) {// 遍历明细，按来源ID更新检出明细
			// FromID holds the OID of the checkout detail row to update, and TestDate becomes its
			// LastDate.
			Long billID = detail.getLong("FromID");
			Date testDate = detail.getDateTime("TestDate");

			// AlertStatus is set to the same constant for every detail row, whatever its test
			// date.
			String update = "UPDATE EAM_UtensilCheckoutDtl set LastDate=?,AlertStatus=10454 where oid = ?";
			// A FromID that matches no row in EAM_UtensilCheckoutDtl updates nothing and raises no
			// error.
			context.getDBManager().execPrepareUpdate(update, testDate, billID);
		}
	}

	// 根据台账OID，加载台账属性信息
	public static DataTable LoadAssetCardOther2(DefaultContext context, Long oid) throws Throwable {
		String SQL4AssetCartH = "select * from EAM_AssetCard_H where oid =?";
		// Both tables are read from the database by the card OID, so unsaved edits in an open form
		// are not seen; the property rows are found by soid here, not by AssetID as in
		// LoadOthersAssetFixed.
		String SQL4AssetCartO = "select * from EAM_AssetCard_Other where soid =?";
		DataTable headDataTable = context.getDBManager().execPrepareQuery(SQL4AssetCartH, oid);
		DataTable othersDataTable = context.getDBManager().execPrepareQuery(SQL4AssetCartO, oid);
		// Reads the header query without a row index, so the card row comes from wherever that
		// table is positioned.
		Long thisAssetID = headDataTable.getLong("AssetFixedDtlOID"); // 本台账来源的资产卡片OID

		Long thisAssetsTypeID = headDataTable.getLong("AssetsTypeID"); // 资产类型OID
		Long thisEquipTypeID = headDataTable.getLong("EquipTypeID"); // 设备类型OID

		String SQL4AssetsType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_AssetsType_D WHERE SOID = ?";
		String SQL4EquipType = "SELECT OID,PropertyCode,PropertyName,PropertyType FROM EAM_EquipType_D WHERE SOID = ?";
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, thisAssetsTypeID);
		DataTable equipTypeQuery = context.getDBManager().execPrepareQuery(SQL4EquipType, thisEquipTypeID);

		// 判断重复
		ArrayList<Long> list4PropertyID = new ArrayList<Long>();
		// Same duplicate check as in LoadAssetCardOther, one list for both sources, built from the
		// stored rows of this card.
		othersDataTable.beforeFirst();
		while (othersDataTable.next()) {
			list4PropertyID.add(othersDataTable.getLong("PropertyOID"));
		}

		// 增加本资产号
		String SQL4AssetFixedOID = "SELECT a.OID FROM EAM_AssetFixed_H a LEFT JOIN EAM_AssetFixed_TransFixed b ON a.OID = b.SOID  WHERE b.OID = ?";
		DataTable assetFixedOID = context.getDBManager().execPrepareQuery(SQL4AssetFixedOID, thisAssetID);
		Long thisAssetFixedHeadOID = 0L;
		if (assetFixedOID != null && assetFixedOID.size() > 0) {
			thisAssetFixedHeadOID = assetFixedOID.getLong(0, "OID");
		}

		// Load资产类型的信息
		if (assetsTypeQuery != null && assetsTypeQuery.size() > 0) {
			assetsTypeQuery.beforeFirst();
			while (assetsTypeQuery.next()) {
				Long currPropertyOID = assetsTypeQuery.getLong("OID"); // 如果有martix，取martix OID
				if (list4PropertyID.contains(currPropertyOID)) {
					continue; // 若已经有，就跳过
				}
				// New rows go into the query result table, which is returned to the caller and not
				// written back to the database here.
				int newRowIndex = othersDataTable.append();
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", assetsTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", assetsTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyOID);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				// As in LoadAssetCardOther, this is 0 when the TransFixed lookup returned no row.
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetFixedHeadOID);
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 1);

				String PropertyType = "";
				Integer thisType = assetsTypeQuery.getInt("PropertyType");
				switch (thisType) {
					case 1:
						PropertyType = "NumberEditor";
						break;
					case 2:
						PropertyType = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType = "DefaultType";
						break;
					case 5:
						PropertyType = "DatePicker";
						break;
					default:
						PropertyType = "DefaultType";
						break;
				}
				othersDataTable.setString(newRowIndex, "PropertyType", PropertyType);
			}
		}

		// Load设备类型的信息
		if (equipTypeQuery != null && equipTypeQuery.size() > 0) {
			equipTypeQuery.beforeFirst();
			while (equipTypeQuery.next()) {
				Long currPropertyOID = equipTypeQuery.getLong("OID"); // 如果有martix，取martix OID
				if (list4PropertyID.contains(currPropertyOID)) {
					continue; // 若已经有，就跳过
				}
				int newRowIndex = othersDataTable.append();
				Long newOID = context.applyNewOID();
				othersDataTable.setLong(newRowIndex, "OID", newOID);
				othersDataTable.setString(newRowIndex, "PropertyCode", equipTypeQuery.getString("PropertyCode"));
				othersDataTable.setString(newRowIndex, "PropertyName", equipTypeQuery.getString("PropertyName"));
				othersDataTable.setLong(newRowIndex, "PropertyOID", currPropertyOID);
				othersDataTable.setLong(newRowIndex, "AssetID", thisAssetID);
				othersDataTable.setLong(newRowIndex, "AssetHeadOID", thisAssetFixedHeadOID);
				othersDataTable.setInt(newRowIndex, "AssetOREquipment", 2);

				String PropertyType = "";
				Integer thisType = equipTypeQuery.getInt("PropertyType");
				switch (thisType) {
					case 1:
						PropertyType = "NumberEditor";
						break;
					case 2:
						PropertyType = "NumberEditor";
						break;
					case 4: // 文本
						PropertyType = "DefaultType";
						break;
					case 5:
						PropertyType = "DatePicker";
						break;
					default:
						PropertyType = "DefaultType";
						break;
				}
				othersDataTable.setString(newRowIndex, "PropertyType", PropertyType);
			}
		}
		// Returns the stored rows followed by any appended definitions, in one table.
		return othersDataTable;
	}

}
