package com.vellelia.yigo.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the platform: the data-type numbers of columns and the conversions between them.
 * Date-times are kept as text {@code yyyy-MM-dd HH:mm:ss} in the database.
 */
public final class Types {
	public static final int INT = 1001;
	public static final int STRING = 1002;
	public static final int DATETIME = 1004;
	public static final int NUMERIC = 1005;
	public static final int LONG = 1010;

	private Types() {
	}

	/** The data type of a declared SQL column type. */
	public static int of(String declared) {
		String t = declared == null ? "" : declared.toUpperCase(Locale.ROOT);
		if (t.contains("BIGINT") || t.equals("LONG")) return LONG;
		if (t.contains("INT") || t.contains("BOOL")) return INT;
		if (t.contains("DATE") || t.contains("TIME")) return DATETIME;
		if (t.contains("DEC") || t.contains("NUM") || t.contains("REAL") || t.contains("DOUB") || t.contains("FLOA")) return NUMERIC;
		return STRING;
	}

	/** What a blank form field of the type holds: "" as text, 0 as a number, null as a date. */
	public static Object blank(int type) {
		switch (type) {
		case STRING:
			return "";
		case INT:
			return 0;
		case LONG:
			return 0L;
		case NUMERIC:
			return BigDecimal.ZERO;
		default:
			return null;
		}
	}

	public static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	public static Date parseDate(String s) {
		s = s.trim();
		if (s.isEmpty()) return null;
		String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};
		for (String f : forms) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(s.length() > 19 ? s.substring(0, 19) : s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		if (s.matches("-?\\d{10,}")) return new Date(Long.parseLong(s));
		return null;
	}

	/** A value converted to the column type; a value that does not convert stays as given. */
	public static Object convert(Object v, int type) {
		if (v == null) return null;
		try {
			switch (type) {
			case LONG:
				if (v instanceof Long) return v;
				if (v instanceof Number) return ((Number) v).longValue();
				if (v instanceof String && !((String) v).trim().isEmpty()) return new BigDecimal(((String) v).trim()).longValue();
				if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
				return v;
			case INT:
				if (v instanceof Integer) return v;
				if (v instanceof Long && ((Long) v).intValue() != (Long) v) return v;
				if (v instanceof Number) return ((Number) v).intValue();
				if (v instanceof String && !((String) v).trim().isEmpty()) return new BigDecimal(((String) v).trim()).intValue();
				if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
				return v;
			case NUMERIC:
				if (v instanceof BigDecimal) return v;
				if (v instanceof Number) return new BigDecimal(v.toString());
				if (v instanceof String && !((String) v).trim().isEmpty()) return new BigDecimal(((String) v).trim());
				return v;
			case DATETIME:
				if (v instanceof Date) return v;
				if (v instanceof String) {
					Date d = parseDate((String) v);
					return d == null ? v : d;
				}
				if (v instanceof Long) return new Date((Long) v);
				return v;
			default:
				if (v instanceof Date) return format((Date) v);
				return v;
			}
		} catch (RuntimeException e) {
			return v;
		}
	}

	public static Long toLong(Object v) {
		if (v == null) return 0L;
		if (v instanceof Number) return ((Number) v).longValue();
		if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
		if (v instanceof Date) return ((Date) v).getTime();
		String s = v.toString().trim();
		if (s.isEmpty()) return 0L;
		return new BigDecimal(s).longValue();
	}

	public static Integer toInt(Object v) {
		return toLong(v).intValue();
	}

	public static BigDecimal toNumeric(Object v) {
		if (v == null) return BigDecimal.ZERO;
		if (v instanceof BigDecimal) return (BigDecimal) v;
		if (v instanceof Number) return new BigDecimal(v.toString());
		if (v instanceof Boolean) return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = v.toString().trim();
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	public static String toText(Object v) {
		if (v == null) return null;
		if (v instanceof Date) return format((Date) v);
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
		}
		return v.toString();
	}

	public static Date toDate(Object v) {
		if (v == null) return null;
		if (v instanceof Date) return (Date) v;
		if (v instanceof Number) return new Date(((Number) v).longValue());
		return parseDate(v.toString());
	}
}
