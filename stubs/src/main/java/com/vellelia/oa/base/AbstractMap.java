package com.vellelia.oa.base;

import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform: a cache map. */
public class AbstractMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = 1L;
}
