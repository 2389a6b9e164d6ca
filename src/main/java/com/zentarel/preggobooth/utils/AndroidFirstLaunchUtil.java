/*
 * Reports whether the app is on its first launch, using a boolean flag in a private preferences
 * file: only the first call per install returns true, because that call stores the flag.
 */
package com.zentarel.preggobooth.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidFirstLaunchUtil {
    private static final String PREFS_FILE = "first_launch.file";
    private static final String FIRST_LAUNCH = "first_launch";
    
    public static boolean isFirstLaunch(Context context) {
        boolean firstLaunch = true;
        
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs.getBoolean(FIRST_LAUNCH,  false)) {
            firstLaunch = false;
        } else { // First Launch
            prefs.edit().putBoolean(FIRST_LAUNCH, true).commit(); // Set this to true
        }
        
        return firstLaunch;
    }
}
