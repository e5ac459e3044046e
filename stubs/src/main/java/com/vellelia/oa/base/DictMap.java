package com.vellelia.oa.base;

import java.io.Serializable;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the platform: a dictionary's records by OID, read from its table when asked and
 * kept; null where the table has no record with that OID.
 */
public abstract class DictMap<T extends Dict> extends AbstractMap<Long, T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public abstract T newInstance() throws Throwable;

	public T getByKey(DefaultContext context, long oid) throws Throwable {
		T dict = get(oid);
		if (dict != null) return dict;
		DataTable dt = context.getDBManager().execPrepareQuery("SELECT * FROM " + tableName + " WHERE OID=?", oid);
		if (dt.size() == 0) return null;
		dict = newInstance();
		for (int c = 0; c < dt.getMetaData().getColumnCount(); c++) {
			String key = dt.getMetaData().getColumnInfo(c).getColumnKey();
			dict.put(key, dt.getObject(key));
		}
		put(oid, dict);
		return dict;
	}
}
