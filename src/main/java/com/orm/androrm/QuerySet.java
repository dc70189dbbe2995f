/*
 * Builds a SelectStatement for the model's table as calls to filter and orderBy are chained.
 * toList then opens a DatabaseAdapter, turns each cursor row into a model through
 * Model.createFromCursor, and closes the cursor and then the adapter. filter and orderBy change
 * this set and return it, so the set returned by all() shares the same query.
 */
package com.orm.androrm;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The models of one class that match its filters. Each of toList, count and iterator runs the
 * query anew.
 */
public class QuerySet<T extends Model> implements Iterable<T> {

	private Context mContext;
	private Class<T> mClass;
	private SelectStatement mQuery;

	public QuerySet(Context context, Class<T> model) {
		mContext = context;
		mClass = model;
		mQuery = new SelectStatement().from(Model.getTableName(model));
	}

	protected void injectQuery(SelectStatement query) {
		mQuery = query;
	}

	public QuerySet<T> all() {
		return this;
	}

	/**
	 * Each call adds its conditions to the earlier ones, so a second filter narrows the result
	 * further.
	 */
	public QuerySet<T> filter(Filter filter) {
		mQuery.where(filter);
		return this;
	}

	public QuerySet<T> orderBy(String... columns) {
		mQuery.orderBy(columns);
		return this;
	}

	public List<T> toList() {
		List<T> items = new ArrayList<T>();
		DatabaseAdapter adapter = new DatabaseAdapter(mContext);
		adapter.open();
		try {
			Cursor c = adapter.query(mQuery);
			try {
				while (c.moveToNext()) {
					items.add(Model.createFromCursor(mClass, c));
				}
			} finally {
				// The cursor closes before the adapter, because the adapter's close may release
				// the database.
				c.close();
			}
		} finally {
			adapter.close();
		}
		return items;
	}

	public int count() {
		// Loads every matching model just to count them; an empty result gives 0.
		return toList().size();
	}

	@Override
	public Iterator<T> iterator() {
		return toList().iterator();
	}
}
