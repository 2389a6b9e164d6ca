// Stand-in for the analytics SDK (not served by any registry): each hit is logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "analytics";

	public void sendView(String screen) {
		Log.d(TAG, "view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
