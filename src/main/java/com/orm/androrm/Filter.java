/*
 * Collects conditions in call order; SelectStatement.where copies them into its WHERE clause.
 */
package com.orm.androrm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions of a query, joined by AND. Each call adds one and returns the filter, so calls chain.
 */
public class Filter {

	private List<Statement> mStatements = new ArrayList<Statement>();

	public Filter is(String key, int value) {
		mStatements.add(new Statement(key, value));
		return this;
	}

	public Filter is(String key, String value) {
		mStatements.add(new Statement(key, value));
		return this;
	}

	/**
	 * Matches the value anywhere in the column, e.g. name LIKE '%value%'.
	 */
	public Filter contains(String key, String value) {
		mStatements.add(new LikeStatement(key, value));
		return this;
	}

	/**
	 * Returns the live list; statements added after a SelectStatement copied them do not reach
	 * that query.
	 */
	public List<Statement> getStatements() {
		return mStatements;
	}
}
