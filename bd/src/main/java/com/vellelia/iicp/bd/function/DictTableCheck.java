/*
 * Verifies, when master data sync is enabled, that the modules referencing each master data item
 * have matching tables and columns. For each item of the main module, each main table key has the
 * main module prefix replaced by a module's prefix, and the result is looked up in that module's
 * data object. checkColumn then compares the columns. A missing table or column, or a differing
 * data type, throws with the object, table and column keys; otherwise the matched module tables
 * are returned.
 */
package com.vellelia.iicp.bd.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.sync.Module;
import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.iicp.bd.util.BdCacheUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictTableCheck implements IStaticMethodByNameExtServiceWrapper {

	public static List<MetaTable> dictTableCheck(DefaultContext _context) throws Throwable {

		List<MetaTable> retList = new ArrayList<MetaTable>();
		
		// 判断是否启用主数据同步。
		if (!BdConfigManager.getBdConfig().getEnable()) {
			// Disabled sync gives an empty list rather than null.
			return retList;
		}
		
		// 从缓存获取模块列表。模块列表包含主模块。
		ModuleMap moduleMap = BdCacheUtil.getModuleMap(_context);
		IMetaFactory factory = _context.getVE().getMetaFactory();

		// 构建主模块
		Module mainModule = moduleMap.getMainModule();
		Map<String, String> mainItemKeyMap = mainModule.getItemKeyMap();
		// The prefix length is used to strip the main module key and underscore from table keys:
		// with main key "A", "A_Item" becomes "Item".
		String mainKey = mainModule.getKey() + "_";
		int mainKeyLen = mainKey.length();
		
		// 处理每个主数据项。
		for (Map.Entry<String, String> entry : mainItemKeyMap.entrySet()) {
			
			// mainItemKey 主数据项编码。
			String mainItemKey = entry.getKey();
			// mainModuleItemKey 主模块数据项编码。
			String mainModuleItemKey = entry.getValue();
			MetaDataObject mainMDO = factory.getDataObject(mainModuleItemKey);
			MetaTableCollection mainMTC = mainMDO.getTableCollection();

			// 其它业务模块
			for (Map.Entry<String, Module> moduleEntry : moduleMap.entrySet()) {
				Module module = moduleEntry.getValue();
				Map<String, String> moduleItemKeyMap = module.getItemKeyMap();
				String moduleItemKey = moduleItemKeyMap.get(mainItemKey);
				if (StringUtil.isBlankOrNull(moduleItemKey)) {
					// 模块未引用主数据项。
					continue;
				}


				String moduleKey = moduleEntry.getKey() + "_";
				MetaDataObject moduleMDO = factory.getDataObject(moduleItemKey);
				// A module item key that resolves to no data object is skipped rather than
				// reported.
				if (moduleMDO == null) {
					continue;
				}
				
				for (MetaTable mainMetaTable : mainMTC) {

					String mainTableKey = mainMetaTable.getKey();
					// Precondition: every main table key starts with the main prefix; a shorter
					// key makes substring throw.
					String mainTableKeySub = mainTableKey.substring(mainKeyLen);
					// Module key "B" and main table "A_Item" give "B_Item".
					String key = moduleKey + mainTableKeySub;
					MetaTable moduleMetaTable = moduleMDO.getMetaTable(key);
					
					boolean tableChanged = true;
								
					
					if (moduleMetaTable == null) {
						 // 表不存在。
						throw new Exception("主数据的数据对象“" + mainMDO.getKey() 
						+ "”，数据源表：“" + mainMetaTable.getKey() 
						+ "”，和业务模块的数据对象：“" + moduleMDO.getKey() + "”，数据源表不一致。");
					} else {
						// 表存在，检查字段。
						tableChanged = checkColumn(mainMDO, moduleMDO, mainMetaTable, moduleMetaTable);
					}
					// checkColumn either returns true or throws, so every table that passes the
					// checks is added to the result.
					if (tableChanged) {
						retList.add(moduleMetaTable);
						
					}
				}
			}
		}

		return retList;

	}

	/**
	 * Compares each non-excluded column of the main table with the same key in the module table,
	 * throwing on a missing column or a different data type. Length and other attributes are not
	 * compared. Returns true whenever no mismatch is found.
	 */
	protected static Boolean checkColumn(MetaDataObject mainMDO, MetaDataObject moduleMDO,
			MetaTable mainMetaTable, MetaTable moduleMetaTable) throws Exception {

		// Configured excluded field keys are skipped on the main side, so they may be absent from
		// or typed differently in module tables.
		Set<String> excludeField = BdConfigManager.getBdConfig().getExcludeField();

		boolean ret = true;

		for (MetaColumn mainColumn : mainMetaTable.items()) {
			// mainColumn 主模块的字段。

			String mainKey = mainColumn.getKey();

			if (excludeField.contains(mainKey)) {
				// 防止排除字段的同步。
				continue;
			}

			MetaColumn moduleColumn = (MetaColumn) moduleMetaTable.get(mainKey);

			if (moduleMetaTable.containsKey(mainKey)) {
				// 模块已存在此字段。

				if (mainColumn.getDataType() == moduleColumn.getDataType()) {
					// 字段类型一致。内容长度等没管。
					continue;
				} else {
					// 字段类型不一致。
					throw new Exception("主数据的数据对象“" + mainMDO.getKey() 
							+ "”，数据源表：“" + mainMetaTable.getKey() 
							+ "”，数据列：“" + mainColumn.getKey()
							+ "”，和业务模块的数据对象：“" + moduleMDO.getKey()
							+ "”，数据源表：“" + moduleMetaTable.getKey()
							+ "”，数据列：“" + moduleColumn.getKey()
							+ "”，数据类型不一致。");

				}

			} else {
				// 模块不存在此字段。
				throw new Exception("主数据的数据对象“" + mainMDO.getKey() 
				+ "”，数据源表：“" + mainMetaTable.getKey() 
				+ "”，数据列：“" + mainColumn.getKey()
				+ "”，和业务模块的数据对象：“" + moduleMDO.getKey()
				+ "”，数据源表：“" + moduleMetaTable.getKey()
				+ "”，数据列不一致“");

			}

		}

		return ret;
	}

}
