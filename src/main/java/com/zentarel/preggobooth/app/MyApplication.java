package com.zentarel.preggobooth.app;

import android.app.Activity;
import android.app.Application;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.zentarel.preggobooth.service.IntentReceiver;
import com.zentarel.preggobooth.utils.AppRateUtil;

/**
 * Records the launch for rating prompts and registers for push with IntentReceiver as the handler.
 */
public class MyApplication extends Application
	{
	/**
	 * The last activity passed to activityCreated. It stays set until that same activity is passed
	 * to activityDestroyed.
	 */
	public static Activity currentActivity = null;

	public void onCreate() {

		AppRateUtil.appLaunched(this);
		
		// Initialize register for push notification
		UAirship.takeOff(this);
		PushManager.enablePush();
		PushManager.shared().setIntentReceiver(IntentReceiver.class);
	}

	public static void activityCreated(Activity activity) {
		currentActivity = activity;
	}

	public static void activityDestroyed(Activity activity) {
		// Clear the currentActivity if they match to avoid destroying for the
		// wrong activity
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

}
