package com.vellelia.oa.meta;

/** Stand-in for the platform: a dictionary field of a form: its column and its dictionary. */
public class Field {
	private final String name;
	private final String itemKey;

	public Field(String name, String itemKey) {
		this.name = name;
		this.itemKey = itemKey;
	}

	public String getName() {
		return name;
	}

	public String getItemKey() {
		return itemKey;
	}
}
