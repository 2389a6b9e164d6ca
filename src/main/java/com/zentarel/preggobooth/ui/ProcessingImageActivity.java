/*
 * Shows a waiting animation while a background thread renders and stores warped versions of the
 * photo held in the temp project. onCreate loads an optional ad image for the animation, reads
 * four Rectangle extras from the launching intent and starts WorkerThread. The thread builds a
 * warp controller from the crop box and the enabled body boxes. It then saves the original and the
 * 3-, 6- and 9-month results in that order, checking between stages a volatile cancel flag that
 * onBackPressed sets. After the last stage it opens FinalScreenActivity, while a
 * FileNotFoundException instead shows an error dialog and stops there.
 */
package com.zentarel.preggobooth.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.SpinnerBackground;
import com.zentarel.preggobooth.custom.rotatingimage.RotatingImageView;
import com.zentarel.preggobooth.service.AdResponse;
import com.zentarel.preggobooth.service.Dao;
import com.zentarel.preggobooth.utils.DialogManager;
import com.zentarel.preggobooth.warp.AbstractWarpController;
import com.zentarel.preggobooth.warp.EControlId;
import com.zentarel.preggobooth.warp.FastWarpController;
import com.zentarel.preggobooth.warp.Rectangle;
import com.zentarel.preggobooth.warp.RenderscriptWarpController;

import java.io.FileNotFoundException;

public class ProcessingImageActivity extends BaseActivity {

    private static final String TAG = "db";

    /**
     * Intent extra keys, each holding the Rectangle for one region; onCreate stores crop at index
     * 0, belly at 1, butt at 2 and chest at 3.
     */
    public static final String BELLY_BOX = "belly_shape";
    public static final String BUTT_BOX = "butt_shape";
    public static final String CHEST_BOX = "chest_shape";
    public static final String CROP_BOX = "crop_box";

    private RotatingImageView rotating_view;
    private TextView txt_bottom;

