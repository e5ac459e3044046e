/*
 * Insertion-ordered map from code to DictCode for one column, with a second, lazily created map
 * for entries kept apart from it.
 */
package com.vellelia.iicp.bd.sync;

import java.util.LinkedHashMap;

public class DictColumn extends LinkedHashMap<String, DictCode> {
	private static final long serialVersionUID = 1L;

	private String columnName;
	private LinkedHashMap<String, DictCode> noDictCodeMap;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public LinkedHashMap<String, DictCode> getNoDictCodeMap() {
		if (noDictCodeMap == null) {
			noDictCodeMap = new LinkedHashMap<String, DictCode>();
		}
		return noDictCodeMap;
	}

	public void setNoDictCodeMap(LinkedHashMap<String, DictCode> noDictCodeMap) {
		this.noDictCodeMap = noDictCodeMap;
	}

	/**
	 * Get-or-create: on a miss it stores a new DictCode whose code is the key, so repeated calls
	 * with the same key return the same object.
	 */
	public DictCode getValue(String key) {
		DictCode value = super.get(key);
		if (value == null) {
			value = new DictCode();
			value.setCode(key);
			super.put(key, value);
		}
		return value;
	}
}
