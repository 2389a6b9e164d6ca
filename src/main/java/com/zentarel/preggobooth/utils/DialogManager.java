/*
 * Static helpers that show a titled alert with a single OK button on the given activity. One
 * variant only dismisses the alert; the other cannot be cancelled by back or an outside touch, and
 * its OK finishes the activity.
 */
package com.zentarel.preggobooth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogManager {

	public static void showOkDialog(Activity activity, String title, String message) {
		// A null listener makes OK simply dismiss the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The same dialog; OK also closes the activity.
	 */
	public static void showOkDialogWithClose(final Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
