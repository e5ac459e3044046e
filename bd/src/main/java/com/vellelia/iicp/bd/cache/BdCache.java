package com.vellelia.iicp.bd.cache;

import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.yigo.mid.base.DefaultContext;

public class BdCache {
	private volatile ModuleMap moduleMap;

	/**
	 * Loads the map on the first call whose load completes; the map is cached only once it is
	 * whole. Later calls return the cached map and ignore their context until setModuleMap
	 * replaces it.
	 */
	public ModuleMap getModuleMap(DefaultContext context) throws Throwable {
		if (moduleMap == null) {
			ModuleMap map = new ModuleMap();
			map.loadData(context);
			moduleMap = map;
		}
		return moduleMap;
	}

	public void setModuleMap(ModuleMap moduleMap) {
		this.moduleMap = moduleMap;
	}
}
