/*
 * Copies master-data records from the main module's data objects into the matching data object of
 * every other module that maps the same item key, saves each result, and returns JSON counts of
 * changed rows. syncMain walks every main item key and syncMainByItemKey handles one. Both go
 * through syncDataByItemKey, which reads each record in TLeft order. syncMainDataTable then loads
 * the record and, per module, builds a new document (newModule, newModuleByMain) or reloads and
 * updates the existing one (updateModule, updateModuleByMain) before saving. Column copying goes
 * through setValue and setBdData, and a single JSONObject collects counts as module key, then data
 * object caption, then table caption.
 */
package com.vellelia.iicp.bd.function;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.sync.BdModuleMap;
import com.vellelia.iicp.bd.sync.DictData;
import com.vellelia.iicp.bd.sync.DictItemKey;
import com.vellelia.iicp.bd.sync.DictModule;
import com.vellelia.iicp.bd.sync.DictTable;
import com.vellelia.iicp.bd.sync.ItemDictMap;
import com.vellelia.iicp.bd.sync.ItemKeyDictMap;
import com.vellelia.iicp.bd.sync.Module;
import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.iicp.bd.util.BdCacheUtil;
import com.vellelia.oa.meta.Field;
import com.vellelia.oa.meta.FieldMap;
import com.vellelia.oa.meta.Form;
import com.vellelia.oa.meta.FormMap;
import com.vellelia.oa.util.CommonUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.LoadFormData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static entry points are found by method name through the extension wrapper interface, so the
 * public method names and parameter lists form the callable contract.
 */
@SuppressWarnings("unused")
public class SyncDictFunction implements IStaticMethodByNameExtServiceWrapper {

	/**
	 * Builds a "key,caption;key,caption" list of the main item keys and their data object
	 * captions. For keys A and B the builder holds ";A,capA;B,capB", and the leading separator is
	 * dropped. An empty map yields "".
	 */
	public static String getSyncDictDropItem(DefaultContext _context) throws Throwable {
		ModuleMap moduleMap = BdCacheUtil.getModuleMap(_context);
		BdModuleMap bdModuleMap = moduleMap.getBdModuleMap();
		StringBuilder drop = new StringBuilder();
		for (String mainItemKey : bdModuleMap.keySet()) {
			// A key with no registered data object makes getDataObject return nothing usable, and
			// the caption lookup then fails, so every key in the map needs metadata.
			IMetaFactory metaFactory = _context.getVE().getMetaFactory();
			MetaDataObject mainMetaDataObject = metaFactory.getDataObject(mainItemKey);
			drop.append(";");
			drop.append(mainItemKey);
			drop.append(",");
			drop.append(mainMetaDataObject.getCaption());
		}
		// Strips only the single leading ";" that each entry adds before itself.
		if (drop.length() > 1) {
			drop = new StringBuilder(drop.substring(1));
		}
		return drop.toString();
	}

	/**
	 * Syncs every item key of the main module and returns the accumulated counts for all of them
	 * as one JSON string.
	 */
	public static String syncMain(DefaultContext _context) throws Throwable {
		Set<String> excludeField = BdConfigManager.getBdConfig().getExcludeField();
		IMetaFactory metaFactory = _context.getVE().getMetaFactory();
		ModuleMap moduleMap = BdCacheUtil.getModuleMap(_context);
		Module mainModule = moduleMap.getMainModule();
		Set<String> mainInclude = mainModule.getInclude();
		// Only the length of "<mainKey>_" is used, to cut that prefix off table keys later. For
		// key "BD" the length is 3.
		String mainKey = mainModule.getKey() + "_";
		int mainKeyLen = mainKey.length();
		Map<String, String> mainItemKeyMap = mainModule.getItemKeyMap();
		ItemKeyDictMap mainItemKeyDictMap = mainModule.getItemKeyDictMap();
		FormMap formMap = BdCacheUtil.getFormMap();
		JSONObject resultMessage = new JSONObject();

		// The map goes from the unprefixed item key, used to find each module's counterpart, to
		// the main module's own item key, used to load forms and metadata.
		for (Map.Entry<String, String> mainEntry : mainItemKeyMap.entrySet()) {
			String mainItemKey = mainEntry.getKey();
			String mainModuleItemKey = mainEntry.getValue();
			syncDataByItemKey(_context, excludeField, mainInclude, metaFactory, moduleMap, mainKeyLen, mainItemKeyDictMap, formMap, mainItemKey, mainModuleItemKey, resultMessage);
		}

		return CommonUtil.toJsonString(resultMessage);
	}

