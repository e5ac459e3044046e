package com.vellelia.yigo.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sqlite.Function;

/**
 * Stand-in for the original database server's dialect on SQLite: the functions SQLite lacks,
 * registered on each connection, and the fewest rewrite rules for syntax it cannot parse. Each
 * rule names the statement that needs it.
 */
public final class SqlDialect {
	private SqlDialect() {
	}

	/** Rewrites the forms SQLite cannot parse; everything else passes unchanged. */
	public static String rewrite(String sql) {
		String s = sql;
		// DATEADD(dd, n, x) / DATEDIFF(dd, a, b) / TIMESTAMPDIFF(DAY, a, b): the unit is a bare word
		s = UNIT.matcher(s).replaceAll("$1('$2',");
		// INSERT INTO t(SELECT …) (SafetyHealth.java:75): the parentheses around the query go
		s = INSERT_SELECT.matcher(s).replaceAll("$1 $2");
		// ISNULL(x) with one argument (SafetyProductionPlan.java:204-208): ISNULL is an operator word in SQLite
		s = ISNULL1.matcher(s).replaceAll("($1 IS NULL)");
		// SafetyPlanExecution.java:103-107: the bare GROUP BY names are found in the select list, and
		// the GROUP_CONCAT text is compared with the number as a number
		s = s.replace("GROUP By workItemID,workItemName,creatTime,finishTime,auditResult,userInfo,WorkitemState,InstanceState,OID,InstanceID ) as tab where OperatorID = ?",
				"GROUP By BPM_Log.workItemID,BPM_Log.workItemName,BPM_Log.creatTime,BPM_Log.finishTime,BPM_Log.auditResult,BPM_Log.userInfo,BPM_Log.WorkitemState,InstanceState,BPM_Instance.OID,BPM_Instance.InstanceID ) as tab where OperatorID + 0 = ?");
		// UPDATE A a, B b SET a.x=? … WHERE … (SafetyHealth.java:78): UPDATE A AS a SET x=? … FROM B AS b WHERE …
		Matcher m = MULTI_UPDATE.matcher(s);
		if (m.matches()) s = "UPDATE " + m.group(1) + " AS " + m.group(2) + " SET " + m.group(5).replaceAll("(?i)\\b" + m.group(2) + "\\.", "") + " FROM " + m.group(3) + " AS " + m.group(4) + " WHERE " + m.group(6);
		// a statement, a UNION branch or a FROM item written as "(SELECT … ORDER BY …)": SQLite
		// takes it as "SELECT * FROM (SELECT …)" (sm.web SpecialWork.java:49-55,65-71,77-82,88-100,108-114,120-126,134-142)
		s = PAREN_SELECT.matcher(s).replaceAll("$1SELECT * FROM (");
		return s;
	}

	private static final Pattern ISNULL1 = Pattern.compile("(?i)\\bISNULL\\s*\\(\\s*([\\w.]+)\\s*\\)");
	private static final Pattern INSERT_SELECT = Pattern.compile("(?is)^\\s*(INSERT\\s+INTO\\s+\\w+)\\s*\\(\\s*(SELECT\\b.*)\\)\\s*$");
	private static final Pattern MULTI_UPDATE = Pattern.compile("(?is)^\\s*UPDATE\\s+(\\w+)\\s+(\\w+)\\s*,\\s*(\\w+)\\s+(\\w+)\\s+SET\\s+(.*?)\\s+WHERE\\s+(.*)$");
	private static final Pattern PAREN_SELECT = Pattern.compile("(?i)(^\\s*|\\bUNION(?:\\s+ALL)?\\s*|\\bFROM\\s*\\(\\s*)\\((?=\\s*SELECT\\b)");

	private static final Pattern UNIT = Pattern.compile("(?i)\\b(DATEADD|DATEDIFF|TIMESTAMPDIFF|TIMESTAMPADD)\\s*\\(\\s*(\\w+)\\s*,");

