package com.vellelia.iicp.bd.cache;

import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.yigo.mid.base.DefaultContext;

public class BdCache {
	private ModuleMap moduleMap;

	/**
	 * Loads the map on the first call only. Later calls return the cached map and ignore their
	 * context until setModuleMap replaces it.
	 */
	public ModuleMap getModuleMap(DefaultContext context) throws Throwable {
		if (moduleMap == null) {
			moduleMap = new ModuleMap();
			moduleMap.loadData(context);
		}
		return moduleMap;
	}

	public void setModuleMap(ModuleMap moduleMap) {
		this.moduleMap = moduleMap;
	}
}
