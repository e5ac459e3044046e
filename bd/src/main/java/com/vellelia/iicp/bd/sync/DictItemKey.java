/*
 * Map from table key to DictTable for one item key; getValue creates and stores a DictTable tagged
 * with its table key when none exists.
 */
package com.vellelia.iicp.bd.sync;

import java.util.LinkedHashMap;

public class DictItemKey extends LinkedHashMap<String, DictTable> {
	private static final long serialVersionUID = 1L;

	private String itemKey;

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public DictTable getValue(String key) {
		DictTable value = super.get(key);
		if (value == null) {
			value = new DictTable();
			value.setTableKey(key);
			super.put(key, value);
		}
		return value;
	}
}
