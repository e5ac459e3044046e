/*
 * Aligns business module data objects with the main module when master data sync is enabled, then
 * optionally rebuilds their physical tables. For each master data item and each module referencing
 * it, a table missing from the module is cloned from the main table with its names re-prefixed. A
 * table the module already has receives any main columns it lacks. Every module table also
 * receives missing columns from the BD_SyncTemplate head or detail table. Changed tables are
 * returned, and when table rebuild is configured, the module's schema tables are rebuilt through
 * SchemaProcess.
 */
package com.vellelia.iicp.bd.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.sync.Module;
import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.iicp.bd.util.BdCacheUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yes.mid.schemamgr.SchemaProcess;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.schema.MetaSchemaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictTableRebuild implements IStaticMethodByNameExtServiceWrapper {

	public static List<MetaTable> dictTableRebuild(DefaultContext _context) throws Throwable {

		List<MetaTable> retList = new ArrayList<MetaTable>();
		
		// 判断是否启用主数据同步。
		if (!BdConfigManager.getBdConfig().getEnable()) {
			return retList;
		}
		
		// 判断是否同步物理表。
		boolean isRebuild = BdConfigManager.getBdConfig().getTableRebuild();  

		// 从缓存获取模块列表。模块列表包含主模块。
		ModuleMap moduleMap = BdCacheUtil.getModuleMap(_context);
		IMetaFactory factory = _context.getVE().getMetaFactory();

		// 获取同步模版。
		MetaDataObject sync_mdo = factory.getDataObject("BD_SyncTemplate");
		// The template's head and detail tables act as column sources for module tables.
		MetaTable	   sync_mdtH = sync_mdo.getMetaTable("BD_SyncTemplate");		// 同步模版表头数据表。
		MetaTable	   sync_mdtD = sync_mdo.getMetaTable("BD_SyncTemplate_D");		// 同步模版表体数据表。
		
		// 获取数据库管理类。
		IDBManager dbm = _context.getDBManager();

		// 构建主模块
		Module mainModule = moduleMap.getMainModule();
		Map<String, String> mainItemKeyMap = mainModule.getItemKeyMap();
		String mainKey = mainModule.getKey() + "_";
		int mainKeyLen = mainKey.length();

		// One SchemaProcess instance serves every rebuild in this call.
		SchemaProcess process = new SchemaProcess();
		
		// 处理每个主数据项。
		for (Map.Entry<String, String> entry : mainItemKeyMap.entrySet()) {

			// mainItemKey 主数据项编码。
			String mainItemKey = entry.getKey();
			// mainModuleItemKey 主模块数据项编码。
			String mainModuleItemKey = entry.getValue();
			MetaDataObject mainMDO = factory.getDataObject(mainModuleItemKey);
			MetaTableCollection mainMTC = mainMDO.getTableCollection();

			// 数据对象是否改变。改变了才会重建表结构。
			boolean changedMDO = false;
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
				if (moduleMDO == null) {
					continue;
				}
				
				for (MetaTable mainMetaTable : mainMTC) {

					String mainTableKey = mainMetaTable.getKey();
					// Same prefix swap as the lookup key: module "B" and "A_Item" give "B_Item".
					String mainTableKeySub = mainTableKey.substring(mainKeyLen);
					String key = moduleKey + mainTableKeySub;
					MetaTable moduleMetaTable = moduleMDO.getMetaTable(key);
					boolean tableChanged = false;
					 
					if (moduleMetaTable == null) {
						 // 表不存在。
						moduleMetaTable = (MetaTable) mainMetaTable.clone();
						moduleMetaTable.setKey(key);

						String mainName = mainMetaTable.getParentKey();
						if( !StringUtil.isBlankOrNull( mainName ) ) {
							String mainNameSub = mainName.substring(mainKeyLen);		
							String moduleName = moduleKey + mainNameSub;
							moduleMetaTable.setParentKey(moduleName);
						}
						
						mainName = mainMetaTable.getDBTableName();
						if( !StringUtil.isBlankOrNull( mainName ) ) {
							String mainNameSub = mainName.substring(mainKeyLen);		
							String moduleName = moduleKey + mainNameSub;
							moduleMetaTable.setDBTableName(moduleName);
						}
						
						mainName = mainMetaTable.getIndexPrefix();
						if( !StringUtil.isBlankOrNull( mainName ) ) {
							String mainNameSub = mainName.substring(mainKeyLen);		
							String moduleName = moduleKey + mainNameSub;
							moduleMetaTable.setIndexPrefix(moduleName);
						}						
						
						// Runs after all renames and before the table joins the module's
						// collection.
						moduleMetaTable.doPostProcess(0, null);

						MetaTableCollection moduleMetaTableCollection = moduleMDO.getTableCollection();
						// Registers the new table both in the module's table collection and in its
						// logical table list under the new key.
						moduleMetaTableCollection.add(moduleMetaTable);
						moduleMetaTableCollection.getTableLogicList().add(key);
						
						tableChanged = true;
					} else {
						// 表存在，检查字段。
						tableChanged = appendColumn(mainMetaTable, moduleMetaTable);
					}

					// 更新同步模版。
					boolean syncModuleChanged = false;
					// Head tables draw from the template head table and all others from the detail
					// table; the template is the source, so the module table gains template
					// columns.
					if( moduleMetaTable.isHead() ){
						syncModuleChanged = appendColumn(sync_mdtH, moduleMetaTable);
					}
					else{
						syncModuleChanged = appendColumn(sync_mdtD, moduleMetaTable);
					}
					
					// A table counts as changed when it was created, gained main columns, or
					// gained template columns.
					if (tableChanged || syncModuleChanged) {
						retList.add(moduleMetaTable);
						changedMDO = true;
					}
				}

				// The rebuild covers every schema table of the module's data object, not only
				// changed ones, and runs after all that module's tables are handled.
				if (isRebuild && changedMDO ) {
					// 重建表结构
					List<MetaSchemaTable> smList = moduleMDO.getSchemeTableList();
					for (MetaSchemaTable sm : smList) {
						process.tableRebuild(dbm, sm);
					}
				}

			}

		}

		return retList;

	}

	/**
	 * 增加列。
	 * @param mainMetaTable		来源表。
	 * @param moduleMetaTable	目标表。
	 * @return 是否更新了。 	true更新了，false没有更新。
	 */
	protected static Boolean appendColumn(MetaTable mainMetaTable, MetaTable moduleMetaTable) {

		// Excluded keys are never copied, even when the target lacks them.
		Set<String> excludeField = BdConfigManager.getBdConfig().getExcludeField();

		boolean ret = false;

		for (MetaColumn mainColumn : mainMetaTable.items()) {
			// mainColumn 主模块的字段。

			String mainKey = mainColumn.getKey();

			if (excludeField.contains(mainKey)) {
				// 防止排除字段的同步。
				continue;
			}

			// Matching is by key only; an existing column with another data type is left
			// unchanged.
			if (moduleMetaTable.containsKey(mainKey)) {
				// 模块已存在此字段。
				continue;
			} else {
				// 模块不存在此字段。
				MetaColumn moduleColumn = (MetaColumn) mainColumn.clone();
				// Source columns X and Y against a target holding only X add a clone of Y and
				// return true.
				moduleMetaTable.add(moduleColumn);
				ret = true;
			}

		}

		// False means the target already had every non-excluded source column.
		return ret;
	}

}
