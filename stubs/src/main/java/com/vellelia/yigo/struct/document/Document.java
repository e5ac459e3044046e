package com.vellelia.yigo.struct.document;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.datatable.DataTable;

/** Stand-in for the platform: a document, one DataTable per table of its data object. */
public class Document {
	private final MetaDataObject metaDataObject;
	private final Map<String, DataTable> tables = new LinkedHashMap<>();
	private Long oid = 0L;
	private boolean isNew;
	private boolean modified;

	public Document(MetaDataObject metaDataObject) {
		this.metaDataObject = metaDataObject;
	}

	public MetaDataObject getMetaDataObject() {
		return metaDataObject;
	}

	public DataTable get(String tableKey) {
		return tableKey == null ? null : tables.get(tableKey.toLowerCase(Locale.ROOT));
	}

	public void add(String tableKey, DataTable table) {
		table.setKey(tableKey);
		tables.put(tableKey.toLowerCase(Locale.ROOT), table);
	}

	public Map<String, DataTable> tables() {
		return tables;
	}

	public Long getOID() {
		return oid;
	}

	public void setOID(Long oid) {
		this.oid = oid;
	}

	public void setNew() {
		isNew = true;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setModified() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	public void setNormal() {
		isNew = false;
		modified = false;
	}
}