	public static void register(Connection conn) throws SQLException {
		fn(conn, "NOW", 0, a -> Types.format(new Date()));
		// CURDATE() meets date-time text as the server does (a DATE compared with a DATETIME is its
		// midnight): AssetFixedVestFunctions.java:74 and ProjectApplication.java:67 `billdate=CURDATE()`, ProjectApplication.java:111
		fn(conn, "CURDATE", 0, a -> Types.format(new Date()).substring(0, 10) + " 00:00:00");
		fn(conn, "GETDATE", 0, a -> Types.format(new Date()));
		fn(conn, "YEAR", 1, a -> part(a[0], Calendar.YEAR));
		fn(conn, "MONTH", 1, a -> part(a[0], Calendar.MONTH));
		fn(conn, "DAY", 1, a -> part(a[0], Calendar.DAY_OF_MONTH));
		fn(conn, "IF", 3, a -> truth(a[0]) ? a[1] : a[2]);
		fn(conn, "ISNULL", 1, a -> a[0] == null ? 1 : 0);
		fn(conn, "ISNULL", 2, a -> a[0] != null ? a[0] : a[1]);
		fn(conn, "NVL", 2, a -> a[0] != null ? a[0] : a[1]);
		fn(conn, "TO_DATE", 2, a -> a[0] == null ? null : Types.format(Types.toDate(a[0])));
		fn(conn, "ADD_DAYS", 2, a -> add(a[0], Calendar.DAY_OF_MONTH, a[1]));
		fn(conn, "DATEADD", 3, a -> add(a[2], field(a[0]), a[1]));
		fn(conn, "TIMESTAMPADD", 3, a -> add(a[2], field(a[0]), a[1]));
		fn(conn, "DATEDIFF", 3, a -> diff(a[0], a[1], a[2]));
		fn(conn, "DATEDIFF", 2, a -> diff("dd", a[1], a[0]));
		fn(conn, "TIMESTAMPDIFF", 3, a -> diff(a[0], a[1], a[2]));
		// CONVERT(DECIMAL(p,s), x) (SafetyProductionPlan.java:204): DECIMAL(p,s) names the scale
		fn(conn, "DECIMAL", 2, a -> a[1]);
		fn(conn, "CONVERT", 2, a -> a[1] == null ? null : Types.toNumeric(a[1]).setScale(Types.toInt(a[0]), java.math.RoundingMode.HALF_UP).doubleValue());
	}

	interface Fn {
		Object apply(Object[] args) throws Exception;
	}

	private static void fn(Connection conn, String name, int nargs, Fn body) throws SQLException {
		Function.create(conn, name, new Function() {
			@Override
			protected void xFunc() throws SQLException {
				Object[] a = new Object[args()];
				for (int i = 0; i < a.length; i++) {
					switch (value_type(i)) {
					case 5: a[i] = null; break;
					case 1: a[i] = value_long(i); break;
					case 2: a[i] = value_double(i); break;
					default: a[i] = value_text(i);
					}
				}
				try {
					Object r = body.apply(a);
					if (r == null) result();
					else if (r instanceof Long || r instanceof Integer) result(((Number) r).longValue());
					else if (r instanceof Double) result((Double) r);
					else result(r.toString());
				} catch (Exception e) {
					throw new SQLException(name + ": " + e.getMessage(), e);
				}
			}
		}, nargs, 0);
	}

	private static boolean truth(Object v) {
		if (v == null) return false;
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		try {
			return Double.parseDouble(v.toString()) != 0;
		} catch (NumberFormatException e) {
			return !v.toString().isEmpty();
		}
	}

	private static Calendar cal(Object v) {
		Date d = Types.toDate(v);
		if (d == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	private static Object part(Object v, int field) {
		Calendar c = cal(v);
		if (c == null) return null;
		return (long) (c.get(field) + (field == Calendar.MONTH ? 1 : 0));
	}

	private static int field(Object unit) {
		switch (unit.toString().toLowerCase(Locale.ROOT)) {
		case "yy": case "yyyy": case "year": return Calendar.YEAR;
		case "mm": case "m": case "month": return Calendar.MONTH;
		case "hh": case "hour": return Calendar.HOUR_OF_DAY;
		case "mi": case "n": case "minute": return Calendar.MINUTE;
		case "ss": case "s": case "second": return Calendar.SECOND;
		case "wk": case "ww": case "week": return Calendar.WEEK_OF_YEAR;
		default: return Calendar.DAY_OF_MONTH;
		}
	}

	private static Object add(Object date, int field, Object n) {
		Calendar c = cal(date);
		if (c == null || n == null) return null;
		c.add(field, Types.toInt(n));
		return Types.format(c.getTime());
	}

	/** b - a in the unit (days counted between calendar dates, as the server does). */
	private static Object diff(Object unit, Object a, Object b) {
		Calendar ca = cal(a), cb = cal(b);
		if (ca == null || cb == null) return null;
		int f = field(unit);
		if (f == Calendar.YEAR) return (long) (cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR));
		if (f == Calendar.MONTH) return (long) ((cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR)) * 12 + cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH));
		long ms = cb.getTimeInMillis() - ca.getTimeInMillis();
		switch (f) {
		case Calendar.HOUR_OF_DAY: return ms / 3600000L;
		case Calendar.MINUTE: return ms / 60000L;
		case Calendar.SECOND: return ms / 1000L;
		default:
			for (Calendar c : new Calendar[] {ca, cb}) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			return Math.round((cb.getTimeInMillis() - ca.getTimeInMillis()) / 86400000.0);
		}
	}
}
