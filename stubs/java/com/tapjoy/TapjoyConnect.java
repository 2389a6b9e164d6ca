// Stand-in for the Tapjoy SDK (not served by any registry): the connect is logged.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (TapjoyLog.enabled) {
			Log.d("tapjoy", "connect " + context.getPackageName() + " as " + appId);
		}
	}
}
