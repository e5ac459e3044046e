package com.vellelia.yigo.standin;

import java.math.BigDecimal;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform: the row filter of DataTable, {@code col op value} terms joined by
 * {@code &&} and {@code ||} (ops ==, =, !=, <>, >=, <=, >, <).
 */
public class Filter {
	private static final Pattern TERM = Pattern.compile("\\s*([A-Za-z_][A-Za-z0-9_]*)\\s*(==|!=|<>|>=|<=|=|>|<)\\s*(.*?)\\s*");
	private final String[][] terms;

	public Filter(String expression) {
		String[] ors = expression.split("\\|\\|");
		terms = new String[ors.length][];
		for (int i = 0; i < ors.length; i++) terms[i] = ors[i].split("&&");
	}

	public boolean test(Function<String, Object> row) {
		for (String[] and : terms) {
			boolean ok = true;
			for (String t : and) ok &= term(t, row);
			if (ok) return true;
		}
		return false;
	}

	private static boolean term(String t, Function<String, Object> row) {
		Matcher m = TERM.matcher(t);
		if (!m.matches()) throw new IllegalArgumentException("filter: " + t);
		Object v = row.apply(m.group(1));
		String lit = m.group(3);
		if (lit.length() >= 2 && (lit.startsWith("'") || lit.startsWith("\""))) lit = lit.substring(1, lit.length() - 1);
		int cmp;
		try {
			cmp = Types.toNumeric(v).compareTo(new BigDecimal(lit));
		} catch (RuntimeException e) {
			String s = Types.toText(v);
			cmp = (s == null ? "" : s).compareTo(lit);
		}
		switch (m.group(2)) {
		case "==": case "=": return cmp == 0;
		case "!=": case "<>": return cmp != 0;
		case ">=": return cmp >= 0;
		case "<=": return cmp <= 0;
		case ">": return cmp > 0;
		default: return cmp < 0;
		}
	}
}
