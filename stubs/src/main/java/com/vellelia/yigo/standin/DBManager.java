package com.vellelia.yigo.standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;

/**
 * Stand-in for the platform's database manager, on SQLite. One connection per top context, in a
 * transaction; {@link SqlDialect} supplies the functions and the rewrites the given SQL needs.
 */
public class DBManager implements IDBManager {
	private final Connection conn;

	public DBManager(Connection conn) {
		this.conn = conn;
	}

	public Connection getConnection() {
		return conn;
	}

	@Override
	public DataTable execPrepareQuery(String sql, Object... args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			return read(rs);
		}
	}

	@Override
	public DataTable execPrepareQuery(String sql, List<?> args) throws Throwable {
		return execPrepareQuery(sql, args.toArray());
	}

	/** Rows startPos to endPos - 1 with an offset, else the first endPos rows. */
	@Override
	public PrepareSQL getLimitString(String sql, String orderSql, boolean hasOffset, Integer startPos, Integer endPos) throws Throwable {
		String s = sql + (orderSql == null || orderSql.trim().isEmpty() ? "" : " ORDER BY " + orderSql);
		if (hasOffset) return new PrepareSQL(s + " LIMIT ? OFFSET ?", List.<Object>of(endPos - startPos, startPos));
		return new PrepareSQL(s + " LIMIT ?", List.<Object>of(endPos));
	}

	@Override
	public DataTable execQuery(String sql) throws Throwable {
		return execPrepareQuery(sql);
	}

	@Override
	public int execPrepareUpdate(String sql, Object... args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	@Override
	public int execPrepareUpdate(String sql, List<Object> args) throws Throwable {
		return execPrepareUpdate(sql, args.toArray());
	}

	@Override
	public void commit() throws Throwable {
		conn.commit();
	}

	@Override
	public void rollback() throws Throwable {
		conn.rollback();
	}

	public void close() {
		try {
			if (!conn.isClosed()) {
				conn.rollback();
				conn.close();
			}
		} catch (SQLException e) {
			// closing a broken connection
		}
	}

	/** The next object identifier, counted in table SYS_OID within this transaction. */
	public Long applyNewOID() throws Throwable {
		execPrepareUpdate("UPDATE SYS_OID SET NextOID = NextOID + 1");
		return execPrepareQuery("SELECT NextOID FROM SYS_OID").getLong(0);
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		String run = SqlDialect.rewrite(sql);
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(run);
		} catch (SQLException e) {
			throw new SQLException(e.getMessage() + " in: " + run, e);
		}
		if (args != null) {
			for (int i = 0; i < args.length; i++) bind(ps, i + 1, args[i]);
		}
		return ps;
	}

	static void bind(PreparedStatement ps, int i, Object v) throws SQLException {
		if (v == null) ps.setNull(i, java.sql.Types.NULL);
		else if (v instanceof Date) ps.setString(i, Types.format((Date) v));
		else if (v instanceof BigDecimal) ps.setDouble(i, ((BigDecimal) v).doubleValue());
		else if (v instanceof Boolean) ps.setInt(i, (Boolean) v ? 1 : 0);
		else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) ps.setLong(i, ((Number) v).longValue());
		else if (v instanceof Number) ps.setDouble(i, ((Number) v).doubleValue());
		else if (v instanceof byte[]) ps.setBytes(i, (byte[]) v);
		else ps.setString(i, v.toString());
	}

	static DataTable read(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		DataTableMetaData meta = new DataTableMetaData();
		int[] types = new int[n];
		for (int c = 0; c < n; c++) {
			types[c] = Types.of(md.getColumnTypeName(c + 1));
			meta.addColumn(new ColumnInfo(md.getColumnLabel(c + 1), types[c]));
		}
		DataTable dt = new DataTable(meta);
		while (rs.next()) {
			Object[] values = new Object[n];
			for (int c = 0; c < n; c++) {
				Object v = rs.getObject(c + 1);
				if (v instanceof Integer && types[c] != Types.INT) v = ((Integer) v).longValue();
				values[c] = Types.convert(v, types[c]);
			}
			dt.addLoadedRow(values);
		}
		dt.beforeFirst();
		dt.first();
		return dt;
	}
}