	/**
	 * Expects itemKey to be the main module's prefixed item key, e.g. "BD_Material" with
	 * mainKeyLen 3. The unprefixed "Material" is derived here and used to look up the other
	 * modules.
	 */
	public static String syncMainByItemKey(DefaultContext _context, String itemKey) throws Throwable {
		Set<String> excludeField = BdConfigManager.getBdConfig().getExcludeField();
		IMetaFactory metaFactory = _context.getVE().getMetaFactory();
		ModuleMap moduleMap = BdCacheUtil.getModuleMap(_context);
		Module mainModule = moduleMap.getMainModule();
		Set<String> mainInclude = mainModule.getInclude();
		String mainKey = mainModule.getKey() + "_";
		int mainKeyLen = mainKey.length();
		ItemKeyDictMap mainItemKeyDictMap = mainModule.getItemKeyDictMap();
		FormMap formMap = BdCacheUtil.getFormMap();
		String mainItemKey = itemKey.substring(mainKeyLen);
		JSONObject resultMessage = new JSONObject();
		syncDataByItemKey(_context, excludeField, mainInclude, metaFactory, moduleMap, mainKeyLen, mainItemKeyDictMap, formMap, mainItemKey, itemKey, resultMessage);
		return CommonUtil.toJsonString(resultMessage);
	}

	/**
	 * Reads the OID, SOID and Code of every stored record of one main data object. Records are
	 * handled one at a time, so a record that throws stops the rest of the run, and earlier saves
	 * have already been issued.
	 */
	protected static void syncDataByItemKey(DefaultContext _context, Set<String> excludeField, Set<String> mainInclude, IMetaFactory metaFactory, ModuleMap moduleMap, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap,
			FormMap formMap, String mainItemKey, String mainModuleItemKey, JSONObject resultMessage) throws Throwable, Exception {
		Form mainForm = formMap.getByKey(_context, mainModuleItemKey);
		FieldMap mainItemFieldMap = mainForm.getFieldMap(_context).getItemFieldMap();
		MetaDataObject mainMetaDataObject = metaFactory.getDataObject(mainModuleItemKey);
		MetaTableCollection mainMetaTableCollection = mainMetaDataObject.getTableCollection();
		MetaTable mainMainTable = mainMetaDataObject.getMainTable();
		String mainTableName = mainMainTable.getBindingDBTableName();
		// Oid>0 skips placeholder rows. TLeft ordering processes records in tree order, so parents
		// are synced before their children.
		String mainSql = "select Oid,Soid,Code from " + mainTableName + " where Oid>0 ORDER BY TLeft";
		IDBManager dbm = _context.getDBManager();
		DataTable mainDt = dbm.execPrepareQuery(mainSql);
		mainDt.beforeFirst();
		while (mainDt.next()) {
			syncMainDataTable(_context, excludeField, mainInclude, metaFactory, moduleMap, mainKeyLen, mainItemKeyDictMap, mainItemKey, mainForm, mainItemFieldMap, mainMetaDataObject, mainMetaTableCollection, dbm,
					mainDt, resultMessage);
		}
	}

