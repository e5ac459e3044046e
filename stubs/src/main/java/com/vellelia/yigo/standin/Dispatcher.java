package com.vellelia.yigo.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.mid.service.IServiceProvider;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

/**
 * Stand-in for the platform: runs by-name services, formulas and service commands. A call body is
 * {@code {"args": […], "document": {"dataObject", "oid", "tables": {table: [rows]}}, "save": false}};
 * the answer is {@code {"result": …, "document": {…}}}.
 */
public class Dispatcher {
	/** A refusal the caller made: answered with its message. */
	public static class CallException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CallException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static JSONObject service(String name, JSONObject body) throws Throwable {
		String lower = name.toLowerCase(Locale.ROOT);
		for (IExtServiceWrapperService reg : Platform.get().registered(IExtServiceWrapperService.class)) {
			String prefix = reg.getServicePrefix().toLowerCase(Locale.ROOT);
			if (!lower.startsWith(prefix)) continue;
			String rest = name.substring(prefix.length());
			for (Class<? extends IExtServiceWrapper> w : reg.getWrappers()) {
				String simple = w.getSimpleName();
				if (rest.startsWith(simple) && rest.length() > simple.length()) {
					List<Method> ms = methods(w, rest.substring(simple.length()));
					if (!ms.isEmpty()) return call(ms, body);
				}
			}
		}
		throw new IllegalArgumentException("no service " + name);
	}

	public static JSONObject formula(String name, JSONObject body) throws Throwable {
		for (BaseStaticWrapperMidFuncRegistryService reg : Platform.get().registered(BaseStaticWrapperMidFuncRegistryService.class)) {
			for (Class<?> w : reg.wrappers()) {
				for (String stem : new String[] {reg.formulaPrefix() + "." + w.getSimpleName() + ".", w.getSimpleName() + "."}) {
					if (name.startsWith(stem)) {
						List<Method> ms = methods(w, name.substring(stem.length()));
						if (!ms.isEmpty()) return call(ms, body);
					}
				}
			}
		}
		for (FunctionProvider p : Platform.get().registered(FunctionProvider.class)) {
			JSONObject r = p.call(name, body);
			if (r != null) return r;
		}
		throw new IllegalArgumentException("no formula " + name);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object command(String service, String cmd, Map<String, Object> args) throws Throwable {
		for (IServiceProvider p : Platform.get().registered(IServiceProvider.class)) {
			if (!p.getServiceName().equalsIgnoreCase(service)) continue;
			IServiceProvider run = p.newInstance();
			DefaultContext ctx = (DefaultContext) run.newServiceContext(MidVE::new);
			try {
				StringHashMap<Object> a = new StringHashMap<>();
				a.putAll(args);
				Object r = run.doService(ctx, cmd, a);
				ctx.commit();
				return r;
			} catch (Throwable e) {
				ctx.rollback();
				throw e;
			} finally {
				ctx.close();
			}
		}
		throw new IllegalArgumentException("no service " + service);
	}

	private static List<Method> methods(Class<?> w, String name) {
		List<Method> ms = new ArrayList<>();
		for (Method m : w.getMethods()) {
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) ms.add(m);
		}
		return ms;
	}

