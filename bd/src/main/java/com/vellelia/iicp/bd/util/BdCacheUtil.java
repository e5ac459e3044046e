/*
 * Static helpers reach the shared BdCache through the inherited cache lookup, and let callers drop
 * either the whole cache or only its module map.
 */
package com.vellelia.iicp.bd.util;

import com.vellelia.iicp.bd.cache.BdCache;
import com.vellelia.iicp.bd.sync.ModuleMap;
import com.vellelia.oa.cache.CacheMap;
import com.vellelia.oa.util.CommonCacheUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

public class BdCacheUtil extends CommonCacheUtil{
	
	public static BdCache getBdCache() throws Throwable {
		return (BdCache) getCache(BdCache.class);
	}
	
	/**
	 * The old entry leaves the cache map before the lookup, so the returned cache comes from a
	 * lookup made after removal.
	 */
	public static BdCache removeBdCache() throws Throwable {
		CacheMap cacheMap = getCacheMap();
		cacheMap.removeCache(BdCache.class);
		return getBdCache();
	}
	
	public static ModuleMap getModuleMap(DefaultContext _context) throws Throwable {
		return getBdCache().getModuleMap(_context);
	}
	
	public static ModuleMap removeModuleMap(DefaultContext _context) throws Throwable {
		BdCache cache = getBdCache();
		ModuleMap moduleMap = cache.getModuleMap(_context);
		// The map is read before the field is nulled, so callers get the map that was just
		// dropped.
		cache.setModuleMap(null);
		return moduleMap;
	}

}
