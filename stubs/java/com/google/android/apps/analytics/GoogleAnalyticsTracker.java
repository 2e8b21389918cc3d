/*
 * Stand-in for com.google.android.apps.analytics.GoogleAnalyticsTracker (the Google Analytics
 * SDK for Android, not served by any registry). Plain stand-in: it keeps the page views it is
 * given; dispatch sends nothing out.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	private GoogleAnalyticsTracker() {
	}

	/** The one tracker of the process. */
	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	/** Starts tracking for the given account. */
	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	/** Records a page view (kept in order). */
	public void trackPageView(String pageUrl) {
		synchronized (pageViews) {
			pageViews.add(pageUrl);
		}
	}

	/** Would send the recorded page views; here nothing is sent. Returns whether it "sent". */
	public boolean dispatch() {
		return accountId != null;
	}

	/** The page views recorded so far, in order. */
	public List<String> getPageViews() {
		synchronized (pageViews) {
			return new ArrayList<String>(pageViews);
		}
	}
}