	/** Runs one of the methods in a new context holding the posted document. */
	public static JSONObject call(List<Method> ms, JSONObject body) throws Throwable {
		JSONArray args = args(body);
		Method m = null;
		for (Method c : ms) {
			int n = c.getParameterCount() - (takesContext(c) ? 1 : 0);
			if (n == args.size() || m == null) m = c;
		}
		Method method = m;
		return run(body, ctx -> {
			Object[] values = new Object[method.getParameterCount()];
			int off = 0;
			if (takesContext(method)) values[off++] = ctx;
			Class<?>[] types = method.getParameterTypes();
			for (int i = off; i < values.length; i++) values[i] = convert(i - off < args.size() ? args.get(i - off) : null, types[i]);
			try {
				return method.invoke(null, values);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		});
	}

	/** The posted arguments (none when the body has none). */
	static JSONArray args(JSONObject body) {
		return body == null || body.getJSONArray("args") == null ? new JSONArray() : body.getJSONArray("args");
	}

	/**
	 * Runs a call in a new context holding the posted document, saves the document when asked and
	 * answers the result with the documents.
	 */
	static JSONObject run(JSONObject body, Work<Object> work) throws Throwable {
		return Platform.get().runInContext(top -> {
			// "parent": the document of the form that opened this one (a child form's context)
			Document parent = document(top, body == null ? null : body.getJSONObject("parent"));
			DefaultContext ctx = parent == null ? top : new DefaultContext(top);
			Document doc = document(ctx, body == null ? null : body.getJSONObject("document"));
			Object result = work.run(ctx);
			if (doc != null && body.getBooleanValue("save")) new SaveData(doc.getMetaDataObject(), null, doc).save(ctx);
			JSONObject answer = new JSONObject(true);
			answer.put("result", json(result));
			if (doc != null) answer.put("document", json(doc));
			if (parent != null) answer.put("parent", json(parent));
			return answer;
		});
	}

	private static boolean takesContext(Method m) {
		return m.getParameterCount() > 0 && DefaultContext.class.isAssignableFrom(m.getParameterTypes()[0]);
	}

	/** The posted document: loaded by its oid, or new, with the posted table rows laid on it. */
	public static Document document(DefaultContext ctx, JSONObject d) throws Throwable {
		if (d == null) return null;
		String key = d.getString("dataObject");
		MetaDataObject mdo = Platform.get().getMetaFactory().getDataObject(key);
		if (mdo == null) throw new IllegalArgumentException("no data object " + key);
		long oid = d.getLongValue("oid");
		Document doc = oid > 0 ? new LoadData(mdo, oid).load(ctx, null) : DocumentUtil.newDocument(mdo);
		JSONObject tables = d.getJSONObject("tables");
		if (tables != null) {
			for (String t : tables.keySet()) {
				DataTable dt = doc.get(t);
				if (dt == null) {
					dt = new DataTable();
					doc.add(t, dt);
				}
				JSONArray rows = tables.getJSONArray(t);
				MetaTable mt = mdo.getMetaTable(t);
				boolean fillHead = mt != null && mt.isHead() && oid <= 0;
				addColumns(dt, rows);
				for (int i = 0; i < rows.size(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Long rowOID = row.getLong("OID");
					int at = -1;
					if (rowOID != null) {
						for (int r = 0; r < dt.size(); r++) if (rowOID.equals(dt.getLong(r, "OID"))) at = r;
					}
					if (at < 0 && fillHead && i == 0 && dt.size() == 1) at = 0;
					if (at < 0 && rowOID != null && rowOID > 0) {
						Object[] values = dt.blankValues();
						for (String c : row.keySet()) values[dt.getMetaData().findColumnIndexByKey(c)] = Types.convert(row.get(c), dt.getMetaData().getColumnInfo(c).getDataType());
						dt.addLoadedRow(values);
						continue;
					}
					if (at < 0) at = dt.append();
					for (String c : row.keySet()) dt.setObject(at, c, row.get(c));
				}
				dt.beforeFirst();
				dt.first();
			}
		}
		ctx.setDocument(doc);
		ctx.setFormKey(key);
		return doc;
	}

	/** Columns for the posted rows' keys the table lacks, typed by the posted values (a number keeps its decimals). */
	static void addColumns(DataTable dt, JSONArray rows) {
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			for (String c : row.keySet()) {
				if (!dt.getMetaData().constains(c)) dt.addColumn(new ColumnInfo(c, row.get(c) instanceof Number ? Types.NUMERIC : Types.STRING));
			}
		}
	}

	private static Object convert(Object v, Class<?> type) {
		if (type == Object.class) return v;
		if (type == DataTable.class && v instanceof JSONArray) return TableArg.of((JSONArray) v);
		if (type == String.class) return v == null ? null : Types.toText(v);
		if (type == Long.class || type == long.class) return v == null && type == Long.class ? null : Types.toLong(v);
		if (type == Integer.class || type == int.class) return v == null && type == Integer.class ? null : Types.toInt(v);
		if (type == BigDecimal.class) return v == null ? null : Types.toNumeric(v);
		if (type == Boolean.class || type == boolean.class) return v != null && Boolean.parseBoolean(v.toString());
		if (type == Date.class) return Types.toDate(v);
		return v;
	}

	/** A result as JSON: a DataTable as its rows, a Document as its tables. */
	public static Object json(Object v) {
		if (v instanceof DataTable) {
			DataTable dt = (DataTable) v;
			JSONArray rows = new JSONArray();
			for (int r = 0; r < dt.size(); r++) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int c = 0; c < dt.getMetaData().getColumnCount(); c++) {
					String k = dt.getMetaData().getColumnInfo(c).getColumnKey();
					Object x = dt.getObject(r, k);
					row.put(k, x instanceof Date ? Types.format((Date) x) : x);
				}
				rows.add(new JSONObject(row));
			}
			return rows;
		}
		if (v instanceof Document) {
			Document doc = (Document) v;
			JSONObject o = new JSONObject(true);
			o.put("dataObject", doc.getMetaDataObject().getKey());
			o.put("oid", doc.getOID());
			JSONObject tables = new JSONObject(true);
			for (DataTable dt : doc.tables().values()) tables.put(dt.getKey(), json(dt));
			o.put("tables", tables);
			return o;
		}
		if (v instanceof Date) return Types.format((Date) v);
		return v;
	}
}
