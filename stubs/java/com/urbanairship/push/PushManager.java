// Stand-in for the push service's SDK (not served by any registry): a push reaches the app as a
// broadcast to the registered receiver class, as the service would send it.
package com.urbanairship.push;

import android.content.Intent;
import android.util.Log;

import com.urbanairship.UAirship;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static final PushManager instance = new PushManager();
	private static boolean enabled;

	private Class<?> intentReceiver;

	public static void enablePush() {
		enabled = true;
		Log.d("push", "push enabled");
	}

	public static PushManager shared() {
		return instance;
	}

	public void setIntentReceiver(Class<?> receiver) {
		intentReceiver = receiver;
	}

	/** Sends a push with the given action and alert text to the registered receiver. */
	public void deliver(String action, String alert) {
		if (!enabled || intentReceiver == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.setClass(UAirship.getApplication(), intentReceiver);
		intent.putExtra(EXTRA_ALERT, alert);
		UAirship.getApplication().sendBroadcast(intent);
	}
}