	/**
	 * Syncs one main record, the current row of mainDt, into every module that maps mainItemKey,
	 * then saves each module document.
	 */
	protected static void syncMainDataTable(DefaultContext _context, Set<String> excludeField, Set<String> mainInclude, IMetaFactory metaFactory, ModuleMap moduleMap, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap,
			String mainItemKey, Form mainForm, FieldMap mainItemFieldMap, MetaDataObject mainMetaDataObject, MetaTableCollection mainMetaTableCollection, IDBManager dbm, DataTable mainDt,
			JSONObject resultMessage) throws Throwable, Exception {

		long bdOid = mainDt.getLong("OID");
		long bdSoid = mainDt.getLong("SOID");
		String bdCode = mainDt.getString("Code");
		@SuppressWarnings("deprecation")
		DefaultContext newLoadContext = new DefaultContext(_context);
		// The full main document, with all its tables, is loaded once and shared by every module
		// in the loop below.
		LoadData mainLoad = new LoadData(mainMetaDataObject, bdOid);
		Document mainDoc = mainLoad.load(newLoadContext, null);

		// moduleMap may include the main module itself. It is skipped only if it has no mapping
		// for mainItemKey.
		for (Map.Entry<String, Module> moduleEntry : moduleMap.entrySet()) {
			Module module = moduleEntry.getValue();
			Map<String, String> moduleItemKeyMap = module.getItemKeyMap();
			String moduleItemKey = moduleItemKeyMap.get(mainItemKey);
			// Modules without a counterpart item key, or whose key has no data object, are
			// silently skipped and get no entry in the result JSON.
			if (StringUtil.isBlankOrNull(moduleItemKey)) {
				continue;
			}
			String moduleEntryKey = moduleEntry.getKey();
			String moduleKey = moduleEntryKey + "_";
			MetaDataObject moduleMetaDataObject = metaFactory.getDataObject(moduleItemKey);
			if (moduleMetaDataObject == null) {
				continue;
			}

			// Message nodes are created lazily, so only modules that reach this point appear in
			// the result, possibly with empty tables.
			JSONObject moduleMessage = resultMessage.getJSONObject(moduleEntryKey);
			if (moduleMessage == null) {
				moduleMessage = new JSONObject();
				resultMessage.put(moduleEntryKey, moduleMessage);
			}

			Set<String> moduleInclude = module.getInclude();
			DictModule moduleDictModule = module.getDictModule();
			DictItemKey moduleDictItemKey = moduleDictModule.getValue(mainItemKey);
			ItemKeyDictMap moduleItemKeyDictMap = module.getItemKeyDictMap();
			MetaTable moduleMainTable = moduleMetaDataObject.getMainTable();
			String moduleTableName = moduleMainTable.getBindingDBTableName();
			// The module record is matched by the same OID as the main record. Identity is shared
			// across modules.
			String moduleSql = "select Oid,Soid,Code from " + moduleTableName + " where Oid>0 and Oid=?";
			DataTable moduleDt = dbm.execPrepareQuery(moduleSql, bdOid);
			// When no OID matches, a record with the same Code but a different OID would be a
			// conflicting duplicate, so the sync aborts with an exception naming both OIDs instead
			// of creating a second record.
			if (moduleDt.size() == 0) {
				String moduleCodeSql = "select Oid,Soid,Code from " + moduleTableName + " where Oid>0 and Code=?";
				moduleDt = dbm.execPrepareQuery(moduleCodeSql, bdCode);
				if (moduleDt.size() > 0) {
					throw new Exception("主数据“" + mainForm.getName() + "”：" + bdCode + "（" + bdOid + "），业务模块：“" + moduleEntry.getKey() + "”中，数据对象：“" + moduleMetaDataObject.getCaption() + "”：" + bdCode
							+ "（" + moduleDt.getLong("OID") + "），代码已存在，但对象标识不一致。");
				}
			}

			String dataObjectName = moduleMetaDataObject.getCaption();
			JSONObject tableMessage = moduleMessage.getJSONObject(dataObjectName);
			if (tableMessage == null) {
				tableMessage = new JSONObject();
				moduleMessage.put(dataObjectName, tableMessage);
			}

			Document moduleDoc;
			// moduleDt here is either the OID match or an empty code lookup. Empty means the
			// record is created, otherwise it is updated.
			if (moduleDt.size() == 0) {
				moduleDoc = newModule(_context, excludeField, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, mainMetaTableCollection, bdOid, bdSoid, mainDoc, moduleItemKey, moduleKey,
						moduleInclude, moduleMetaDataObject, moduleDictItemKey, moduleItemKeyDictMap, bdCode, tableMessage);
			} else {
				moduleDoc = updateModule(_context, excludeField, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, mainMetaTableCollection, bdOid, bdSoid, mainDoc, moduleItemKey, moduleKey,
						moduleInclude, moduleDictItemKey, moduleItemKeyDictMap, moduleDt, bdCode, tableMessage);
			}
			// Each module document is saved right after it is built, so a later exception does not
			// undo saves already issued for earlier modules.
			SaveData moduleSave = new SaveData(moduleMetaDataObject, null, moduleDoc);
			@SuppressWarnings("deprecation")
			DefaultContext newSaveContext = new DefaultContext(_context);
			moduleSave.save(newSaveContext);

		}
	}

