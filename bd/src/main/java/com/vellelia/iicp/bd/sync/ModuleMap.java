/*
 * Builds, from the metadata's data object list and BdConfig, which data objects belong to the main
 * module and to each configured module, then links main objects to module objects that share an
 * item key. This map holds the other modules by key, while the main module is kept apart in its
 * own field. loadData fills mainModule, this map and bdModuleMap in place, so it should run once
 * on a fresh instance; a second run adds onto the existing sets.
 */
package com.vellelia.iicp.bd.sync;

import com.vellelia.iicp.bd.cfg.BdConfig;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.cfg.ModuleConfig;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ModuleMap extends LinkedHashMap<String, Module> {
	private static final long serialVersionUID = 1L;
	private Module mainModule;
	private BdModuleMap bdModuleMap;

	public Module getMainModule() {
		if (mainModule == null) {
			mainModule = new Module();
		}
		return mainModule;
	}

	public void setMainModule(Module mainModule) {
		this.mainModule = mainModule;
	}

	public BdModuleMap getBdModuleMap() {
		if (bdModuleMap == null) {
			bdModuleMap = new BdModuleMap();
		}
		return bdModuleMap;
	}

	public void setBdModuleMap(BdModuleMap bdModuleMap) {
		this.bdModuleMap = bdModuleMap;
	}

	public void loadData(DefaultContext context) throws Throwable {
		MetaDataObjectList metaDataObjectList = context.getVE().getMetaFactory().getDataObjectList();

		BdConfig bdConfig = BdConfigManager.getBdConfig();
		Set<String> mainInclude = bdConfig.getInclude();
		Set<String> mainExclude = bdConfig.getExclude();
		Module mainModule = this.getMainModule();
		String mainKey = bdConfig.getKey();
		// The prefix rebuilds a main data object key from a module item key, e.g. key M and item
		// Dept give M_Dept.
		String mainPrefix = bdConfig.getKey() + "_";
		mainModule.setKey(mainKey);
		Set<String> mainModuleExclude = mainModule.getExclude();
		mainModuleExclude.addAll(mainExclude);

		Map<String, ModuleConfig> modulesConfig = bdConfig.getModules();

		for (MetaDataObjectProfile metaDataObjectProfile : metaDataObjectList) {
			MetaDataObject metaDataObject = metaDataObjectProfile.getDataObject();
			if (metaDataObject == null) {
				continue;
			}
			int secondaryType = metaDataObject.getSecondaryType();

			if (!(secondaryType == 3 || secondaryType == 5)) {
				continue;
			}

			String dataObjectKey = metaDataObject.getKey();

			// Splits at the first underscore, so A_B_C gives module A and item B_C; keys without
			// an underscore or with an empty side are skipped.
			int index = dataObjectKey.indexOf("_");

			if (index < 0) {
				continue;
			}

			String moduleKey = dataObjectKey.substring(0, index);
			String moduleItemKey = dataObjectKey.substring(index + 1);

			if (StringUtil.isBlankOrNull(moduleKey) || StringUtil.isBlankOrNull(moduleItemKey)) {
				continue;
			}

			// Main module: exclusion wins over inclusion, and an empty include set takes every
			// remaining object.
			if (moduleKey.equals(mainKey)) {
				if (mainExclude.contains(dataObjectKey)) {
					continue;
				}
				if (mainInclude.size() == 0) {
					this.addInclude(dataObjectKey, moduleItemKey, mainModule);
					continue;
				} else {
					if (mainInclude.contains(dataObjectKey)) {
						this.addInclude(dataObjectKey, moduleItemKey, mainModule);
					}
					continue;
				}
			} else {
				// Objects whose prefix is neither the main key nor a configured module are
				// dropped.
				ModuleConfig moduleConfig = modulesConfig.get(moduleKey);
				if (moduleConfig == null) {
					continue;
				}
				Set<String> moduleInclude = moduleConfig.getInclude();
				Set<String> moduleExclude = moduleConfig.getExclude();
				// The Module is created on the first object seen for its key, before the exclude
				// check, so a configured module appears in this map even when all its objects are
				// excluded; its exclude set copies the config's set once.
				Module module = this.get(moduleKey);
				if (module == null) {
					module = new Module();
					this.put(moduleKey, module);
					Set<String> exclude = module.getExclude();
					exclude.addAll(moduleExclude);
					module.setKey(moduleKey);
				}

				if (moduleExclude.contains(dataObjectKey)) {
					continue;
				}

				// A non-empty module include list alone decides. Without one, the main include
				// list filters by item key: A_Dept passes only if it contains M_Dept; with both
				// lists empty every object passes.
				if (moduleInclude.size() == 0) {
					if (mainInclude.size() == 0) {
						this.addInclude(dataObjectKey, moduleItemKey, module);
						continue;
					} else {
						String mainItemKey = mainPrefix + moduleItemKey;
						if (mainInclude.contains(mainItemKey)) {
							this.addInclude(dataObjectKey, moduleItemKey, module);
						}
						continue;
					}
				} else {
					if (moduleInclude.contains(dataObjectKey)) {
						this.addInclude(dataObjectKey, moduleItemKey, module);
					}
					continue;
				}
			}
		}

		BdModuleMap bdModuleMap = this.getBdModuleMap();
		Map<String, String> mainItemKeyMap = mainModule.getItemKeyMap();

		// Second pass: for each main item, gather the data object keys that other modules
		// registered under the same item key. With main entry Dept to M_Dept and module A holding
		// Dept to A_Dept, bdModuleMap gets M_Dept mapped to {A_Dept}; every main object gets an
		// entry, possibly an empty set.
		Collection<Module> moduleCol = this.values();

		for (Map.Entry<String, String> e : mainItemKeyMap.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			Set<String> keySet = bdModuleMap.computeIfAbsent(value, k -> new LinkedHashSet<String>());
			for (Module module : moduleCol) {
				String moduleItemKey = module.getItemKeyMap().get(key);
				if (StringUtil.isBlankOrNull(moduleItemKey)) {
					continue;
				}
				keySet.add(moduleItemKey);
			}
		}
	}

	/**
	 * Records the full key in the module's include set and maps the item key to it, the lookup
	 * that the second pass of loadData joins on.
	 */
	protected void addInclude(String dataObjectKey, String moduleItemKey, Module module) {
		Set<String> include = module.getInclude();
		Map<String, String> itemKeyMap = module.getItemKeyMap();

		include.add(dataObjectKey);
		itemKeyMap.put(moduleItemKey, dataObjectKey);
	}
}
