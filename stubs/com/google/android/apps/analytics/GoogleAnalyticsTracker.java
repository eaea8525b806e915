/*
 * Stand-in for the old analytics SDK's GoogleAnalyticsTracker, which no registry serves: it sends
 * nothing anywhere; it keeps the page views tracked in the session, and dispatch writes them to
 * the log and clears them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		pageViews.clear();
	}

	public synchronized void trackPageView(String page) {
		if (accountId != null) {
			pageViews.add(page);
		}
	}

	public synchronized void dispatch() {
		for (String page : pageViews) {
			Log.i(TAG, accountId + " page view " + page);
		}
		pageViews.clear();
	}

	public synchronized void stopSession() {
		accountId = null;
		pageViews.clear();
	}
}
