// Stand-in for the push service's SDK (not served by any registry): it only keeps the application.
package com.urbanairship;

import android.app.Application;

public class UAirship {

	private static Application application;

	public static void takeOff(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}
}
