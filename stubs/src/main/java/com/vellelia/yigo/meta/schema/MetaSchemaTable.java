package com.vellelia.yigo.meta.schema;

import com.vellelia.yigo.meta.dataobject.MetaTable;

/** Stand-in for the platform: the physical table a metadata table is built into. */
public class MetaSchemaTable {
	private final MetaTable table;

	public MetaSchemaTable(MetaTable table) {
		this.table = table;
	}

	public MetaTable getMetaTable() {
		return table;
	}
}
