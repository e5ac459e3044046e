package com.vellelia.yigo.struct.datatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in for the platform: the columns of a DataTable; lookup by key ignores case. */
public class DataTableMetaData {
	private final List<ColumnInfo> columns = new ArrayList<>();
	private final Map<String, Integer> index = new HashMap<>();

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnInfo getColumnInfo(int i) {
		return columns.get(i);
	}

	public ColumnInfo getColumnInfo(String key) {
		int i = findColumnIndexByKey(key);
		return i < 0 ? null : columns.get(i);
	}

	public int findColumnIndexByKey(String key) {
		Integer i = key == null ? null : index.get(key.toLowerCase(Locale.ROOT));
		return i == null ? -1 : i;
	}

	public boolean constains(String key) {
		return findColumnIndexByKey(key) >= 0;
	}

	public void addColumn(ColumnInfo column) {
		index.putIfAbsent(column.getColumnKey().toLowerCase(Locale.ROOT), columns.size());
		columns.add(column);
	}
}
