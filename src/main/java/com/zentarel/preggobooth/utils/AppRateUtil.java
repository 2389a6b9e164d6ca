/*
 * Decides when to offer a rating prompt and shows it, keeping a launch counter and a never-show
 * flag in one private preferences file. appLaunched raises the counter, and
 * displayRateDialogIfNeeded reads it and calls showRateDialog on every third count. The dialog's
 * no-thanks button sets the flag that makes both methods return early from then on. If appLaunched
 * runs before each display check, counts 1, 2 and 3 give a prompt at the third launch, then again
 * at 6, 9 and so on.
 */
package com.zentarel.preggobooth.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.zentarel.preggobooth.R;

public class AppRateUtil {

    /**
     * Prompt period: the dialog shows when the stored count is a positive multiple of this value.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    
    public static void appLaunched(Context context)  {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_RATER, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return ;
        }
        
        // A missing key reads as 0, so the first call stores 1; commit writes synchronously, so a
        // check made right after sees the new count.
        int launch_count = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        Log.d("temp", "app launched" + launch_count);
        // Increment launch counter
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAUNCH_COUNT, launch_count);
        
        
        editor.commit();
    }

    public static void displayRateDialogIfNeeded(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_RATER, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return ;
        }
        // Only reads the count and never resets it, so remind-me-later just waits for the next
        // multiple.
        int launch_count = prefs.getInt(LAUNCH_COUNT, 0);
        Log.d("temp", "display" + launch_count);
      // Prompt on every LAUNCHES_UNTIL_PROMPT-th launch
      if ( (launch_count > 0 && launch_count % LAUNCHES_UNTIL_PROMPT == 0)) {
          showRateDialog(context);
          if (launch_count > Integer.MAX_VALUE - 20) {
              final SharedPreferences.Editor editor = prefs.edit();
              editor.putInt(LAUNCH_COUNT, launch_count);
              editor.commit();
          }
      }
        
        
    }

    private final static String APP_PACKAGE = "com.zentarel.preggobooth"; // package name of the app
    private static final String PREF_RATER = "app_rater";
    /**
     * Key of the boolean set by the no-thanks button; once it is true, counting and prompting both
     * stop.
     */
    private static final String DONT_SHOW = "don_show";
    private static final String LAUNCH_COUNT = "launch_count";

    /**
     * Displays the rate app dialog
     * 
     * @param context
     */
    public static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        // The content view is set before the buttons are looked up, since findViewById searches
        // the dialog's own layout.
        dialog.show();

        Button btn_rate = (Button) dialog.findViewById(R.id.btn_rate);
        Button btn_remind_me_later = (Button) dialog.findViewById(R.id.btn_remind_me_later);
        Button btn_no_thanks = (Button) dialog.findViewById(R.id.btn_no_thanks);

        btn_rate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                
                    // Opens the store listing for the running app's own package name; without a
                    // store to open it, the dialog just closes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                dialog.dismiss();
            }
        });

        // Only closes the dialog and leaves the counter alone, so the prompt comes back at the
        // next multiple of LAUNCHES_UNTIL_PROMPT.
        btn_remind_me_later.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_no_thanks.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final SharedPreferences prefs = context.getSharedPreferences(PREF_RATER, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(DONT_SHOW, true);
                editor.commit();
                dialog.dismiss();
            }
        });
    }
}
