package com.vellelia.yigo.mid.document;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.standin.Types;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the platform: saves a document. New rows are inserted (an OID from applyNewOID
 * where it is null or not above 0; SOID the head OID and POID the parent row's OID where unset),
 * changed rows are updated by their loaded OID, deleted rows are deleted; the OIDs are written
 * back into the document. An empty head {@code No} gets the data object's number prefix + date +
 * sequence. Tables without a database table (form grids) are not saved.
 */
public class SaveData {
	private final String key;
	private final MetaDataObject metaDataObject;
	private final Document document;

	public SaveData(String dataObjectKey, Object filter, Document document) {
		this.key = dataObjectKey;
		this.metaDataObject = null;
		this.document = document;
	}

	public SaveData(MetaDataObject metaDataObject, Object filter, Document document) {
		this.key = metaDataObject.getKey();
		this.metaDataObject = metaDataObject;
		this.document = document;
	}

	public Document save(DefaultContext context) throws Throwable {
		MetaDataObject mdo = metaDataObject != null ? metaDataObject : Platform.get().getMetaFactory().getDataObject(key);
		if (mdo == null) throw new IllegalArgumentException("no data object " + key);
		IDBManager dbm = context.getDBManager();
		MetaTable headMeta = mdo.getMainTable();
		DataTable head = document.get(headMeta.getKey());
		long headOID = 0;
		if (head != null && head.size() > 0) {
			for (DataTable.Row r : head.allRows()) {
				if (Types.toLong(cell(head, r, "OID")) <= 0) head.write(r, "OID", context.applyNewOID());
				if (Types.toLong(cell(head, r, "SOID")) <= 0) head.write(r, "SOID", cell(head, r, "OID"));
				if (mdo.getNoPrefix() != null && has(head, "No")) {
					Object no = cell(head, r, "No");
					if (no == null || no.toString().isEmpty()) head.write(r, "No", newNo(dbm, headMeta, mdo.getNoPrefix()));
				}
			}
			headOID = Types.toLong(cell(head, head.allRows().get(0), "OID"));
		}
		for (MetaTable t : mdo.getTableCollection()) {
			DataTable dt = document.get(t.getKey());
			if (dt == null || t.getStringStatement() != null || t.size() == 0) continue;
			DataTable parent = t.isHead() ? null : document.get(t.getParentKey());
			MetaTable parentMeta = t.isHead() ? null : mdo.getMetaTable(t.getParentKey());
			for (DataTable.Row r : dt.allRows()) {
				if (t.isHead()) continue;
				if (has(dt, "OID") && Types.toLong(cell(dt, r, "OID")) <= 0) dt.write(r, "OID", context.applyNewOID());
				if (has(dt, "SOID") && Types.toLong(cell(dt, r, "SOID")) <= 0) dt.write(r, "SOID", headOID);
				if (has(dt, "POID") && Types.toLong(cell(dt, r, "POID")) <= 0) {
					Object poid = headOID;
					if (parent != null && parentMeta != null && !parentMeta.isHead() && r.parentBookmark >= 0) {
						int i = parent.getRowIndexByBookmark(r.parentBookmark);
						if (i >= 0) poid = parent.getLong(i, "OID");
					}
					dt.write(r, "POID", poid);
				}
			}
			for (DataTable.Row r : dt.deletedRows()) {
				Object oid = r.original != null ? value(r.original, dt, "OID") : cell(dt, r, "OID");
				dbm.execPrepareUpdate("DELETE FROM " + t.getBindingDBTableName() + " WHERE OID=?", oid);
			}
			List<String> cols = new ArrayList<>();
			for (String c : t.columnKeys()) if (has(dt, c)) cols.add(c);
			for (DataTable.Row r : dt.allRows()) {
				if (document.isNew() || r.state == DataTable.NEW) insert(dbm, t, dt, r, cols);
				else if (r.state == DataTable.MODIFIED) update(dbm, t, dt, r, cols);
			}
			dt.acceptChanges();
		}
		document.setOID(headOID);
		document.setNormal();
		return document;
	}

	private static void insert(IDBManager dbm, MetaTable t, DataTable dt, DataTable.Row r, List<String> cols) throws Throwable {
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<>();
		for (String c : cols) {
			names.append(names.length() == 0 ? "" : ",").append(c);
			marks.append(marks.length() == 0 ? "?" : ",?");
			args.add(cell(dt, r, c));
		}
		dbm.execPrepareUpdate("INSERT INTO " + t.getBindingDBTableName() + " (" + names + ") VALUES (" + marks + ")", args);
	}

	private static void update(IDBManager dbm, MetaTable t, DataTable dt, DataTable.Row r, List<String> cols) throws Throwable {
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<>();
		for (String c : cols) {
			sets.append(sets.length() == 0 ? "" : ",").append(c).append("=?");
			args.add(cell(dt, r, c));
		}
		Object oid = r.original != null ? value(r.original, dt, "OID") : cell(dt, r, "OID");
		args.add(oid);
		int n = dbm.execPrepareUpdate("UPDATE " + t.getBindingDBTableName() + " SET " + sets + " WHERE OID=?", args);
		if (n == 0) insert(dbm, t, dt, r, cols);
	}

	private static String newNo(IDBManager dbm, MetaTable head, String prefix) throws Throwable {
		String stem = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date());
		DataTable dt = dbm.execPrepareQuery("SELECT COUNT(*) FROM " + head.getBindingDBTableName() + " WHERE No LIKE ?", stem + "%");
		return stem + String.format("%04d", dt.getLong(0) + 1);
	}

	private static boolean has(DataTable dt, String col) {
		return dt.getMetaData().constains(col);
	}

	private static Object cell(DataTable dt, DataTable.Row r, String col) {
		return value(r.values, dt, col);
	}

	private static Object value(Object[] values, DataTable dt, String col) {
		int i = dt.getMetaData().findColumnIndexByKey(col);
		return i < 0 || i >= values.length ? null : values[i];
	}
}
