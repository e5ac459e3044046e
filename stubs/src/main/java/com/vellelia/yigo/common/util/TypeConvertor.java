package com.vellelia.yigo.common.util;

import java.math.BigDecimal;
import java.util.Date;

import com.vellelia.yigo.standin.Types;

/** Stand-in for the platform: value conversions; null gives "" or 0 (a date stays null). */
public class TypeConvertor {
	public static String toString(Object v) {
		String s = Types.toText(v);
		return s == null ? "" : s;
	}

	public static Long toLong(Object v) {
		return Types.toLong(v);
	}

	public static Integer toInteger(Object v) {
		return Types.toInt(v);
	}

	public static BigDecimal toBigDecimal(Object v) {
		return Types.toNumeric(v);
	}

	public static Date toDate(Object v) {
		return Types.toDate(v);
	}

	public static Boolean toBoolean(Object v) {
		if (v == null) return false;
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || (!s.isEmpty() && s.matches("-?[0-9.]+") && Double.parseDouble(s) != 0);
	}
}