	/**
	 * Creates a fresh module document and fills every module table that has a counterpart in the
	 * main data object, adding per-table counts of rows that received a value.
	 */
	protected static Document newModule(DefaultContext _context, Set<String> excludeField, Set<String> mainInclude, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap, Form mainForm, FieldMap mainItemFieldMap,
			MetaTableCollection mainMetaTableCollection, long bdOid, long bdSoid, Document mainDoc, String moduleItemKey, String moduleKey, Set<String> moduleInclude, MetaDataObject moduleMetaDataObject,
			DictItemKey moduleDictItemKey, ItemKeyDictMap moduleItemKeyDictMap, String bdCode, JSONObject tableMessage) throws Throwable, Exception {
		Document moduleDoc = DocumentUtil.newDocument(moduleMetaDataObject);
		moduleDoc.setNew();
		for (MetaTable mainMetaTable : mainMetaTableCollection) {
			String mainTableKey = mainMetaTable.getKey();
			DataTable mainDataTable = mainDoc.get(mainTableKey);
			DataTableMetaData mainMetaData = mainDataTable.getMetaData();
			// Columns in the configured exclude set are never copied. The list is rebuilt per
			// table because each table has its own columns.
			List<String> mainColumnNameList = new ArrayList<>();
			for (int i = 0; i < mainMetaData.getColumnCount(); i++) {
				String columnName = mainMetaData.getColumnInfo(i).getColumnKey();
				if (excludeField.contains(columnName)) {
					continue;
				}
				mainColumnNameList.add(columnName);
			}

			// Maps a main table key onto the module's table by swapping the prefix. For example,
			// with main key "BD_" (mainKeyLen 3) and module key "MM_", "BD_Material" becomes
			// "MM_Material". A table the module data object does not define is skipped.
			String mainTableKeySub = mainTableKey.substring(mainKeyLen);
			String moduleTableKey = moduleKey + mainTableKeySub;
			DictTable moduleDictTable = moduleDictItemKey.getValue(moduleTableKey);
			DataTable moduleDataTable = moduleDoc.get(moduleTableKey);
			if (moduleDataTable == null) {
				continue;
			}
			MetaTable moduleMetaTable = moduleDoc.getMetaDataObject().getMetaTable(moduleTableKey);
			// Points the dictionary table at the physical table bound to the module table, before
			// rows are copied.
			moduleDictTable.setTableName(moduleMetaTable.getBindingDBTableName());
			String tableCaption = moduleMetaTable.getCaption();

			int resultNum = newModuleByMain(_context, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, bdOid, bdSoid, moduleItemKey, moduleKey, moduleInclude, moduleItemKeyDictMap,
					mainDataTable, mainColumnNameList, moduleDictTable, moduleDataTable, mainMetaTable, bdCode);

			// Tables with no changed rows get no counter. Otherwise the count adds to any earlier
			// total for that caption, for example across several records.
			if (resultNum > 0) {
				int num = tableMessage.getIntValue(tableCaption);
				num += resultNum;
				tableMessage.put(tableCaption, num);
			}
		}
		return moduleDoc;
	}

