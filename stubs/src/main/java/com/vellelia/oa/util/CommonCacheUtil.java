package com.vellelia.oa.util;

import com.vellelia.oa.cache.CacheMap;
import com.vellelia.oa.meta.FormEntryMap;
import com.vellelia.oa.meta.FormMap;

/** Stand-in for the platform: the shared caches. */
public class CommonCacheUtil {
	private static final CacheMap CACHE = new CacheMap();
	private static final FormMap FORMS = new FormMap();
	private static final FormEntryMap FORM_ENTRIES = new FormEntryMap();

	/** The cache instance of the class, made with its no-arg constructor when absent. */
	public static Object getCache(Class<?> type) throws Throwable {
		Object c = CACHE.get(type);
		if (c == null) {
			c = type.getDeclaredConstructor().newInstance();
			Object had = CACHE.putIfAbsent(type, c);
			if (had != null) c = had;
		}
		return c;
	}

	public static CacheMap getCacheMap() {
		return CACHE;
	}

	public static FormMap getFormMap() {
		return FORMS;
	}

	/** Form key to its menu entry paths; empty in the stand-in, which has no menu. */
	public static FormEntryMap getFormEntryMap() {
		return FORM_ENTRIES;
	}
}
