/*
 * Starts the app: onCreate sets the analytics context and the shared DISPLAY_SIZE of
 * BitmapResizeUtils, and connects Tapjoy when a network is available. setData starts SplashThread,
 * which loads thumbnail images, fetches ads and then opens HomeActivity on the UI thread.
 * onDestroy cancels the thread so that a closed splash does not launch the home screen.
 */
package com.zentarel.preggobooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.service.AdService;
import com.zentarel.preggobooth.service.ConnectionUtils;
import com.zentarel.preggobooth.utils.BitmapResizeUtils;
import com.zentarel.preggobooth.utils.SdCardImageLoader;

public class SplashActivity extends BaseActivity {

    private SplashThread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EasyTracker.getInstance().setContext(getApplicationContext());
        // getDimension returns the resource size already converted to pixels, kept in a static
        // field of BitmapResizeUtils.
        BitmapResizeUtils.DISPLAY_SIZE = getResources().getDimension(R.dimen.picture_max_size);
        Log.d("temp","DISPLAY_SIZE:" + BitmapResizeUtils.DISPLAY_SIZE);
        setContentView(R.layout.splash_activity);
        super.onCreate(savedInstanceState);

        Log.d("db", "is connected: " + ConnectionUtils.isConnected(this));
        // Tapjoy is contacted only when connected; an offline start skips it, and nothing here
        // retries.
        if (ConnectionUtils.isConnected(this)){
            TapjoyLog.enableLogging(true);
            TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tap_joy_api_key), getString(R.string.tap_joy_api_secret));
        }
    }

    @Override
    protected void onDestroy() {
        if (splashThread != null){
            splashThread.cancelThread();
        }
        super.onDestroy();
    }

    @Override
    protected void linkUI() {

    }

    @Override
    protected void setData() {
        splashThread = new SplashThread();
        splashThread.start();
    }

    @Override
    protected void setAction() {

    }

    class SplashThread extends Thread {
        private volatile boolean cancel;
        @Override
        public void run(){

            try {
                // sleep(0) adds no real delay; an interrupt from cancelThread is swallowed and the
                // cancel flag decides what runs next.
                sleep(0);
            } catch (InterruptedException e) {
            }
            // Thumbnails load whatever the flag says; only the ad fetch and the jump to
            // HomeActivity are skipped after a cancel.
            SdCardImageLoader.loadThumbImages(getApplicationContext());
            if (!cancel){
                AdService.getAds(SplashActivity.this);
            }

            if (!cancel){
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startActivity(new Intent(mContext, HomeActivity.class));
                        finish();
                    }
                });
            }
        }

        public void cancelThread(){
            cancel = true;
            // interrupt wakes the thread if it is blocked in sleep, while the flag is what stops
            // the later steps.
            interrupt();
        }
    }

}
