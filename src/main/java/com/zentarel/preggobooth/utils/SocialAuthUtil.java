/*
 * Shares a logo-stamped image to a social network through one shared SocialAuthAdapter. authorize
 * copies and stamps the image, stores the activity and provider, and starts sign-in; on success
 * the listener opens PostMessageActivity. share then shows a progress dialog, uploads on a new
 * thread and recycles the copy. Back on the UI thread it shows a result toast and finishes the
 * activity. The error flag is shared by the listener, the worker thread and the UI step, and
 * authorize must run before share.
 */
package com.zentarel.preggobooth.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.ui.PostMessageActivity;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;

public class SocialAuthUtil {
    private SocialAuthAdapter.Provider currentProvider;
    private static SocialAuthUtil socialAuthUtil;
    private ProgressDialog progressDialog;
    private Activity activity;
    private Bitmap shareImage;

    private String progressMessage;
    public static final String DEFAULT_IMG_NAME = "share1.png";
    private static final int IMAGE_QUALITY = 0;

    private SocialAuthUtil() {

    }

    /**
     * Made on the first call; all later callers share its provider, activity and image fields.
     */
    public static SocialAuthUtil getInstance() {
        if (socialAuthUtil == null) {
            socialAuthUtil = new SocialAuthUtil();
        }
        return socialAuthUtil;
    }

    public SocialAuthAdapter.Provider getCurrentProvider() {
        return currentProvider;
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private boolean error = false;
    /**
     * Created with the instance, so its callbacks use the activity field that authorize last set;
     * onComplete clears error before opening the next screen.
     */
    private SocialAuthAdapter shareAdapter = new SocialAuthAdapter(new DialogListener() {

        public void onComplete(Bundle values) {
            error = false;
            Intent intent = new Intent(activity, PostMessageActivity.class);
            activity.startActivity(intent);
        }

        public void onError(SocialAuthError e) {
            error = true;
            Log.e("error", "error", e);
        }

        public void onCancel() {
            Log.e("error", "cancel");
        }

        public void onBack() {
            Log.e("error", "on back");
        }

    });

    public void authorize(Activity act, Bitmap originalBitmap, SocialAuthAdapter.Provider provider, Project project) {
        // A mutable ARGB_8888 copy lets addLogoToImage draw on it without changing originalBitmap.
        shareImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        project.addLogoToImage(act.getResources(), shareImage);
        activity = act;
        currentProvider = provider;
        shareAdapter.authorize(act, provider);
    }

    public void share(final Activity act, final String message) {
        this.activity = act;

        // Providers other than these two get a fixed English message.
        if (currentProvider == SocialAuthAdapter.Provider.FACEBOOK) {
            progressMessage = act.getString(R.string.saving_to_facebook);
        } else if (currentProvider == SocialAuthAdapter.Provider.TWITTER) {
            progressMessage = act.getString(R.string.saving_to_twitter);
        } else {
            progressMessage = "Uploading Image";
        }
        progressDialog = ProgressDialog.show(activity, "", progressMessage);
        progressDialog.show();

        new Thread(new Runnable() {

            public void run() {
                try {
                    shareAdapter.uploadImage(message, DEFAULT_IMG_NAME, shareImage, IMAGE_QUALITY);
                } catch (Exception e) {
                    error = true;
                    Log.e("error", e.getMessage(), e);
                    // Closes the progress dialog at once on failure; the UI step below dismisses
                    // it again either way.
                    hideProgressDialog();
                }
                // The copy is recycled after every attempt, so sharing again needs a new authorize
                // call to make a fresh image.
                if (shareImage != null && !shareImage.isRecycled()) {
                    shareImage.recycle();
                }

                // The dialog, toast and finish touch views, so they run on the UI thread; error is
                // reset last so the next share starts clear.
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        
                        Toast toast;
                        if(!error) {
                            toast = Toast
                                    .makeText(act, act.getString(R.string.success), Toast.LENGTH_LONG);
                        } else {
                            toast = Toast
                                .makeText(act, "Share error", Toast.LENGTH_LONG);
                        }
                        
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Log.d("db", "FINISHING ACTIVITY");
                        act.finish();
                        error = false;
                    }
                });
            }
        }).start();

    }
}
