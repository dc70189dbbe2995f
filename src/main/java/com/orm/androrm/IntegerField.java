/*
 * Holds one int value that Model stores and reads as an INTEGER column.
 */
package com.orm.androrm;

/**
 * Integer column; 0 until set.
 */
public class IntegerField {

	private int mValue;

	public void set(int value) {
		mValue = value;
	}

	public int get() {
		return mValue;
	}
}
