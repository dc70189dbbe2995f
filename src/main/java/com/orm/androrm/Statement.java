package com.orm.androrm;

import java.util.HashSet;
import java.util.Set;

/**
 * Statement which holds key <OPERATOR> value
 * 
 *
 */
public class Statement {

	protected String mKey;
	protected String mOperator;
	protected String mValue;
	
	public Statement() {
		
	}
	
	public Statement(String key, int value) {
		mKey = key;
		mOperator = "=";
		mValue = String.valueOf(value);
	}
	
	public Statement(String key, String operator, int value) {
		mKey = key;
		mOperator = operator;
		mValue = String.valueOf(value);
	}
	
	public Statement(String key, String value) {
		mKey = key;
		mOperator = "=";
		mValue = value;
	}
	
	public Statement(String key, String operator, String value) {
		mKey = key;
		mOperator = operator;
		mValue = value;
	}
	
	/**
	 * Returns a new one-element set on each call, so callers can change it without affecting this
	 * statement.
	 */
	public Set<String> getKeys() {
		HashSet<String> keys = new HashSet<String>();
		keys.add(mKey);
		return keys;
	}
	
	/**
	 * Sets the new key
	 * @param key
	 */
	public void setKey(String key) {
		mKey = key;
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL string literal.
	 */
	protected static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @return stringified statement
	 */
	public String toString() {
		// The value is always quoted, so an int value compares as a text literal, e.g. key age and
		// value 5 give age = '5'.
		return mKey + " " + mOperator + " '" + escape(mValue) + "'";
	}

}
