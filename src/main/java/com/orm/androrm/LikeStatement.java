package com.orm.androrm;

/**
 * Like statement e.g. name LIKE query%.
 * 
 * In order to match a statement particularly a the beginning prefix the key 
 * with an ^ (caret symbol). E.g. key: ^name and value: well would evaluate to
 * name LIKE well%
 * 
 *
 */
public class LikeStatement extends Statement {
	private boolean mMatchBeginning = false;

	public LikeStatement(String key, String value) {
		super(parseKey(key), value);
		
		if (key.substring(0, 1).equals("^")) {
			mMatchBeginning = true;
		}
	}
	
	private static String parseKey(String key) {
		if (key.substring(0, 1).equals("^")) {
			return key.substring(1);
		}
		
		return key;
	}
	
	public String toString() {
		String stmt = mKey + " LIKE '";		
		
		// Without a caret the pattern is %value%, matching anywhere; with key ^name and value well
		// it becomes name LIKE 'well%'.
		if (!mMatchBeginning) {
			stmt += "%";
		}
		
		stmt +=	escape(mValue) + "%'";

		return stmt;
	}
}
