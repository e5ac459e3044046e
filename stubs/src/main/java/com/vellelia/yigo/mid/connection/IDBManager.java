package com.vellelia.yigo.mid.connection;

import java.util.List;

import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.struct.datatable.DataTable;

/** Stand-in for the platform: the database access a context hands out. */
public interface IDBManager {
	DataTable execPrepareQuery(String sql, Object... args) throws Throwable;

	/** The values of the list bind the placeholders in order (not the list as one value). */
	DataTable execPrepareQuery(String sql, List<?> args) throws Throwable;

	DataTable execQuery(String sql) throws Throwable;

	/**
	 * The statement with the order and a page limit appended; the limit's placeholders come after
	 * every placeholder of sql.
	 */
	PrepareSQL getLimitString(String sql, String orderSql, boolean hasOffset, Integer startPos, Integer endPos) throws Throwable;

	int execPrepareUpdate(String sql, Object... args) throws Throwable;

	int execPrepareUpdate(String sql, List<Object> args) throws Throwable;

	void commit() throws Throwable;

	void rollback() throws Throwable;
}
