// Stand-in for the Google Analytics for Android SDK tracker
// (com.google.android.apps.analytics.GoogleAnalyticsTracker): sessions and page views are taken
// and dropped; nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {}

	public void trackPageView(String pageUrl) {}

	public void stopSession() {}

	public boolean dispatch() {
		return false;
	}
}
