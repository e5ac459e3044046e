package com.vellelia.yigo.standin;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the platform itself: the settings, the database, the metadata, the Spring context
 * and the registrations the parts name in their META-INF/services files.
 */
public class Platform {
	private static final Logger LOG = LoggerFactory.getLogger(Platform.class);
	private static Platform instance;

	private final Environment env;
	private final String url;
	private MetaFactory metaFactory;
	private ApplicationContext spring;
	private final Map<Class<?>, List<?>> registered = new HashMap<>();

	public static Platform get() {
		if (instance == null) throw new IllegalStateException("the platform has not started");
		return instance;
	}

	/** Opens the database, applies every part's schema and seed rows, reads the metadata. */
	public static synchronized Platform start(Environment env) throws Exception {
		Platform p = new Platform(env);
		instance = p;
		p.applySchemas();
		DBManager dbm = p.openDBManager();
		try {
			p.metaFactory = new MetaFactory(dbm.getConnection());
		} finally {
			dbm.close();
		}
		return p;
	}

	private Platform(Environment env) {
		this.env = env;
		this.url = env.getProperty("iicp.db.url", "jdbc:sqlite:iicp.db");
	}

	public String setting(String key, String def) {
		return env.getProperty(key, def);
	}

	public Environment getEnvironment() {
		return env;
	}

	public long getOperatorID() {
		return Long.parseLong(setting("iicp.host.operator", "1"));
	}

	public Env getEnv() {
		return new Env(setting("iicp.host.language", "zh-CN"));
	}

	public MetaFactory getMetaFactory() {
		return metaFactory;
	}

	public ApplicationContext getSpring() {
		return spring;
	}

	public void setSpring(ApplicationContext spring) {
		this.spring = spring;
	}

	public DBManager openDBManager() {
		try {
			Connection conn = DriverManager.getConnection(url);
			try (Statement st = conn.createStatement()) {
				st.execute("PRAGMA busy_timeout = 30000");
				st.execute("PRAGMA journal_mode = WAL");
			}
			SqlDialect.register(conn);
			conn.setAutoCommit(false);
			return new DBManager(conn);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot open " + url + ": " + e.getMessage(), e);
		}
	}

	/** Runs work in a new top context: commits at its end, rolls back on a throw. */
	public <T> T runInContext(Work<T> work) throws Throwable {
		DefaultContext ctx = new DefaultContext(new MidVE());
		try {
			T result = work.run(ctx);
			ctx.commit();
			return result;
		} catch (Throwable e) {
			ctx.rollback();
			throw e;
		} finally {
			ctx.close();
		}
	}

	/** The classes named for this type in the parts' META-INF/services files, loaded once. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> registered(Class<T> type) {
		return (List<T>) registered.computeIfAbsent(type, t -> {
			List<T> list = new ArrayList<>();
			for (T s : ServiceLoader.load(type, Platform.class.getClassLoader())) list.add(s);
			LOG.info("{} registered as {}", list.size(), type.getSimpleName());
			return list;
		});
	}

	// ---- schemas ----
	private static final Pattern CREATE = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\\w+)\\s*\\((.*)\\)\\s*");

	private void applySchemas() throws Exception {
		DBManager dbm = openDBManager();
		try (Statement st = dbm.getConnection().createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS SYS_OID (NextOID BIGINT)");
			st.execute("INSERT INTO SYS_OID SELECT 100000 WHERE NOT EXISTS (SELECT 1 FROM SYS_OID)");
			Enumeration<URL> urls = Platform.class.getClassLoader().getResources("iicp/schema.sql");
			while (urls.hasMoreElements()) {
				URL u = urls.nextElement();
				String text;
				try (InputStream in = u.openStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				for (String sql : text.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
					if (sql.trim().isEmpty()) continue;
					try {
						st.execute(sql);
						Matcher m = CREATE.matcher(sql);
						if (m.matches()) addMissingColumns(dbm, m.group(1), m.group(2));
					} catch (SQLException e) {
						throw new IllegalStateException(u + ": " + e.getMessage() + " in: " + sql, e);
					}
				}
			}
			dbm.getConnection().commit();
		} finally {
			dbm.close();
		}
	}

	/** A table that two parts declare gets the columns of both. */
	private static void addMissingColumns(DBManager dbm, String table, String body) throws SQLException {
		Set<String> have = new HashSet<>();
		for (MetaColumn c : MetaFactory.columns(dbm.getConnection(), table)) have.add(c.getKey().toLowerCase(Locale.ROOT));
		int depth = 0, start = 0;
		List<String> defs = new ArrayList<>();
		for (int i = 0; i < body.length(); i++) {
			char ch = body.charAt(i);
			if (ch == '(') depth++;
			else if (ch == ')') depth--;
			else if (ch == ',' && depth == 0) {
				defs.add(body.substring(start, i));
				start = i + 1;
			}
		}
		defs.add(body.substring(start));
		try (Statement st = dbm.getConnection().createStatement()) {
			for (String def : defs) {
				String d = def.trim().replaceAll("(?i)\\s+PRIMARY\\s+KEY", "");
				String name = d.split("\\s+")[0];
				if (name.isEmpty() || name.matches("(?i)PRIMARY|UNIQUE|CONSTRAINT|FOREIGN|CHECK")) continue;
				if (!have.contains(name.toLowerCase(Locale.ROOT))) st.execute("ALTER TABLE " + table + " ADD COLUMN " + d);
			}
		}
	}
}
