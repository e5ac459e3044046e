package com.vellelia.yigo.meta.dataobject;

/** Stand-in for the platform: the where-clause of a statement table. */
public class MetaTableFilter {
	private final String content;

	public MetaTableFilter(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getFilter() {
		return content;
	}
}
