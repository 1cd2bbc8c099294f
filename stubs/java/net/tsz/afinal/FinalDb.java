// Stand-in for afinal's net.tsz.afinal.FinalDb (no registry serves afinal): keeps objects of a class
// in an SQLite table named after the class, created on first use, with an integer primary key "id"
// and a column for each int/long/float/double/boolean/String field.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : columns(clazz)) {
				Class<?> type = f.getType();
				if (f.getName().equals("id")) {
					idField = f;
				} else if (type == String.class) {
					values.put(f.getName(), (String) f.get(entity));
				} else if (type == boolean.class) {
					values.put(f.getName(), f.getBoolean(entity) ? 1 : 0);
				} else if (type == float.class || type == double.class) {
					values.put(f.getName(), f.getDouble(entity));
				} else {
					values.put(f.getName(), f.getLong(entity));
				}
			}
			long id = db.insertOrThrow(table(clazz), null, values);
			if (idField != null && idField.getType() == int.class) {
				idField.setInt(entity, (int) id);
			} else if (idField != null) {
				idField.setLong(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : columns(clazz)) {
					int i = cursor.getColumnIndexOrThrow(f.getName());
					Class<?> type = f.getType();
					if (type == String.class) {
						f.set(entity, cursor.getString(i));
					} else if (type == int.class) {
						f.setInt(entity, cursor.getInt(i));
					} else if (type == long.class) {
						f.setLong(entity, cursor.getLong(i));
					} else if (type == float.class) {
						f.setFloat(entity, cursor.getFloat(i));
					} else if (type == double.class) {
						f.setDouble(entity, cursor.getDouble(i));
					} else {
						f.setBoolean(entity, cursor.getInt(i) != 0);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The table of the class, created when first used. */
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(clazz)) {
				if (!f.getName().equals("id")) {
					Class<?> type = f.getType();
					sql.append(", ").append(f.getName()).append(type == String.class ? " TEXT"
							: type == float.class || type == double.class ? " REAL" : " INTEGER");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	/** The stored fields: instance fields of type int, long, float, double, boolean or String. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> type = f.getType();
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()
					&& (type == int.class || type == long.class || type == float.class || type == double.class
							|| type == boolean.class || type == String.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