	/**
	 * Fills the module table with one new row per main row and returns how many rows had at least
	 * one non-null value copied.
	 */
	protected static Integer newModuleByMain(DefaultContext _context, Set<String> mainInclude, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap, Form mainForm, FieldMap mainItemFieldMap, long bdOid, long bdSoid,
			String moduleItemKey, String moduleKey, Set<String> moduleInclude, ItemKeyDictMap moduleItemKeyDictMap, DataTable mainDataTable, List<String> mainColumnNameList, DictTable moduleDictTable,
			DataTable moduleDataTable, MetaTable mainMetaTable, String bdCode) throws Throwable, Exception {
		int resultNum = 0;
		// Clearing first means the module table mirrors the main table row for row. Any template
		// rows of the new document are discarded.
		moduleDataTable.clear();
		mainDataTable.beforeFirst();
		while (mainDataTable.next()) {
			long mainOid = mainDataTable.getLong("OID");
			// Inserted rows have no original values, so setValue treats every non-null main value
			// as a change.
			moduleDataTable.insert();
			boolean rowChanged = false;
			for (String mainColumnName : mainColumnNameList) {
				boolean result = setValue(_context, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, bdOid, bdSoid, moduleItemKey, moduleKey, moduleInclude, moduleItemKeyDictMap, mainDataTable,
						moduleDictTable, moduleDataTable, mainColumnName, mainMetaTable, bdCode);
				if (result) {
					rowChanged = true;
				}
			}
			if (rowChanged) {
				resultNum++;
			}
			// Stamped after the column copy, so the OID and Enable set here win over any values
			// copied by setValue.
			setBdData(mainDataTable, moduleDataTable, mainOid);
		}
		return resultNum;
	}

	/**
	 * Loads the existing module record by its OID, marks it modified so the save writes it, and
	 * merges every main table into the corresponding module table.
	 */
	protected static Document updateModule(DefaultContext _context, Set<String> excludeField, Set<String> mainInclude, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap, Form mainForm, FieldMap mainItemFieldMap,
			MetaTableCollection mainMetaTableCollection, long bdOid, long bdSoid, Document mainDoc, String moduleItemKey, String moduleKey, Set<String> moduleInclude, DictItemKey moduleDictItemKey,
			ItemKeyDictMap moduleItemKeyDictMap, DataTable moduleDt, String bdCode, JSONObject tableMessage) throws Throwable, Exception {
		long moduleOid = moduleDt.getLong("OID");
		LoadFormData moduleLoad = new LoadFormData(moduleItemKey, moduleOid);
		Document moduleDoc = moduleLoad.load(_context, null);
		moduleDoc.setModified();
		for (MetaTable mainMetaTable : mainMetaTableCollection) {
			String mainTableKey = mainMetaTable.getKey();
			DataTable mainDataTable = mainDoc.get(mainTableKey);
			DataTableMetaData mainMetaData = mainDataTable.getMetaData();
			List<String> mainColumnNameList = new ArrayList<>();
			for (int i = 0; i < mainMetaData.getColumnCount(); i++) {
				String columnName = mainMetaData.getColumnInfo(i).getColumnKey();
				if (excludeField.contains(columnName)) {
					continue;
				}
				mainColumnNameList.add(columnName);
			}

			String mainTableKeySub = mainTableKey.substring(mainKeyLen);
			String moduleTableKey = moduleKey + mainTableKeySub;
			DictTable moduleDictTable = moduleDictItemKey.getValue(moduleTableKey);
			DataTable moduleDataTable = moduleDoc.get(moduleTableKey);
			if (moduleDataTable == null) {
				continue;
			}
			MetaTable moduleMetaTable = moduleDoc.getMetaDataObject().getMetaTable(moduleTableKey);
			moduleDictTable.setTableName(moduleMetaTable.getBindingDBTableName());
			String tableCaption = moduleMetaTable.getCaption();

			int resultNum = updateModuleByMain(_context, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, bdOid, bdSoid, moduleItemKey, moduleKey, moduleInclude, moduleItemKeyDictMap,
					mainDataTable, mainColumnNameList, moduleDictTable, moduleDataTable, mainMetaTable, bdCode);
			if (resultNum > 0) {
				int num = tableMessage.getIntValue(tableCaption);
				num += resultNum;
				tableMessage.put(tableCaption, num);
			}

		}
		return moduleDoc;
	}

