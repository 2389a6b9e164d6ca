/*
 * Receives the push service's broadcasts. Every broadcast is logged with its alert text, and only
 * the notification-opened action starts SplashActivity.
 */
package com.zentarel.preggobooth.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;
import com.zentarel.preggobooth.ui.SplashActivity;

/**
 * Handles the push service's broadcasts: an opened notification brings the app up.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("push", action + ": " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent launch = new Intent(context, SplashActivity.class);
			// A receiver's context is no activity, so starting an activity from it needs a new
			// task.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
