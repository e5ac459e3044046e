package com.vellelia.yes.common.struct;

import java.util.HashMap;

/** Stand-in for the platform: a map keyed by string. */
public class StringHashMap<V> extends HashMap<String, V> {
	private static final long serialVersionUID = 1L;

	public V get(String key) {
		return super.get(key);
	}
}