	/**
	 * Merges one main table into the existing module table by matching rows, updating changed
	 * columns, appending unmatched main rows, and disabling module rows whose source is gone.
	 * Returns the number of rows changed.
	 */
	protected static Integer updateModuleByMain(DefaultContext _context, Set<String> mainInclude, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap, Form mainForm, FieldMap mainItemFieldMap, long bdOid, long bdSoid,
			String moduleItemKey, String moduleKey, Set<String> moduleInclude, ItemKeyDictMap moduleItemKeyDictMap, DataTable mainDataTable, List<String> mainColumnNameList, DictTable moduleDictTable,
			DataTable moduleDataTable, MetaTable mainMetaTable, String bdCode) throws Throwable, Exception {
		int resultNum = 0;
		// The disable pass runs before matching, and counts as at most one change however many
		// rows it disables.
		if (moduleDataTable.getMetaData().constains("Enable")) {
			boolean result = setNoData(mainDataTable, moduleDataTable);
			if (result) {
				resultNum++;
			}
		}
		// Rows that already carry a main OID are matched by OID. Rows without one (OID <= 0) are
		// matched by Code in head tables and by Sequence in detail tables. With duplicate codes or
		// sequences, the last row seen wins.
		LinkedHashMap<Long, Integer> moduleOidBookmarkMap = new LinkedHashMap<>();
		LinkedHashMap<String, Integer> moduleCodeBookmarkMap = new LinkedHashMap<>();
		LinkedHashMap<Integer, Integer> moduleSequenceBookmarkMap = new LinkedHashMap<>();
		moduleDataTable.beforeFirst();

		while (moduleDataTable.next()) {
			long moduleBdOid = moduleDataTable.getLong("OID");
			int bookmark = moduleDataTable.getBookmark();
			if (moduleBdOid <= 0) {
				if (mainMetaTable.isHead()) {
					String moduleCode = moduleDataTable.getString("Code");
					moduleCodeBookmarkMap.put(moduleCode, bookmark);
				} else {
					int moduleSequence = moduleDataTable.getInt("Sequence");
					moduleSequenceBookmarkMap.put(moduleSequence, bookmark);
				}
			} else {
				moduleOidBookmarkMap.put(moduleBdOid, bookmark);
			}
		}

		mainDataTable.beforeFirst();
		while (mainDataTable.next()) {
			long mainOid = mainDataTable.getLong("OID");
			Integer moduleBookMark = moduleOidBookmarkMap.get(mainOid);
			// Match order: OID first, then Code or Sequence, otherwise a new row is appended. For
			// example, a detail row with no OID and Sequence 2 is reused for the main row whose
			// Sequence is 2.
			if (moduleBookMark == null) {
				if (mainMetaTable.isHead()) {
					String mainCode = mainDataTable.getString("Code");
					moduleBookMark = moduleCodeBookmarkMap.get(mainCode);
					if (moduleBookMark == null) {
						moduleDataTable.append();
					} else {
						moduleDataTable.setBookmark(moduleBookMark);
					}
				} else {
					int mainSequence = mainDataTable.getInt("Sequence");
					moduleBookMark = moduleSequenceBookmarkMap.get(mainSequence);
					if (moduleBookMark == null) {
						moduleDataTable.append();
					} else {
						moduleDataTable.setBookmark(moduleBookMark);
					}
				}
			} else {
				moduleDataTable.setBookmark(moduleBookMark);
			}
			// A row counts once if any column changed, regardless of how many columns changed.
			boolean rowChanged = false;
			for (String mainColumnName : mainColumnNameList) {
				boolean result = setValue(_context, mainInclude, mainKeyLen, mainItemKeyDictMap, mainForm, mainItemFieldMap, bdOid, bdSoid, moduleItemKey, moduleKey, moduleInclude, moduleItemKeyDictMap, mainDataTable,
						moduleDictTable, moduleDataTable, mainColumnName, mainMetaTable, bdCode);
				if (result) {
					rowChanged = true;
				}
			}
			if (rowChanged) {
				resultNum++;
			}
			// A row that was matched by Code or Sequence receives the main OID here, so the next
			// sync matches it by OID.
			setBdData(mainDataTable, moduleDataTable, mainOid);
		}
		return resultNum;
	}

