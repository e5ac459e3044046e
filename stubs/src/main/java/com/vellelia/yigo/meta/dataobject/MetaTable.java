package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the platform: a table of a data object, its columns keyed ignoring case. A table
 * with a statement is filled by that query instead of a database table.
 */
public class MetaTable implements Cloneable {
	private String key;
	private String caption;
	private String dbTableName;
	private String parentKey;
	private String indexPrefix;
	private boolean head;
	private String statement;
	private MetaTableFilter filter;
	private String orderBy;
	private LinkedHashMap<String, MetaColumn> columns = new LinkedHashMap<>();

	public MetaTable() {
	}

	public MetaTable(String key, boolean head) {
		this.key = key;
		this.caption = key;
		this.dbTableName = key;
		this.head = head;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getBindingDBTableName() {
		return dbTableName;
	}

	public String getDBTableName() {
		return dbTableName;
	}

	public void setDBTableName(String dbTableName) {
		this.dbTableName = dbTableName;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getIndexPrefix() {
		return indexPrefix;
	}

	public void setIndexPrefix(String indexPrefix) {
		this.indexPrefix = indexPrefix;
	}

	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	public String getStringStatement() {
		return statement;
	}

	public void setStringStatement(String statement) {
		this.statement = statement;
	}

	public MetaTableFilter getFilter() {
		return filter;
	}

	public void setFilter(MetaTableFilter filter) {
		this.filter = filter;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public Iterable<MetaColumn> items() {
		return new ArrayList<>(columns.values());
	}

	public int size() {
		return columns.size();
	}

	public Object get(String key) {
		return columns.get(key.toLowerCase(Locale.ROOT));
	}

	public boolean containsKey(String key) {
		return columns.containsKey(key.toLowerCase(Locale.ROOT));
	}

	public void add(MetaColumn column) {
		columns.put(column.getKey().toLowerCase(Locale.ROOT), column);
	}

	/** Settles the table after its key or columns changed (nothing to settle in the stand-in). */
	public void doPostProcess(int flag, Object callback) {
	}

	@Override
	public Object clone() {
		try {
			MetaTable t = (MetaTable) super.clone();
			t.columns = new LinkedHashMap<>();
			for (Map.Entry<String, MetaColumn> e : columns.entrySet()) t.columns.put(e.getKey(), (MetaColumn) e.getValue().clone());
			return t;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<String> columnKeys() {
		List<String> keys = new ArrayList<>();
		for (MetaColumn c : columns.values()) keys.add(c.getKey());
		return keys;
	}
}