    /**
     * Optional image from the stored ad data; it stays null when no ad response is saved, and the
     * fallback view then shows the stripes overlay instead.
     */
    private Bitmap animBitmap;
    private ViewGroup lay_root;
    private SpinnerBackground spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.processing_image_activity);

        Dao adDao = new Dao(getApplicationContext());
        // The ad image is read only when an ad response is stored, and this is done ahead of the
        // base onCreate.
        AdResponse adResponse = (AdResponse)adDao.getObject("ad_response");
        if (adResponse != null){
            animBitmap = adDao.getImage("ad_anim");
        }
        
        super.onCreate(savedInstanceState);

        // Slot order matters: WorkerThread builds its controller from slot 0 and reads slots 1 to
        // 3 as belly, butt and chest.
        rectangles = new Rectangle[4];

        Bundle b = getIntent().getExtras();
        rectangles[1] = (Rectangle)b.get(BELLY_BOX);
        rectangles[0] = (Rectangle)b.get(CROP_BOX);
        rectangles[2] = (Rectangle)b.get(BUTT_BOX);
        rectangles[3] = (Rectangle)b.get(CHEST_BOX);

        process();
    }

    private ProjectsController mProjectsController;
    private Project currentProject;
    private Rectangle[] rectangles;
    private WorkerThread workerThread;
    private Bitmap fullQualityBitmap;

    private void process(){

        // This is the temp project that TakePictureActivity creates and fills; the worker reads
        // rectangles, so process has to run after they are filled above.
        mProjectsController = ProjectsController.getInstance();
        currentProject = mProjectsController.getTemp();

        workerThread = new WorkerThread();
        workerThread.start();

    }

    public void displayBitmapSize(Bitmap b){

        Log.d(TAG, "width: " + b.getWidth() + " height:" + b.getHeight());

    }

    private class WorkerThread extends Thread {

        /**
         * Written by the UI thread in onBackPressed and read by the worker; volatile makes that
         * write visible to the worker without locking.
         */
        private volatile boolean cancel;

        public void cancel(){
            cancel = true;
        }

        @Override
        public void run(){
            // get full quality image
            if (currentProject != null){
                fullQualityBitmap = currentProject.getFullQualityBitmap();
            }

            // calculate image and save it
            // prepare the controllers
            AbstractWarpController ctrl;
            // API 14 and above use the RenderScript controller, which is given the full bitmap and
            // this activity; older devices get FastWarpController built from the crop box alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                ctrl = new RenderscriptWarpController(rectangles[0], fullQualityBitmap, ProcessingImageActivity.this);
            }
            else{
                ctrl = new FastWarpController(rectangles[0]);
            }


            // Each region adds its controllers only when its box is enabled, so a disabled box
            // adds none for that region.
            if (rectangles[1].isEnabled())
                ctrl.createControllers(rectangles[1], EControlId.BELLY);
            if (rectangles[3].isEnabled())
                ctrl.createControllers(rectangles[3], EControlId.CHEST);
            if (rectangles[2].isEnabled())
                ctrl.createControllers(rectangles[2], EControlId.BUTT);

            // Cancellation is only polled: the flag is read here and after each saved stage, so a
            // back press stops work at the next check, and stages saved before it are not undone
            // here.
            if (!cancel){
                // calculate
                currentProject.setCurrentBitmap(null);

                try {
                    currentProject.saveCroppedBitmap();
                    currentProject.saveMarkers();

                    currentProject.buildAndSaveThumbAndOrig(ProcessingImageActivity.this, fullQualityBitmap, Project.TAG_ORIGINAL);
                    if (cancel){
                        return;
                    }

                    // Each stage warps the same full-quality source with a month count of 3, 6 or
                    // 9, rather than warping the previous stage's result.
                    Bitmap image3months = ctrl.warp(fullQualityBitmap, 3);
                    currentProject.buildAndSaveThumbAndOrig(ProcessingImageActivity.this, image3months, Project.TAG_3MONTHS);
                    if (cancel){
                        return;
                    }

                    Bitmap image6months = ctrl.warp(fullQualityBitmap, 6);
                    currentProject.buildAndSaveThumbAndOrig(ProcessingImageActivity.this, image6months, Project.TAG_6MONTHS);
                    if (cancel){
                        return;
                    }

                    Bitmap image9months = ctrl.warp(fullQualityBitmap, 9);
                    currentProject.buildAndSaveThumbAndOrig(ProcessingImageActivity.this, image9months, Project.TAG_9MONTHS);


                    Log.d(TAG, "finished processing");
                } catch (FileNotFoundException e) {
                    // The catch runs on the worker thread, so the dialog is posted to the UI
                    // thread; returning here skips the move to FinalScreenActivity.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogManager.showOkDialogWithClose(ProcessingImageActivity.this, "Error", "The sd card is read only!");
                        }
                    });
                    return;
                }



                //finish
                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        // Finishing after startActivity removes this screen, so back from the
                        // final screen does not return to the processing animation.
                        Intent i = new Intent(ProcessingImageActivity.this, FinalScreenActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the flag is set; the thread is not interrupted and ends at its next cancel check
        // while the activity finishes.
        if (workerThread != null){
            workerThread.cancel();
        }

        super.onBackPressed();
    }

    @Override
    protected void linkUI() {

        txt_bottom = (TextView)findViewById(R.id.txt_bottom);
        lay_root = (ViewGroup)findViewById(R.id.lay_root);

        // The error notifier's view changes are posted with runOnUiThread, because views may only
        // be changed on the UI thread.
        rotating_view = new RotatingImageView(this, animBitmap, new RotatingImageView.GlesErrorNotifier() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Script","ERROR>><<on error:)");
                        // Fallback when GLES fails: the rotating view is swapped for a striped
                        // background and a SpinnerBackground, and the ImageView is added last so
                        // it sits above the spinner in child order.
                        lay_root.removeView(rotating_view);
                        lay_root.setBackgroundResource(R.drawable.bkg_stripes);
                        lay_root.addView(new SpinnerBackground(ProcessingImageActivity.this));

                        ImageView iv = new ImageView(ProcessingImageActivity.this);
                        if (animBitmap != null){
                            iv.setImageBitmap(animBitmap);
                        }
                        else {
                            iv.setImageResource(R.drawable.stripes_overlay);
                        }
                        lay_root.addView(iv);
                    }
                });
            }
        });
        lay_root.addView(rotating_view);
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void setAction() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad bitmap is released here; the isRecycled check keeps it from being recycled a
        // second time.
        if (animBitmap != null && !animBitmap.isRecycled()){
            animBitmap.recycle();
        }
        if (spinner != null){
            spinner.recycleBitmap();
        }
    }

    private void changeRotatingImage(){

    }


}
