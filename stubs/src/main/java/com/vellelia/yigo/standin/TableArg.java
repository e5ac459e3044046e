package com.vellelia.yigo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the platform: a DataTable argument of a service or formula, posted as its rows
 * ({@code [{col: v, …}, …]}); column types follow the posted values.
 */
final class TableArg {
	private TableArg() {
	}

	static DataTable of(JSONArray rows) {
		DataTable dt = new DataTable();
		Dispatcher.addColumns(dt, rows);
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			int at = dt.append();
			for (String c : row.keySet()) dt.setObject(at, c, row.get(c));
		}
		dt.beforeFirst();
		dt.first();
		return dt;
	}
}
