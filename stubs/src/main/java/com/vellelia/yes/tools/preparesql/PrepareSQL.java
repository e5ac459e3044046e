package com.vellelia.yes.tools.preparesql;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform: a statement and the values of its placeholders, in order. */
public class PrepareSQL {
	private final String sql;
	private final List<Object> values;

	public PrepareSQL(String sql, List<Object> values) {
		this.sql = sql;
		this.values = new ArrayList<>(values);
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getPrepareValues() {
		return values;
	}
}
