/*
 * Fits camera bitmaps to a square working size and to the screen's shape, and picks decode sample
 * sizes, all scaled from the shared DISPLAY_SIZE. The resize methods scale a bitmap down to at
 * most DISPLAY_SIZE and pass it to rotateBitmap, which can mirror it and turns it a quarter-turn.
 * The crop methods cut out the centre so it matches the display's height-to-width ratio. Each
 * method that makes a new bitmap recycles its input, so callers must keep only the returned
 * bitmap.
 */
package com.zentarel.preggobooth.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Display;

public class BitmapResizeUtils {

   
    private static final float MAX_SUPPORTED_SIZE = 1024;
    private static final float MIN_RESIZE_SIZE = 90;
    public static float DISPLAY_SIZE = 512;
    /**
     * Heap limit in bytes, compared with Runtime.maxMemory(); at or below it, the crop methods cut
     * an exact screen-sized rectangle instead of keeping the full width or height.
     */
    public static final long HEAP_LOW_DEVICE = 70000000;

    public static Bitmap resizeBitmapToFitView(Bitmap bitmap, boolean flip) {
        return resizeBitmapToFitView(bitmap, false, flip);
    }

    /**
     * Comparing width/height with the display's height/width treats the bitmap as turned a
     * quarter-turn; when its ratio is at least the display's, the input comes back untouched and
     * unrecycled.
     */
    public static Bitmap cropBitmapIfNeeded(Bitmap bitmap, Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        double displayRatio = (double) height / width;
        double bitmapRatio = (double) bitmap.getWidth() / bitmap.getHeight();
        if (bitmapRatio >= displayRatio) { // if the bitmap fits on the screen
            return bitmap;
        } else {
            Bitmap croppedBitmap;
            long maxMemory = Runtime.getRuntime().maxMemory();
            int dx = 0, dy = 0;
            // Low-memory branch: cuts a centred rectangle that is display-height wide and
            // display-width tall, so the bitmap must be at least that large in each direction.
            if(maxMemory <= HEAP_LOW_DEVICE){     //if is low memory devices w < h
                int returnedWidth = height;
                int returnedHeight = width;               
                dx = (bitmap.getWidth() - returnedWidth)/2;
                dy = (bitmap.getHeight() - returnedHeight)/2;
                croppedBitmap = Bitmap.createBitmap(bitmap, dx, dy, returnedWidth, returnedHeight);
            }else{
                int returnedWidth = bitmap.getWidth();
                // Keeps the full width and trims the height to width / displayRatio; e.g. a
                // 1000-wide bitmap on a 720-wide, 1280-tall display (ratio 1.78) becomes 1000x562,
                // cut equally at top and bottom.
                int returnedHeight = (int) (returnedWidth / displayRatio);
                dy = (bitmap.getHeight() - returnedHeight) / 2;
                croppedBitmap = Bitmap.createBitmap(bitmap, dx, dy, returnedWidth, returnedHeight);
            }
            bitmap.recycle();
            return croppedBitmap;
        }

    }

