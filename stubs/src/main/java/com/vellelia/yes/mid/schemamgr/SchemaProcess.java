package com.vellelia.yes.mid.schemamgr;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.schema.MetaSchemaTable;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.standin.Types;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the platform: builds a metadata table into the database. A missing table is
 * created; a missing column is added.
 */
public class SchemaProcess {
	public void tableRebuild(IDBManager dbm, MetaSchemaTable schemaTable) throws Throwable {
		MetaTable t = schemaTable.getMetaTable();
		String name = t.getDBTableName();
		DataTable have = dbm.execPrepareQuery("SELECT name FROM pragma_table_info(?)", name);
		Set<String> existing = new HashSet<>();
		for (have.beforeFirst(); have.next();) existing.add(have.getString("name").toLowerCase(Locale.ROOT));
		if (existing.isEmpty()) {
			StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name).append(" (");
			String sep = "";
			for (MetaColumn c : t.items()) {
				sb.append(sep).append(c.getKey()).append(' ').append(sqlType(c.getDataType()));
				if (c.getKey().equalsIgnoreCase("OID")) sb.append(" PRIMARY KEY");
				sep = ", ";
			}
			dbm.execPrepareUpdate(sb.append(')').toString());
			return;
		}
		for (MetaColumn c : t.items()) {
			if (!existing.contains(c.getKey().toLowerCase(Locale.ROOT))) {
				dbm.execPrepareUpdate("ALTER TABLE " + name + " ADD COLUMN " + c.getKey() + " " + sqlType(c.getDataType()));
			}
		}
	}

	private static String sqlType(int dataType) {
		switch (dataType) {
		case Types.LONG: return "BIGINT";
		case Types.INT: return "INTEGER";
		case Types.NUMERIC: return "DECIMAL(16,2)";
		case Types.DATETIME: return "DATETIME";
		default: return "VARCHAR(255)";
		}
	}
}
