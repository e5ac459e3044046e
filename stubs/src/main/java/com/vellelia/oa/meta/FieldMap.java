package com.vellelia.oa.meta;

import java.util.LinkedHashMap;
import java.util.Locale;

/** Stand-in for the platform: a form's fields by column key (ignoring case). */
public class FieldMap extends LinkedHashMap<String, Field> {
	private static final long serialVersionUID = 1L;

	public Field get(String columnKey) {
		return columnKey == null ? null : super.get(columnKey.toLowerCase(Locale.ROOT));
	}

	public void add(Field field) {
		put(field.getName().toLowerCase(Locale.ROOT), field);
	}

	/** The dictionary fields among them. */
	public FieldMap getItemFieldMap() {
		FieldMap m = new FieldMap();
		for (Field f : values()) {
			if (f.getItemKey() != null) m.add(f);
		}
		return m;
	}
}