	/**
	 * Copies the main row's OID to the module row, and also Enable when the module table has an
	 * Enable column. The main table is then assumed to have one as well.
	 */
	private static void setBdData(DataTable mainDataTable, DataTable moduleDataTable, long mainOid) {
		moduleDataTable.setLong("OID", mainOid);
		if (moduleDataTable.getMetaData().constains("Enable")) {
			int enable = mainDataTable.getInt("Enable");
			moduleDataTable.setInt("Enable", enable);
		}
	}

	// Marks module rows whose source row is missing or not enabled as Enable = -1
	private static Boolean setNoData(DataTable mainDataTable, DataTable moduleDataTable) {
		// Only main rows with Enable > 0 count as present. A module row pointing to a disabled
		// main row is set to -1 here, but the later per-row pass overwrites it with the main row's
		// own Enable.
		boolean result = false;
		LinkedHashMap<Long, Integer> mainOidBookmarkMap = new LinkedHashMap<>();
		mainDataTable.beforeFirst();
		while (mainDataTable.next()) {
			long id = mainDataTable.getLong("OID");
			int enable = mainDataTable.getInt("Enable");
			if (enable > 0) {
				mainOidBookmarkMap.put(id, mainDataTable.getBookmark());
			}
		}

		// Walks backwards from after the last row. Rows without a main OID are left alone, since
		// they were never linked.
		moduleDataTable.afterLast();
		while (moduleDataTable.previous()) {
			long moduleBdOid = moduleDataTable.getLong("OID");
			if (moduleBdOid <= 0) {
				continue;
			}
			if (mainOidBookmarkMap.containsKey(moduleBdOid)) {
				continue;
			}
			// Rows already at -1 are not counted again, so an unchanged table reports no change.
			if (!moduleDataTable.getInt("Enable").equals(-1)) {
				moduleDataTable.setInt("Enable", -1);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Copies one column from the current main row to the current module row and returns true only
	 * if the module value differed from its loaded original.
	 */
	protected static Boolean setValue(DefaultContext _context, Set<String> mainInclude, int mainKeyLen, ItemKeyDictMap mainItemKeyDictMap, Form mainForm, FieldMap mainItemFieldMap, long bdOid, long bdSoid,
			String moduleItemKey, String moduleKey, Set<String> moduleInclude, ItemKeyDictMap moduleItemKeyDictMap, DataTable mainDataTable, DictTable moduleDictTable, DataTable moduleDataTable,
			String mainColumnName, MetaTable mainMetaTable, String bdCode) throws Throwable, Exception {
		boolean result = false;
		Object value = mainDataTable.getObject(mainColumnName);
		// Only columns that are reference fields of the main form are checked. The value is
		// treated as an OID, and a positive OID pointing to an included item key must resolve in
		// that key's dictionary, or the sync aborts naming the record code and field.
		Field mainField = mainItemFieldMap.get(mainColumnName);
		if (mainField != null) {
			long mainFieldOid = TypeConvertor.toLong(value);
			if (mainFieldOid > 0) {
				String mainFieldItemKey = mainField.getItemKey();
				if (mainInclude.contains(mainFieldItemKey)) {
					ItemDictMap mainFieldItemDictMap = mainItemKeyDictMap.getValue(_context, mainFieldItemKey);
					DictData mainFieldDict = mainFieldItemDictMap.getByKey(_context, mainFieldOid);
					if (mainFieldDict == null) {
						throw new Exception("主数据“" + mainForm.getName() + "”：" + bdCode + "，字段：“" + mainField.getName() + "”：" + mainFieldOid + "，未存在");

					}
				}
			}
		}
		// Comparison is against the loaded original, not the current value. A column already set
		// earlier in this pass therefore still counts as changed if it differs from what was
		// loaded.
		Object originalValue = moduleDataTable.getOriginalObject(mainColumnName);
		// A null original takes any non-null value as a change. Null to null is no change.
		if (originalValue == null) {
			if (value != null) {
				moduleDataTable.setObject(mainColumnName, value);
				result = true;
			}
		} else {
			// equals is the value object's own equality, so a value of another Java type counts as
			// changed even when numerically equal.
			if (!originalValue.equals(value)) {
				moduleDataTable.setObject(mainColumnName, value);
				result = true;
			}
		}
		return result;
	}

}
