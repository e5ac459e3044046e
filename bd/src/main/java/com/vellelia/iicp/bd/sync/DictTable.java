/*
 * Describes one dictionary table by key and name. Being a LinkedHashMap itself, it also holds that
 * table's DictColumn values by string key in insertion order.
 */
package com.vellelia.iicp.bd.sync;

import java.util.LinkedHashMap;

public class DictTable extends LinkedHashMap<String, DictColumn> {
	private static final long serialVersionUID = 1L;

	private String tableKey;
	private String tableName;

	public String getTableKey() {
		return tableKey;
	}

	public void setTableKey(String tableKey) {
		this.tableKey = tableKey;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
