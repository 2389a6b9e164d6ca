/*
 * Wraps the analytics SDK's shared tracker. The first getInstance call makes the single helper and
 * hands the SDK the application context; both track methods then send through that tracker.
 */
package com.zentarel.preggobooth.service;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends screen views and events through the analytics SDK.
 */
public class GoogleAnalyticsHelper {

	private static GoogleAnalyticsHelper instance;

	public static GoogleAnalyticsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalyticsHelper();
			EasyTracker.getInstance().setContext(context.getApplicationContext());
		}
		return instance;
	}

	public void trackEvent(String category, String action) {
		EasyTracker.getTracker().sendEvent(category, action, null, null);
	}

	public void trackView(Activity activity) {
		EasyTracker.getTracker().sendView(activity.getClass().getSimpleName());
	}
}
