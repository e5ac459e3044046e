package com.vellelia.yigo.struct.dict;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the platform: one dictionary item, its field values by field key (any case). */
public class Item {
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}
}
