package com.vellelia.oa.cache;

import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform: the shared cache, one entry per cache class. */
public class CacheMap extends ConcurrentHashMap<Class<?>, Object> {
	private static final long serialVersionUID = 1L;

	public Object removeCache(Class<?> type) {
		return remove(type);
	}
}
