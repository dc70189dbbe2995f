/*
 * Collects a table, the filter statements and the order columns, and toString renders them as one
 * SELECT. QuerySet passes that text to rawQuery with no bound arguments.
 */
package com.orm.androrm;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT * FROM a table with the statements of its filters joined by AND, in the given order.
 * toString() is the SQL.
 */
public class SelectStatement {

	private String mFrom;
	private List<Statement> mWhere = new ArrayList<Statement>();
	private List<String> mOrderBy = new ArrayList<String>();

	public SelectStatement from(String table) {
		mFrom = table;
		return this;
	}

	public SelectStatement where(Filter filter) {
		mWhere.addAll(filter.getStatements());
		return this;
	}

	public SelectStatement orderBy(String... columns) {
		for (String column : columns) {
			mOrderBy.add(column);
		}
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + mFrom);
		for (int i = 0; i < mWhere.size(); i++) {
			// The first statement opens WHERE and each later one follows AND, using each
			// Statement's string form: statements a and b give SELECT * FROM node WHERE a AND b.
			sql.append(i == 0 ? " WHERE " : " AND ").append(mWhere.get(i));
		}
		for (int i = 0; i < mOrderBy.size(); i++) {
			// Columns keep the order they were given and use SQLite's default ascending sort;
			// orderBy("node_name") appends ORDER BY node_name.
			sql.append(i == 0 ? " ORDER BY " : ", ").append(mOrderBy.get(i));
		}
		return sql.toString();
	}
}
