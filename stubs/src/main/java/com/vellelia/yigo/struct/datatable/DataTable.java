package com.vellelia.yigo.struct.datatable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.vellelia.yigo.standin.Filter;
import com.vellelia.yigo.standin.Types;

/**
 * Stand-in for the platform: rows with a cursor. A query result and the tables of a loaded
 * document sit on row 0; a filter hides rows (row indexes then refer to the visible rows) until
 * clearFilter. Row states: 0 loaded, 1 new, 2 modified; deleted rows are kept for SaveData. A new
 * row holds what blank form fields hold ("" in text columns, 0 in number columns, null in dates).
 */
public class DataTable {
	public static final int NORMAL = 0, NEW = 1, MODIFIED = 2;

	public static class Row {
		public Object[] values = new Object[0];
		public Object[] original;
		public int state;
		public final int bookmark;
		public int parentBookmark = -1;

		Row(int bookmark) {
			this.bookmark = bookmark;
		}
	}

	private DataTableMetaData metaData = new DataTableMetaData();
	private final List<Row> rows = new ArrayList<>();
	private final List<Row> deleted = new ArrayList<>();
	private List<Row> view;
	private String filter;
	private int pos = -1;
	private int nextBookmark;
	private String key;

	public DataTable() {
	}

	public DataTable(DataTableMetaData metaData) {
		this.metaData = metaData;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public DataTableMetaData getMetaData() {
		return metaData;
	}

	public void addColumn(ColumnInfo column) {
		metaData.addColumn(column);
	}

	private List<Row> visible() {
		return view != null ? view : rows;
	}

	// ---- rows and cursor ----
	public int size() {
		return visible().size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public void beforeFirst() {
		pos = -1;
	}

	public boolean first() {
		pos = 0;
		return isValid();
	}

	public boolean last() {
		pos = size() - 1;
		return isValid();
	}

	public void afterLast() {
		pos = size();
	}

	public boolean next() {
		if (pos < size()) pos++;
		return isValid();
	}

	public boolean previous() {
		if (pos >= 0) pos--;
		return isValid();
	}

	public boolean isValid() {
		return pos >= 0 && pos < size();
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getBookmark() {
		return current().bookmark;
	}

	public int getBookmark(int row) {
		return visible().get(row).bookmark;
	}

	public void setBookmark(int bookmark) {
		List<Row> v = visible();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).bookmark == bookmark) {
				pos = i;
				return;
			}
		}
		pos = -1;
	}