    public static Bitmap getResizedBitmap(Bitmap bm, boolean flip) {
        int actualWidth = bm.getWidth();
        int actualHeight = bm.getHeight();

        Bitmap resizedBitmap, rotatedBitmap;
        // No larger than DISPLAY_SIZE in either direction: no scaling, only rotation.
        if (actualWidth <= DISPLAY_SIZE && actualHeight <= DISPLAY_SIZE) {
            // image does not exceed the display size
            rotatedBitmap = rotateBitmap(bm, true, flip);
        } else {

            int maxSize = Math.max(actualWidth, actualHeight);
            // The largest side goes to DISPLAY_SIZE; e.g. 2048x1536 with 512 gives a scale of 0.25
            // and a 512x384 result.
            float scale = DISPLAY_SIZE / maxSize; // resized

            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scale, scale);

            // "RECREATE" THE NEW BITMAP
            resizedBitmap = Bitmap.createScaledBitmap(bm, (int) (actualWidth * scale), (int) (actualHeight * scale),
                    true);
            bm.recycle();
            rotatedBitmap = rotateBitmap(resizedBitmap, true, flip);

        }
        return rotatedBitmap;
    }

    /**
     * Only the width is checked: a bitmap wider than DISPLAY_SIZE becomes exactly DISPLAY_SIZE
     * wide with its height divided by the same factor, e.g. 1024x900 with 512 gives factor 2 and
     * 512x450; a tall, narrow bitmap is not scaled.
     */
    public static Bitmap resizeBitmapToFitView(Bitmap bitmap, boolean withRotation, boolean flip) {
        float resizeFactor = 1.0f;

        // resize the textures if the are bigger than the supported size
        if (bitmap.getWidth() > DISPLAY_SIZE) {
            resizeFactor = bitmap.getWidth() / DISPLAY_SIZE;
        }
        Bitmap newBitmap;
        // resize
        if (resizeFactor != 1.0f) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) DISPLAY_SIZE,
                    (int) (bitmap.getHeight() / resizeFactor), true);
            bitmap.recycle();

            newBitmap = rotateBitmap(resizedBitmap, withRotation, flip);

        } else {
            newBitmap = rotateBitmap(bitmap, withRotation, flip);
        }

        return newBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, boolean withRotation, boolean flip) {
        if (withRotation) {
            Matrix matrix = new Matrix();
            if (flip) {
                matrix.preScale(-1, 1);
                matrix.postTranslate(bitmap.getWidth(), 0);
            }
            matrix.postRotate(90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return newBitmap;
        }
        return bitmap;
    }

    /**
     * Works on an unrotated bitmap: if it reaches the display width or height, it is first scaled
     * to the display height when taller, then cut at the centre to the display's aspect ratio.
     */
    public static Bitmap cropNotRotatedBitmapIfNeeded(Bitmap bitmap, Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Log.d("db", "size display: width " + width + " height: " + height);
        double displayRatio = (double) height / width;
        Bitmap croppedBitmap = bitmap;
        if (croppedBitmap.getWidth() >= width || croppedBitmap.getHeight() >= height) {
            if (croppedBitmap.getHeight() > height) {
                // E.g. a 2560x1920 bitmap on a 1280-tall display gives a ratio of 0.667 and
                // becomes 1706x1280, scaled without filtering.
                double ratio = (float) height / croppedBitmap.getHeight();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap,
                        (int) (croppedBitmap.getWidth() * ratio), height, false);
                croppedBitmap.recycle();
                croppedBitmap = scaledBitmap;
            }

            // inverted because the bitmaps will be rotated
            double bitmapRatio = (double) croppedBitmap.getHeight() / croppedBitmap.getWidth();

            if (!(bitmapRatio >= displayRatio)) { // crop only if the bitmap does not fit on the screen

                long maxMemory = Runtime.getRuntime().maxMemory();
                int dx = 0, dy = 0;
                Bitmap newBitmap;
                if (maxMemory <= HEAP_LOW_DEVICE) {   //if is low memory devices w < h
                    int returnedWidth = width;
                    int returnedHeight = height;
                    dx = (croppedBitmap.getWidth() - returnedWidth) / 2;
                    dy = (croppedBitmap.getHeight() - returnedHeight) / 2;
                    newBitmap = Bitmap.createBitmap(croppedBitmap, dx, dy, returnedWidth, returnedHeight);
                } else {
                    int returnedHeight = croppedBitmap.getHeight();
                    // Keeps the full height and cuts the width to height / displayRatio from the
                    // centre; e.g. 1706x1280 on a 720x1280 display keeps 720x1280, starting at dx
                    // 493.
                    int returnedWidth = (int) (returnedHeight / displayRatio);
                    dx = (croppedBitmap.getWidth() - returnedWidth) / 2;
                    newBitmap = Bitmap.createBitmap(croppedBitmap, dx, dy, returnedWidth, returnedHeight);
                }
                croppedBitmap.recycle();
                croppedBitmap = newBitmap;

            }

        }

        return croppedBitmap;
    }

    /**
     * Expects opts filled by a bounds-only decode. Once the larger side exceeds DISPLAY_SIZE by at
     * least MIN_RESIZE_SIZE, panoramas (width at least three times height) are sampled by width
     * and all other images by height; e.g. with 512, 4000x3000 gives round(3000/512) = 6 and
     * 6000x1500 gives round(6000/512) = 12.
     */
    public static void computeNewSize(BitmapFactory.Options opts) {
        Log.d("size", "actual size: width: " + opts.outWidth + " height:" + opts.outHeight);
        int mx = Math.max(opts.outWidth, opts.outHeight);
        if ((opts.outWidth >= 3 * opts.outHeight) && mx - DISPLAY_SIZE >= MIN_RESIZE_SIZE) { // panorama
                                                                                             // image
            opts.inSampleSize = Math.round(opts.outWidth / DISPLAY_SIZE);
        } else if (mx - DISPLAY_SIZE >= MIN_RESIZE_SIZE) {
            opts.inSampleSize = Math.round(opts.outHeight / DISPLAY_SIZE);
        } else if (mx > DISPLAY_SIZE && DISPLAY_SIZE >= MAX_SUPPORTED_SIZE) {
            // Reached only when DISPLAY_SIZE is at least MAX_SUPPORTED_SIZE and the overshoot is
            // below MIN_RESIZE_SIZE; e.g. 1100x800 with 1024 gives ceil(1.07) = 2.
            opts.inSampleSize = (int) Math.ceil(mx / DISPLAY_SIZE);

        } else {
            opts.inSampleSize = 1;
        }

        Log.d("size", "sample size: " + opts.inSampleSize);
        // Clears bounds-only mode so the next decode with these options loads pixels at the chosen
        // sample size.
        opts.inJustDecodeBounds = false;
    }
}
