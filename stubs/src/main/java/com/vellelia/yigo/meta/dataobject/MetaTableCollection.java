package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the platform: the tables of a data object, head first. */
public class MetaTableCollection implements Iterable<MetaTable> {
	private final List<MetaTable> tables = new ArrayList<>();
	private final ArrayList<String> tableLogicList = new ArrayList<>();

	public void add(MetaTable table) {
		tables.add(table);
	}

	public MetaTable get(String key) {
		for (MetaTable t : tables) {
			if (t.getKey().equalsIgnoreCase(key)) return t;
		}
		return null;
	}

	public int size() {
		return tables.size();
	}

	public ArrayList<String> getTableLogicList() {
		return tableLogicList;
	}

	@Override
	public Iterator<MetaTable> iterator() {
		return tables.iterator();
	}
}
