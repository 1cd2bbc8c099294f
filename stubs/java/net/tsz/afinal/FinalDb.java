// Stand-in for afinal's net.tsz.afinal.FinalDb (no registry serves afinal): keeps objects of a class
// in an SQLite table named after the class, created on first use, with an integer primary key "id"
// and a column for each int or String field (the app stores only CacheData: int and String).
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
				if (f.getName().equals("id")) {
					idField = f;
				} else if (f.getType() == String.class) {
					values.put(f.getName(), (String) f.get(entity));
				} else {
					values.put(f.getName(), f.getInt(entity));
				}
			}
			long id = db.insertOrThrow(table(clazz), null, values);
			if (idField != null) {
				idField.setInt(entity, (int) id);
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
					if (f.getType() == String.class) {
						f.set(entity, cursor.getString(i));
					} else {
						f.setInt(entity, cursor.getInt(i));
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
					sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	/** The stored fields: instance fields of type int or String. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> type = f.getType();
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()
					&& (type == int.class || type == String.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
