// Stand-in for the old Google Analytics tracker, which no registry serves: it logs page views and
// sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignores its arguments; the real tracker opens a session here.
	 */
	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
		Log.d("GoogleAnalyticsTracker", "page view " + page);
	}

	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
