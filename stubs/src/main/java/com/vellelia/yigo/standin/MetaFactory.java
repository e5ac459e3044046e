package com.vellelia.yigo.standin;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableFilter;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormProfile;

/**
 * Stand-in for the platform's metadata factory. Each part lists its data objects in
 * {@code iicp/dataobjects.json}: {@code [{"key", "caption", "tables": [head, detail…],
 * "parents": {table: parentTable}, "type": secondaryType, "prefix": numberPrefix,
 * "dicts": {column: dictionaryKey}, "statements": {table: {"sql", "filter", "order"}}}]};
 * a table's columns and their types are read from the database schema.
 */
public class MetaFactory implements IMetaFactory {
	private final Map<String, JSONObject> definitions = new LinkedHashMap<>();
	private final Map<String, MetaDataObject> objects = new LinkedHashMap<>();
	private final Map<String, MetaFormProfile> forms = new LinkedHashMap<>();

	public MetaFactory(Connection conn) throws Exception {
		Enumeration<URL> urls = MetaFactory.class.getClassLoader().getResources("iicp/dataobjects.json");
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			try (InputStream in = url.openStream()) {
				JSONArray list = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < list.size(); i++) {
					JSONObject d = list.getJSONObject(i);
					JSONObject had = definitions.putIfAbsent(lower(d.getString("key")), d);
					if (had != null) merge(had, d);
					forms.put(d.getString("key"), new MetaFormProfile(d.getString("key"), url.toString()));
				}
			}
		}
		for (JSONObject d : definitions.values()) build(conn, d);
	}

	/** A data object that two parts list gets the tables and entries of both. */
	private static void merge(JSONObject into, JSONObject d) {
		JSONArray tables = into.getJSONArray("tables");
		for (Object t : d.getJSONArray("tables")) if (!tables.contains(t)) tables.add(t);
		for (String k : new String[] {"parents", "dicts", "statements"}) {
			if (d.getJSONObject(k) == null) continue;
			if (into.getJSONObject(k) == null) into.put(k, new JSONObject());
			for (String e : d.getJSONObject(k).keySet()) into.getJSONObject(k).putIfAbsent(e, d.getJSONObject(k).get(e));
		}
		for (String k : new String[] {"caption", "prefix", "type"}) if (into.get(k) == null) into.put(k, d.get(k));
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	private void build(Connection conn, JSONObject d) throws SQLException {
		MetaDataObject mdo = new MetaDataObject(d.getString("key"), d.getString("caption") == null ? d.getString("key") : d.getString("caption"));
		mdo.setSecondaryType(d.getIntValue("type"));
		mdo.setNoPrefix(d.getString("prefix"));
		JSONObject dicts = d.getJSONObject("dicts");
		if (dicts != null) for (String k : dicts.keySet()) mdo.getDictColumns().put(k, dicts.getString(k));
		JSONObject parents = d.getJSONObject("parents");
		JSONObject statements = d.getJSONObject("statements");
		JSONArray tables = d.getJSONArray("tables");
		for (int i = 0; i < tables.size(); i++) {
			String key = tables.getString(i);
			MetaTable t = new MetaTable(key, i == 0);
			if (i > 0) t.setParentKey(parents != null && parents.containsKey(key) ? parents.getString(key) : tables.getString(0));
			JSONObject st = statements == null ? null : statements.getJSONObject(key);
			if (st != null) {
				t.setStringStatement(st.getString("sql"));
				if (st.getString("filter") != null) t.setFilter(new MetaTableFilter(st.getString("filter")));
				t.setOrderBy(st.getString("order"));
			}
			for (MetaColumn c : columns(conn, key)) t.add(c);
			mdo.getTableCollection().add(t);
			mdo.getTableCollection().getTableLogicList().add(key);
		}
		objects.put(lower(mdo.getKey()), mdo);
	}

	static List<MetaColumn> columns(Connection conn, String table) throws SQLException {
		List<MetaColumn> list = new ArrayList<>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("PRAGMA table_info(\"" + table.replace("\"", "") + "\")")) {
			while (rs.next()) list.add(new MetaColumn(rs.getString("name"), Types.of(rs.getString("type"))));
		}
		return list;
	}

	@Override
	public MetaDataObject getDataObject(String key) {
		return key == null ? null : objects.get(lower(key));
	}

	@Override
	public MetaDataObjectList getDataObjectList() {
		MetaDataObjectList list = new MetaDataObjectList();
		for (MetaDataObject o : objects.values()) list.add(new MetaDataObjectProfile(o));
		return list;
	}

	@Override
	public Map<String, MetaFormProfile> getMetaFormList() {
		return forms;
	}

	/** Builds the form's data object again from its definition and the current schema. */
	@Override
	public void reloadMetaForm(String key) throws Throwable {
		JSONObject d = definitions.get(lower(key));
		if (d == null) return;
		DBManager dbm = Platform.get().openDBManager();
		try {
			build(dbm.getConnection(), d);
		} finally {
			dbm.close();
		}
	}

	/** The form of that key: the stand-in's forms are the data objects (caption included). */
	@Override
	public MetaForm getMetaForm(String key) {
		MetaDataObject mdo = getDataObject(key);
		if (mdo == null) throw new IllegalArgumentException("no form " + key);
		return new MetaForm(mdo.getKey(), mdo.getCaption());
	}
}
