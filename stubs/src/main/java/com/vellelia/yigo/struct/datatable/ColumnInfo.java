package com.vellelia.yigo.struct.datatable;

/** Stand-in for the platform: one column of a DataTable (key and data type). */
public class ColumnInfo {
	private final String columnKey;
	private final int dataType;

	public ColumnInfo(String columnKey, int dataType) {
		this.columnKey = columnKey;
		this.dataType = dataType;
	}

	public String getColumnKey() {
		return columnKey;
	}

	public int getDataType() {
		return dataType;
	}
}