	public int getRowIndexByBookmark(int bookmark) {
		List<Row> v = visible();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).bookmark == bookmark) return i;
		}
		return -1;
	}

	public int getParentBookmark() {
		return current().parentBookmark;
	}

	public void setParentBookmark(int parentBookmark) {
		current().parentBookmark = parentBookmark;
	}

	public Integer getState(int row) {
		return visible().get(row).state;
	}

	public int getState() {
		return current().state;
	}

	public void setState(int state) {
		current().state = state;
	}

	/** Adds a new row at the end and makes it current; answers its index. */
	public int append() {
		Row r = new Row(nextBookmark++);
		r.values = blankValues();
		r.state = NEW;
		rows.add(r);
		if (view != null) view.add(r);
		pos = size() - 1;
		return pos;
	}

	/** A new row's values: what blank form fields hold. */
	public Object[] blankValues() {
		Object[] v = new Object[metaData.getColumnCount()];
		for (int c = 0; c < v.length; c++) v[c] = Types.blank(metaData.getColumnInfo(c).getDataType());
		return v;
	}

	public int insert() {
		return append();
	}

	/** Adds a loaded row (state 0) holding the given values; used by the stand-in's readers. */
	public int addLoadedRow(Object[] values) {
		append();
		Row r = current();
		r.values = values;
		r.original = values.clone();
		r.state = NORMAL;
		return pos;
	}

	public void delete() {
		delete(pos);
	}

	public void delete(int row) {
		Row r = visible().remove(row);
		if (view != null) rows.remove(r);
		if (r.state != NEW) deleted.add(r);
		if (pos > size()) pos = size();
	}

	public void clear() {
		for (Row r : rows) {
			if (r.state != NEW) deleted.add(r);
		}
		rows.clear();
		if (view != null) view.clear();
		pos = -1;
	}

	public void deleteAll() {
		clear();
	}

	// ---- filter ----
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void filter() {
		filter(filter);
	}

	public void filter(String expression) {
		this.filter = expression;
		if (expression == null || expression.trim().isEmpty()) {
			clearFilter();
			return;
		}
		Filter f = new Filter(expression);
		List<Row> v = new ArrayList<>();
		for (Row r : rows) {
			if (f.test(c -> value(r, column(c)))) v.add(r);
		}
		view = v;
		pos = v.isEmpty() ? -1 : 0;
	}

	public void clearFilter() {
		view = null;
		filter = null;
		pos = rows.isEmpty() ? -1 : 0;
	}

	// ---- for the stand-in's SaveData ----
	public List<Row> allRows() {
		return rows;
	}

	public List<Row> deletedRows() {
		return deleted;
	}

	public void acceptChanges() {
		deleted.clear();
		for (Row r : rows) {
			r.state = NORMAL;
			r.original = r.values.clone();
		}
	}

	// ---- cell access ----
	private Row current() {
		if (!isValid()) throw new IllegalStateException("DataTable " + (key == null ? "" : key) + ": no current row (pos " + pos + ", size " + size() + ")");
		return visible().get(pos);
	}

	private Row row(int i) {
		return visible().get(i);
	}

	private int column(String col) {
		int i = metaData.findColumnIndexByKey(col);
		if (i < 0) throw new IllegalArgumentException("DataTable " + (key == null ? "" : key) + ": no column " + col);
		return i;
	}

	private static Object value(Row r, int c) {
		return c < r.values.length ? r.values[c] : null;
	}

	private void put(Row r, int c, Object v) {
		write(r, c, v);
		if (r.state == NORMAL) r.state = MODIFIED;
	}

	/** Writes a cell of any row without changing its state (SaveData's keys); a missing column is skipped. */
	public void write(Row r, String col, Object v) {
		int c = metaData.findColumnIndexByKey(col);
		if (c >= 0) write(r, c, v);
	}

	private void write(Row r, int c, Object v) {
		if (c >= r.values.length) {
			Object[] n = blankValues();
			System.arraycopy(r.values, 0, n, 0, r.values.length);
			r.values = n;
		}
		r.values[c] = Types.convert(v, metaData.getColumnInfo(c).getDataType());
	}

	public Object getObject(String col) {
		return value(current(), column(col));
	}

	public Object getObject(int row, String col) {
		return value(row(row), column(col));
	}

	public Object getObject(int col) {
		return value(current(), col);
	}

	public Object getOriginalObject(String col) {
		Row r = current();
		int c = column(col);
		return r.original == null || c >= r.original.length ? null : r.original[c];
	}

	public Long getLong(String col) {
		return Types.toLong(getObject(col));
	}

	public Long getLong(int row, String col) {
		return Types.toLong(getObject(row, col));
	}

	public Long getLong(int col) {
		return Types.toLong(getObject(col));
	}

	public Integer getInt(String col) {
		return Types.toInt(getObject(col));
	}

	public Integer getInt(int row, String col) {
		return Types.toInt(getObject(row, col));
	}

	public Integer getInt(int col) {
		return Types.toInt(getObject(col));
	}

	public String getString(String col) {
		return Types.toText(getObject(col));
	}

	public String getString(int row, String col) {
		return Types.toText(getObject(row, col));
	}

	public String getString(int col) {
		return Types.toText(getObject(col));
	}

	public String getString(int row, int col) {
		return Types.toText(value(row(row), col));
	}

	public BigDecimal getNumeric(String col) {
		return Types.toNumeric(getObject(col));
	}

	public BigDecimal getNumeric(int row, String col) {
		return Types.toNumeric(getObject(row, col));
	}

	public BigDecimal getNumeric(int col) {
		return Types.toNumeric(getObject(col));
	}

	public Date getDateTime(String col) {
		return Types.toDate(getObject(col));
	}

	public Date getDateTime(int row, String col) {
		return Types.toDate(getObject(row, col));
	}

	public void setObject(String col, Object v) {
		put(current(), column(col), v);
	}

	public void setObject(int row, String col, Object v) {
		put(row(row), column(col), v);
	}

	public void setLong(String col, Long v) {
		setObject(col, v);
	}

	public void setLong(int row, String col, Long v) {
		setObject(row, col, v);
	}

	public void setLong(int col, Long v) {
		put(current(), col, v);
	}

	public void setInt(String col, Integer v) {
		setObject(col, v);
	}

	public void setInt(int row, String col, Integer v) {
		setObject(row, col, v);
	}

	public void setString(String col, String v) {
		setObject(col, v);
	}

	public void setString(int row, String col, String v) {
		setObject(row, col, v);
	}

	public void setNumeric(String col, BigDecimal v) {
		setObject(col, v);
	}

	public void setNumeric(int row, String col, BigDecimal v) {
		setObject(row, col, v);
	}

	public void setDateTime(String col, Date v) {
		setObject(col, v);
	}

	public void setDateTime(int row, String col, Date v) {
		setObject(row, col, v);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < metaData.getColumnCount(); c++) sb.append(c == 0 ? "" : ",").append(metaData.getColumnInfo(c).getColumnKey());
		for (Row r : visible()) {
			sb.append('\n');
			for (int c = 0; c < metaData.getColumnCount(); c++) sb.append(c == 0 ? "" : ",").append(Types.toText(value(r, c)));
		}
		return sb.toString();
	}
}
