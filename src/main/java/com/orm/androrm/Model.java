/*
 * Maps a subclass to a table by reflection. getFields walks the class chain up to Model and
 * collects the IntegerField and CharField members; getCreateTable turns them into a CREATE TABLE,
 * save writes them as ContentValues, and createFromCursor reads them back. mId ties an object to
 * its row: it is 0 while unsaved, and save or createFromCursor sets it.
 */
package com.orm.androrm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table named after the class with its first letter in lower case (Node in node,
 * NodeJoin in nodeJoin). Its columns are the IntegerField and CharField members, under their field
 * names, beside the row id mId.
 */
public abstract class Model {

	/**
	 * Column name of the row id, used by the CREATE TABLE, the update key and the cursor read.
	 */
	private static final String ID = "mId";

	private long mId;

	protected static <T extends Model> QuerySet<T> objects(Context context, Class<T> clazz) {
		return new QuerySet<T>(context, clazz);
	}

	/**
	 * Inserts a new row, or updates the row this model was read from or saved to before.
	 */
	public boolean save(Context context) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getFields(getClass())) {
				Object column = field.get(this);
				// Any field that is not an IntegerField is a CharField, because getFields keeps
				// only these two types; a CharField holding null is stored as NULL.
				if (column instanceof IntegerField) {
					values.put(field.getName(), ((IntegerField) column).get());
				} else {
					values.put(field.getName(), ((CharField) column).get());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}

		DatabaseAdapter adapter = new DatabaseAdapter(context);
		adapter.open();
		try {
			// An id above 0 came from an earlier insert or read, so that row is updated; save is
			// true only when exactly one row changed.
			if (mId > 0) {
				return adapter.update(getTableName(getClass()), values, ID, mId) == 1;
			}
			// SQLiteDatabase.insert returns -1 on failure, which leaves mId below 1 and makes save
			// false; the next save then tries an insert again.
			mId = adapter.insert(getTableName(getClass()), values);
			return mId > 0;
		} finally {
			adapter.close();
		}
	}

	static String getTableName(Class<? extends Model> clazz) {
		String name = clazz.getSimpleName();
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	static String getCreateTable(Class<? extends Model> clazz) {
		// IF NOT EXISTS lets setModels run on every start. A column added to a model later is not
		// added to a table that already exists.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName(clazz)
				+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getFields(clazz)) {
			// Example: IntegerField node_id and CharField node_name give (mId INTEGER PRIMARY KEY
			// AUTOINCREMENT, node_id INTEGER, node_name TEXT), with columns in getFields order.
			sql.append(", ").append(field.getName())
					.append(field.getType() == IntegerField.class ? " INTEGER" : " TEXT");
		}
		return sql.append(")").toString();
	}

	/**
	 * Creates a model of the class from the cursor's current row; columns the model lacks are
	 * skipped.
	 */
	static <T extends Model> T createFromCursor(Class<T> clazz, Cursor c) {
		try {
			// Needs a no-argument constructor, and that constructor must create the column
			// objects, because set is called on them below.
			T model = clazz.newInstance();
			((Model) model).mId = c.getLong(c.getColumnIndexOrThrow(ID));
			for (Field field : getFields(clazz)) {
				// getColumnIndex gives -1 for a column the result lacks, so that field keeps the
				// value its constructor gave it.
				int index = c.getColumnIndex(field.getName());
				if (index < 0) {
					continue;
				}
				Object column = field.get(model);
				if (column instanceof IntegerField) {
					((IntegerField) column).set(c.getInt(index));
				} else {
					((CharField) column).set(c.getString(index));
				}
			}
			return model;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// The class must descend from Model, because the walk stops there. Subclass fields come
		// first, then those of each superclass.
		for (; clazz != Model.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				if (field.getType() == IntegerField.class || field.getType() == CharField.class) {
					// Lets save and createFromCursor read and write private column fields.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
