package com.vellelia.oa.base;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform: one dictionary record, its column values by key. */
public class Dict implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Dict() {
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
