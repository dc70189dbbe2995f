/*
 * Holds one text value that Model stores and reads as a TEXT column.
 */
package com.orm.androrm;

/**
 * Text column; null until set.
 */
public class CharField {

	private String mValue;

	public void set(String value) {
		mValue = value;
	}

	public String get() {
		return mValue;
	}
}
