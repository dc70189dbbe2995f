/*
 * Wraps one shared SQLiteOpenHelper behind per-instance open and close calls, and keeps a static
 * count of open adapters so the helper closes only when that count returns to zero. Model.save,
 * QuerySet.toList and setModels each create an adapter, open it, do their work and close it in a
 * finally block. All static state changes under the class lock, so adapters on different threads
 * see one count.
 */
package com.orm.androrm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Access to the database named by setDatabaseName. All adapters of an application share one
 * connection, which stays open while any adapter is open, so closing one adapter does not break
 * another's cursor; the last close releases the database file.
 */
public class DatabaseAdapter {

	private static String sDatabaseName;
	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;
	private static int sOpenCount;

	private Context mContext;
	private SQLiteDatabase mDb;

	public static void setDatabaseName(String name) {
		sDatabaseName = name;
	}

	public DatabaseAdapter(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Creates the table of each model that has none.
	 */
	public void setModels(List<Class<? extends Model>> models) {
		open();
		try {
			for (Class<? extends Model> model : models) {
				mDb.execSQL(Model.getCreateTable(model));
			}
		} finally {
			close();
		}
	}

	public void open() {
		synchronized (DatabaseAdapter.class) {
			// A second open on the same adapter returns here, so the count rises only once per
			// adapter.
			if (mDb != null) {
				return;
			}
			// A new helper is built when none exists or the application context differs. Its
			// onCreate and onUpgrade do nothing, because setModels creates the tables.
			if (sHelper == null || sHelperContext != mContext) {
				sHelper = new SQLiteOpenHelper(mContext, sDatabaseName, null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
				sHelperContext = mContext;
			}
			mDb = sHelper.getWritableDatabase();
			sOpenCount++;
		}
	}

	public void close() {
		synchronized (DatabaseAdapter.class) {
			// Only an adapter that is open lowers the count, so calling close twice leaves the
			// count unchanged.
			if (mDb != null) {
				mDb = null;
				sOpenCount--;
			}
			if (sOpenCount == 0 && sHelper != null) {
				sHelper.close();
			}
		}
	}

	public Cursor query(SelectStatement query) {
		// Precondition: open() was called first, since only open sets mDb.
		return mDb.rawQuery(query.toString(), null);
	}

	long insert(String table, ContentValues values) {
		return mDb.insert(table, null, values);
	}

	int update(String table, ContentValues values, String key, long id) {
		// The row is matched on the key column with id as a bound argument; the result is the
		// number of rows changed.
		return mDb.update(table, values, key + " = ?", new String[] { String.valueOf(id) });
	}
}
