package com.vellelia.yigo.mid.connection;

import java.util.List;

import com.vellelia.yigo.struct.datatable.DataTable;

/** Stand-in for the platform: the database access a context hands out. */
public interface IDBManager {
	DataTable execPrepareQuery(String sql, Object... args) throws Throwable;

	DataTable execPrepareQuery(String sql, List<?> args) throws Throwable;

	DataTable execQuery(String sql) throws Throwable;

	int execPrepareUpdate(String sql, Object... args) throws Throwable;

	int execPrepareUpdate(String sql, List<Object> args) throws Throwable;

	void commit() throws Throwable;

	void rollback() throws Throwable;
}
