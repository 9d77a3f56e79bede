// Stand-in for the outside library org.cny.awf: a SQLite database that maps rows onto public fields.
package org.cny.awf.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SQLite {
	protected final SQLiteDatabase db;

	public SQLite(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens dbFile and runs script (';'-separated statements, '--' line comments) when checkTable is missing. */
	public static SQLite loadDb(Context ctx, String dbFile, String checkTable, String script) {
		SQLiteDatabase db = ctx.openOrCreateDatabase(dbFile, Context.MODE_PRIVATE, null);
		SQLite s = new SQLite(db);
		Long n = s.rawQueryOne("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { checkTable }, Long.class, true);
		if (n == 0) {
			for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
				if (!sql.trim().isEmpty()) {
					db.execSQL(sql);
				}
			}
		}
		return s;
	}

	/**
	 * Each row becomes a cls whose public fields (inherited too) take the columns of the same name,
	 * ignoring case; a String[] field takes a comma-separated text. A String/number cls takes the
	 * first column. The flag is kept for the callers.
	 */
	public <T> List<T> rawQuery(String sql, String[] args, Class<T> cls, boolean icase) {
		List<T> l = new ArrayList<T>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				l.add(row(c, cls));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return l;
	}

	public <T> List<T> rawQuery(String sql, Class<T> cls, boolean icase) {
		return rawQuery(sql, null, cls, icase);
	}

	/** The first row, or null. */
	public <T> T rawQueryOne(String sql, String[] args, Class<T> cls, boolean icase) {
		List<T> l = rawQuery(sql, args, cls, icase);
		return l.isEmpty() ? null : l.get(0);
	}

	public void exec(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	public void exec(String sql) {
		db.execSQL(sql);
	}

	public void close() {
		db.close();
	}

	private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<Class<?>, Map<String, Field>>();

	private static synchronized Map<String, Field> fields(Class<?> cls) {
		Map<String, Field> m = FIELDS.get(cls);
		if (m == null) {
			FIELDS.put(cls, m = new HashMap<String, Field>());
			for (Field f : cls.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()))
					m.putIfAbsent(f.getName().toLowerCase(Locale.ROOT), f);
			}
		}
		return m;
	}

	private static Object value(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return null;
		} else if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == byte[].class) {
			return c.getBlob(i);
		} else if (t == String[].class) {
			return c.getString(i).split(",");
		}
		throw new IllegalArgumentException("unsupported field type " + t);
	}

	@SuppressWarnings("unchecked")
	private static <T> T row(Cursor c, Class<T> cls) throws ReflectiveOperationException {
		if (cls == String.class || Number.class.isAssignableFrom(cls)) {
			return (T) value(c, 0, cls);
		}
		T o = cls.getDeclaredConstructor().newInstance();
		Map<String, Field> fs = fields(cls);
		for (int i = 0; i < c.getColumnCount(); i++) {
			Field f = fs.get(c.getColumnName(i).toLowerCase(Locale.ROOT));
			Object v = f == null ? null : value(c, i, f.getType());
			if (f != null && (v != null || !f.getType().isPrimitive())) {
				f.set(o, v);
			}
		}
		return o;
	}
}
