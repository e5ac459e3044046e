/*
 * Runs SQL through the context's IDBManager and turns the resulting DataTable into a fastjson
 * array holding one object per row. SQL is either supplied by the caller or taken from a MetaTable
 * looked up by data-object key and table key. A MetaTable's filter and order-by are added as WHERE
 * and ORDER BY clauses. Paged variants get a limit-wrapped statement from getLimitString and place
 * the caller's arguments before the paging values it adds, so positional placeholders line up.
 */
package com.vellelia.iicp.sm.web.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableFilter;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataUtil {
	
	/**
	 * Args fill the statement's placeholders in order. Throws when either key has no configuration
	 * (see getMetaTable).
	 */
	public static JSONArray queryByMetaTable(DefaultContext context, String dataObjectKey, String metaTableKey, Object... args) throws Throwable {
		
		MetaTable metaTable = getMetaTable(context, dataObjectKey, metaTableKey);
		String querySql = metaTable.getStringStatement();
		String filterSql = getFilterSql(metaTable);
		String orderSql = metaTable.getOrderBy();
		return queryWhereSql(context, querySql, filterSql, orderSql, args);
	}
	
	/**
	 * Returns null when the table has no filter; queryWhereSql treats null as no WHERE clause.
	 */
	public static String getFilterSql(MetaTable metaTable) {
		
		MetaTableFilter metaTableFilter = metaTable.getFilter();
		String filterSql = null;
		if (metaTableFilter != null) {
			filterSql = metaTableFilter.getFilter();
		}
		return filterSql;
	}
	
	/**
	 * Clauses are added only when non-blank. For example, sql "SELECT * FROM T", where "A=1" and
	 * order "B" become "SELECT * FROM T WHERE A=1 ORDER BY B ". The WHERE is appended as-is, so
	 * sql must not already end in its own WHERE.
	 */
	public static JSONArray queryWhereSql(DefaultContext context, String sql, String whereSql, String orderSql,
			Object... args) throws Throwable {

		if (!StringUtil.isBlankOrNull(whereSql)) {
			sql = sql + WebConstant.SQL_WHERE + whereSql + " ";
		}
		if (!StringUtil.isBlankOrNull(orderSql)) {
			sql = sql + WebConstant.SQL_ORDER_BY + orderSql + " ";
		}
		return queryJSONArray(context, sql, args);
	}

	public static JSONArray queryJSONArray(DefaultContext context, String sql, Object... args) throws Throwable {

		List<Object> argList = convertArgList(args);
		return queryJSONArray(context, sql, argList);
	}

	public static JSONArray queryJSONArray(DefaultContext context, String sql, List<Object> argList)
			throws Throwable {

		// Rows are always returned with uppercased keys.
		DataTable dt = context.getDBManager().execPrepareQuery(sql, argList);
		return wrapJSONArray(dt, true);
	}
	
	/**
	 * Column keys are read once from the metadata. beforeFirst rewinds the cursor, so every row is
	 * read even if the table was scanned before. A table with no rows gives an empty array.
	 * upperCaseFieldName is unboxed for each cell, so null throws NullPointerException once a cell
	 * is reached.
	 */
	public static JSONArray wrapJSONArray(DataTable dt, Boolean upperCaseFieldName) {
		
		dt.beforeFirst();
		DataTableMetaData metaData = dt.getMetaData();
		List<String> colNames = new ArrayList<String>();
		int colCount = metaData.getColumnCount();
		for (int i=0; i<colCount; i++) {
			colNames.add(metaData.getColumnInfo(i).getColumnKey());
		}
		
		JSONArray valueArray = new JSONArray();
		while (dt.next()) {
			JSONObject valueJson = new JSONObject();
			for (int i=0; i<colCount; i++) {
				String colName = colNames.get(i);
				Object value = dt.getObject(i);
				if (upperCaseFieldName) {
					valueJson.put(colName.toUpperCase(), value);
				}
				else {
					valueJson.put(colName, value);
				}
			}
			valueArray.add(valueJson);
		}
		return valueArray;
	}
	
	/**
	 * Asks for positions 0 and 10; how those bounds map to rows is decided by getLimitString.
	 */
	public static JSONArray pageQueryDefault(DefaultContext context, String dataObjectKey, String metaTableKey, Object... args) throws Throwable {
		
		return pageQueryByMetaTable(context, dataObjectKey, metaTableKey, 0, 10, args);
	}
	
	/**
	 * The order-by is not appended here but passed with the bounds to getLimitString.
	 */
	public static JSONArray pageQueryByMetaTable(DefaultContext context, String dataObjectKey, String metaTableKey, Integer startPos, Integer endPos, Object... args) throws Throwable {

		MetaTable metaTable = getMetaTable(context, dataObjectKey, metaTableKey);
		String querySql = metaTable.getStringStatement();
		String filterSql = getFilterSql(metaTable);
		String orderSql = metaTable.getOrderBy();
		return queryWhereSql(context, querySql, filterSql, orderSql, startPos, endPos, args);
	}
	
	/**
	 * The error names the missing data-object key, or both the data-object key and the table key.
	 */
	public static MetaTable getMetaTable(DefaultContext context, String dataObjectKey, String metaTableKey) throws Throwable {
		
		MetaDataObject metaDataObject = context.getVE().getMetaFactory().getDataObject(dataObjectKey);
		if (metaDataObject == null) {
			String err = "缺少数据源配置：" + dataObjectKey;
			throw new Exception(err);
		}
		MetaTable metaTable = metaDataObject.getMetaTable(metaTableKey);
		if (metaTable == null) {
			String err = "数据源" + dataObjectKey + "缺少数据源表配置：" + metaTableKey;
			throw new Exception(err);
		}
		return metaTable;
	}

	/**
	 * Unlike the non-paged overload, orderSql is not appended here but passed down with the
	 * bounds.
	 */
	public static JSONArray queryWhereSql(DefaultContext context, String sql, String whereSql, String orderSql,
			Integer startPos, Integer endPos, Object... args) throws Throwable {

		if (!StringUtil.isBlankOrNull(whereSql)) {
			sql = sql + WebConstant.SQL_WHERE + whereSql + " ";
		}

		List<Object> argList = convertArgList(args);
		return pageQuery(context, sql, orderSql, startPos, endPos, argList);
	}

	public static JSONArray pageQuery(DefaultContext context, String sql, Integer startPos, Integer endPos, List<Object> argList) throws Throwable {

		return pageQuery(context, sql, null, startPos, endPos, argList);
	}

	/**
	 * A null startPos selects the form without offset and passes 0 as start; otherwise the offset
	 * form is used. Rows come back with uppercased keys.
	 */
	public static JSONArray pageQuery(DefaultContext context, String sql, String orderSql, Integer startPos, Integer endPos, List<Object> argList) throws Throwable {

		DataTable dt;
		if (startPos == null) {
			dt = pageQuery(context, sql, orderSql, false, 0, endPos, argList);
		}
		else {
			dt = pageQuery(context, sql, orderSql, true, startPos, endPos, argList);
		}
		return wrapJSONArray(dt, true);
	}

	/**
	 * Arrays.asList gives a fixed-size view of the varargs array; copying it yields a list that
	 * pageQuery can extend.
	 */
	private static List<Object> convertArgList(Object... args) {

		List<Object> list = Arrays.asList(args);
		return new ArrayList<>(list);
	}

	/**
	 * With a null argList only the paging values are bound. Otherwise the caller's values come
	 * first, e.g. args [5] and paging values [0, 10] bind as [5, 0, 10].
	 */
	public static DataTable pageQuery(DefaultContext context, String sql, String orderSql, boolean hasOffset, Integer startPos, Integer endPos, List<Object> argList) throws Throwable {

		IDBManager dbManager = context.getDBManager();
		PrepareSQL prepareSQL = dbManager.getLimitString(sql, orderSql, hasOffset, startPos, endPos);
		List<Object> list;
		if (null == argList) {
			list = prepareSQL.getPrepareValues();
		} else {
			list = new ArrayList<>();
			list.addAll(argList);
			list.addAll(prepareSQL.getPrepareValues());
		}
		return dbManager.execPrepareQuery(prepareSQL.getSQL(), list);
	}
}
