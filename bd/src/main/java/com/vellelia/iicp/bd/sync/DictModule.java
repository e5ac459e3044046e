/*
 * Map from item key to DictItemKey for one module; getValue creates and stores a DictItemKey
 * tagged with its item key on the first lookup of that key.
 */
package com.vellelia.iicp.bd.sync;

import java.util.LinkedHashMap;

public class DictModule extends LinkedHashMap<String, DictItemKey> {
	private static final long serialVersionUID = 1L;

	private String moduleKey;

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public DictItemKey getValue(String key) {
		DictItemKey value = super.get(key);
		if (value == null) {
			value = new DictItemKey();
			value.setItemKey(key);
			super.put(key, value);
		}
		return value;
	}
}
