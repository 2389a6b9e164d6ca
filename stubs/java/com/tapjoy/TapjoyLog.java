// Stand-in for the Tapjoy SDK (not served by any registry): it only logs.
package com.tapjoy;

public class TapjoyLog {

	static boolean enabled;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}
}
