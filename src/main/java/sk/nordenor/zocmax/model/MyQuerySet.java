/*
 * Extends the androrm QuerySet so that a raw SelectStatement can run through its own
 * DatabaseAdapter, created from the same context. getCursor opens the adapter and returns the
 * Cursor for the query. closeConnection must then be called with that cursor, which closes the
 * cursor and then the adapter. The static query methods in Node follow this open, read, close
 * order.
 */
package sk.nordenor.zocmax.model;

import android.content.Context;
import android.database.Cursor;

import com.orm.androrm.DatabaseAdapter;
import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;
import com.orm.androrm.SelectStatement;

import java.util.List;

/**
 *
 * Class for arbitrary SQL queries
 */
public class MyQuerySet<T extends Model> extends QuerySet {

  private SelectStatement mQuery;
  private List<T> mItems;
  private Class<T> mClass;
  private DatabaseAdapter mAdapter;

  public MyQuerySet(Context context, Class model) {
    super(context, model);
    mAdapter = new DatabaseAdapter(context);
  }

  @Override
  protected void injectQuery(SelectStatement query) {
    mQuery = query;
  }
  
  public Cursor getCursor(SelectStatement query) {
    // The adapter is opened on every call, so each getCursor needs a matching closeConnection.
    mAdapter.open();

    return mAdapter.query(query);
  }
  public void closeConnection(Cursor c) {
    c.close();
    mAdapter.close();
  }

}
