package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vellelia.yigo.meta.schema.MetaSchemaTable;

/** Stand-in for the platform: a data object (key, caption, its tables with the head first). */
public class MetaDataObject {
	private String key;
	private String caption;
	private int secondaryType;
	private String noPrefix;
	private final MetaTableCollection tableCollection = new MetaTableCollection();
	private final Map<String, String> dictColumns = new LinkedHashMap<>();

	public MetaDataObject(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public int getSecondaryType() {
		return secondaryType;
	}

	public void setSecondaryType(int secondaryType) {
		this.secondaryType = secondaryType;
	}

	public String getNoPrefix() {
		return noPrefix;
	}

	public void setNoPrefix(String noPrefix) {
		this.noPrefix = noPrefix;
	}

	/** Column key to dictionary key, for the form of the same key. */
	public Map<String, String> getDictColumns() {
		return dictColumns;
	}

	public MetaTableCollection getTableCollection() {
		return tableCollection;
	}

	public String getMainTableKey() {
		MetaTable t = getMainTable();
		return t == null ? null : t.getKey();
	}

	public MetaTable getMainTable() {
		for (MetaTable t : tableCollection) {
			if (t.isHead()) return t;
		}
		return null;
	}

	public MetaTable getMetaTable(String key) {
		return tableCollection.get(key);
	}

	public List<MetaSchemaTable> getSchemeTableList() {
		List<MetaSchemaTable> list = new ArrayList<>();
		for (MetaTable t : tableCollection) {
			if (t.getStringStatement() == null && t.size() > 0) list.add(new MetaSchemaTable(t));
		}
		return list;
	}
}
