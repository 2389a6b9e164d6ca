/*
 * A pan-and-pinch-zoom image view that draws one bitmap through its own Matrix and clamps where
 * that bitmap may sit. setUp stores the bitmap and queues a starting scale that onDraw applies on
 * the next frame, along with a one-time initial placement and a clamp on the translation.
 * onTouchEvent moves a NONE/SIMPLE/MULTI state machine: down events snapshot the matrices, moves
 * go to handeMoveAction (one-finger pan, or a two-finger zoom rebuilt from the snapshot), and up
 * reports taps to IOnClickOutside. A separate scale-only matrix tracks total zoom so the min/max
 * limits can be tested without translation getting in the way.
 */
package com.zentarel.preggobooth.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhotoImageView extends ImageView {

    public enum EState {
        NONE, SIMPLE, MULTI
    }
    /**
     * Drawn by onDraw, which draws nothing while it is null.
     */
    private Bitmap bitmap;
    private Paint paint;

    /**
     * Zoom limits tested against scaleMatrix's total scale; setUp replaces both defaults.
     */
    private float maxScale = 3f;
    private float minScale = 0.3f;

    /**
     * False until onDraw has done its one-time initial placement of the bitmap.
     */
    private boolean center = false;

    /**
     * The constructor sets this false, so the two-finger rotation step is skipped unless it is
     * switched on later.
     */
    private boolean allowRotation = true;

    private EState state = EState.NONE;

    /**
     * matrix is the live drawing transform; savedMatrix is its snapshot at the last down or
     * pointer-down, which each pinch move rebuilds from, and the scale-only pair mirrors that for
     * limit checks.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private Matrix savedScaleMatrix = new Matrix();

    /**
     * Point that the one-finger pan is measured from; each axis is moved forward only when a pan
     * on that axis is accepted.
     */
    private PointF start = new PointF();
    /**
     * Two-finger midpoint at pointer-down, used as the zoom pivot and as the origin of the
     * two-finger pan.
     */
    private PointF mid = new PointF();
    /**
     * Pan offset applied on the last two-finger move, so it can be taken off again before the next
     * offset is applied.
     */
    private PointF multiMemory = new PointF();


    /**
     * Finger spacing and angle captured at pointer-down; each move compares against these rather
     * than against the previous move.
     */
    private float oldDist = 1f;
    private float oldRot;

    /**
     * Last pinch factor (current spacing over pointer-down spacing), folded into memoryScale at
     * the next down event.
     */
    private float scale = 1f;
    float memoryScale = 1f;

    private float actionDownX;
    private float actionDownY;

    /**
     * Scale factor queued by setScale for the next onDraw; 0 means nothing is queued.
     */
    private float scaleSet = 0;

    private RelativeLayout.LayoutParams layoutParams;

    private static final float AFINNITY = 0.2f;
    /**
     * A one-finger drag must move more than this many pixels on both axes from the down point
     * before it pans.
     */
    private static final float MOVE_THRESHOLD = 0.5f;
    /**
     * A release within 3 px of the down point on both axes counts as a tap.
     */
    private static final float CLICK_TOLERANCE = 3.0f;

    private boolean selected;

    private IOnClickOutside callback;

    /**
     * minScale becomes display height over bitmap height, and the passed maxScale is added on top:
     * a 1920 px display, a 960 px bitmap and maxScale 3 give minScale 2 and maxScale 5. minScale
     * is then queued so the first draw fits the bitmap to the display height.
     */
    public void setUp(Bitmap bitmap, float maxScale, Context context) {
        this.maxScale = maxScale;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        minScale = display.getHeight() / (float) bitmap.getHeight();
        this.maxScale = this.maxScale + minScale;
        this.bitmap = bitmap;
        setScale(minScale);
    }

    /**
     * The bitmap field keeps its reference after recycling.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Rotation is turned off here, and the view is made clickable and set to fill its
     * RelativeLayout parent.
     */
    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowRotation = false;
        setClickable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        this.setLayoutParams(layoutParams);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception thrown while drawing is swallowed, so that frame draws nothing instead of
        // crashing.
        try {
            if (bitmap != null) {
                // A queued scale is applied once, around the view centre, to both matrix and scaleMatrix so
                // that scaleMatrix keeps tracking the total scale. It is then cleared so later frames do
                // not apply it again.
                if (scaleSet != 0) {
                    matrix.postScale(scaleSet, scaleSet, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                    scaleMatrix.postScale(scaleSet, scaleSet, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                    scaleSet = 0;
                }

                // One-time placement: the translation is removed so the bitmap starts at the
                // top-left, then it is shifted left by a quarter of its scaled width if it is wide
                // enough. An 800 px bitmap at scale 2 gives a shift of 400; in a 1080 px view,
                // 1600 >= 1480, so it moves 400 left. savedMatrix is then updated to the placed
                // matrix.
                if (!center) {
                    float scale = getScale(matrix);

                    PointF point = getTranslate(matrix);
                    matrix.postTranslate(-point.x, -point.y);

                    float scaleTranslate = ((bitmap.getWidth() / 4) * scale);
                    if ((bitmap.getWidth() * scale) >= (getMeasuredWidth() + scaleTranslate)) {
                        matrix.postTranslate(-scaleTranslate, 0);
                    }

                    savedMatrix.set(matrix);
                    center = true;
                }

                // keep the bitmap covering the whole view
                PointF point = getTranslate(matrix);
                // Allowed translation runs from 0 down to view size minus scaled bitmap size: a
                // 1600 px scaled width in a 1080 px view gives -520, so an x of -600 is moved back
                // by 80.
                float minTranslateX = getWidth() - (bitmap.getWidth() * getScale(matrix));
                float minTranslateY = getHeight() - (bitmap.getHeight() * getScale(matrix));

                if (point.x > 0) {
                    matrix.postTranslate(-point.x, 0);
                }
                // read again: the correction above may have moved it
                point = getTranslate(matrix);
                if (point.x < minTranslateX) {
                    matrix.postTranslate(minTranslateX - point.x, 0);
                }
                if (point.y > 0) {
                    matrix.postTranslate(0, -point.y);
                }
                point = getTranslate(matrix);
                if (point.y < minTranslateY) {
                    matrix.postTranslate(0, minTranslateY - point.y);
                }

                canvas.drawBitmap(bitmap, matrix, null);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index from the action, so second-finger down and up events
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionDownX = event.getX();
                actionDownY = event.getY();
                System.out.println("ACTION_DOWN");
                state = EState.SIMPLE;
                // Snapshots taken here are what later pinch moves rebuild from.
                savedMatrix.set(matrix);
                savedScaleMatrix.set(scaleMatrix);
                saveMemeoryScale();
                start.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("ACTION_UP");
                // Runs before the state is reset, while the down coordinates still belong to this
                // gesture.
                handleClick(event);
                state = EState.NONE;
                this.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                System.out.println("ACTION_POINTER_DOWN");
                state = EState.MULTI;
                midPoint(mid, event);
                // Cleared so the first two-finger move does not take off an offset left from an
                // earlier gesture.
                multiMemory.set(0, 0);
                oldDist = spacing(event);
                oldRot = rotation(event);
                savedMatrix.set(matrix);
                savedScaleMatrix.set(scaleMatrix);
                saveMemeoryScale();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                System.out.println("ACTION_POINTER_UP");
                state = EState.SIMPLE;
                // start is reset to the finger that stays down, so the one-finger pan resumes from
                // it without a jump.
                if (event.getActionIndex() == 0) {
                    start.set(event.getX(1), event.getY(1));
                } else {
                    start.set(event.getX(0), event.getY(0));
                }
                break;
            case MotionEvent.ACTION_MOVE:

                handeMoveAction(event);

                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so taps reach callers
        // only through IOnClickOutside.
        this.invalidate();
        return true;
    }

    /**
     * Called on every ACTION_MOVE; finishes with the same translation clamp that onDraw uses.
     */
    private void handeMoveAction(MotionEvent event) {
        if (event.getPointerCount() >= 2 && state == EState.MULTI) {
            float newDist = spacing(event);
            // Spacing of 10 px or less is ignored, because a tiny divisor-sized distance would
            // give unstable factors.
            if (newDist != oldDist && newDist > 10f) {
                // Rebuilding from the snapshot makes the factor relative to the pointer-down
                // spacing, so repeated moves do not compound it.
                matrix.set(savedMatrix);
                scaleMatrix.set(savedScaleMatrix);
                float orgScale = getScale(scaleMatrix);
                scale = newDist / oldDist;
                scaleMatrix.postScale(scale, scale);
                float calculateScale = getScale(scaleMatrix);
                // scaleMatrix holds scale only, which lets the limit test ignore translation. With orgScale
                // 2, maxScale 3.5 and a factor of 2, the result of 4 is over the limit, so matrix
                // gets 3.5/2 = 1.75 and scaleMatrix is pinned to 3.5.
                if (scale >= 1) {
                    if (calculateScale < maxScale) {
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    } else {
                        if (orgScale == 1) {
                            matrix.postScale(maxScale, maxScale, mid.x, mid.y);
                        } else {
                            matrix.postScale(maxScale / orgScale, maxScale / orgScale,
                                    mid.x, mid.y);
                        }
                        scaleMatrix.reset();
                        scaleMatrix.postScale(maxScale, maxScale);
                    }
                } else {
                    // Shrinking mirrors the limit above: with orgScale 2, minScale 1 and a factor
                    // of 0.4, the result of 0.8 is under the limit, so matrix gets 1/2 = 0.5 and
                    // scaleMatrix is pinned to 1.
                    if (calculateScale > minScale) {
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    } else {
                        if (orgScale == 1) {
                            matrix.postScale(minScale, minScale, mid.x, mid.y);
                        } else {
                            matrix.postScale(minScale / orgScale, minScale
                                    / orgScale, mid.x, mid.y);
                        }
                        scaleMatrix.reset();
                        scaleMatrix.postScale(minScale, minScale);
                    }
                }
            } else {
                // not rebuilt from savedMatrix: take off the shift added on the last move
                matrix.postTranslate(-multiMemory.x, -multiMemory.y);
            }

            if (allowRotation) {
                float newRot = rotation(event);
                float r = newRot - oldRot;
                // Rotates by the change in finger angle since pointer-down, around the view
                // centre.
                matrix.postRotate(r, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            }

            // Offset of the current two-finger midpoint from the pointer-down midpoint, so it is
            // the total pan since that event.
            float xDistance = (event.getX(0) + event.getX(1)) / 2 - mid.x;
            float yDistance = (event.getY(0) + event.getY(1)) / 2 - mid.y;

            PointF point = getFutureTranslate(matrix, xDistance, yDistance);

            // An axis takes the new offset only if the translation that would result stays inside
            // the allowed range; otherwise it keeps the previous offset.
            if (point.x < 0 && point.x > getWidth() - (bitmap.getWidth() * getScale(matrix))) {
                multiMemory.x = xDistance;
            }

            if (point.y < 0 && point.y > getHeight() - (bitmap.getHeight() * getScale(matrix))) {
                multiMemory.y = yDistance;
            }

            matrix.postTranslate(multiMemory.x, multiMemory.y);
        } else {
            if (Math.abs(event.getX() - actionDownX) > MOVE_THRESHOLD && Math.abs(event.getY() - actionDownY) > MOVE_THRESHOLD) {
                float xDistance = event.getX() - start.x;
                float yDistance = event.getY() - start.y;
                // Each axis is accepted on its own, and start moves only on an accepted axis, so a
                // refused delta keeps building until it fits.
                PointF point = getFutureTranslate(matrix, xDistance, yDistance);
                if (point.x < 0 && point.x > getWidth() - (bitmap.getWidth() * getScale(matrix))) {
                    matrix.postTranslate(xDistance, 0);
                    start.x = event.getX();
                }
                if (point.y < 0 && point.y > getHeight() - (bitmap.getHeight() * getScale(matrix))) {
                    matrix.postTranslate(0, yDistance);
                    start.y = event.getY();
                }
            }
        }

        // keep the bitmap covering the whole view
        PointF point = getTranslate(matrix);

        float minTranslateX = getWidth() - (bitmap.getWidth() * getScale(matrix));
        float minTranslateY = getHeight() - (bitmap.getHeight() * getScale(matrix));

        if (point.x > 0) {
            matrix.postTranslate(-point.x, 0);
        }
        // read again: the correction above may have moved it
        point = getTranslate(matrix);
        if (point.x < minTranslateX) {
            matrix.postTranslate(minTranslateX - point.x, 0);
        }
        if (point.y > 0) {
            matrix.postTranslate(0, -point.y);
        }
        point = getTranslate(matrix);
        if (point.y < minTranslateY) {
            matrix.postTranslate(0, minTranslateY - point.y);
        }

    }

    /**
     * With memoryScale 1 and a last pinch factor of 1.5, this gives 1.5, which is then clamped
     * into minScale..maxScale.
     */
    private void saveMemeoryScale() {
        memoryScale = memoryScale * scale;
        memoryScale = memoryScale > maxScale ? maxScale : memoryScale < minScale ? minScale : memoryScale;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the given PointF.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * MSCALE_X equals the scale only while no rotation is in the matrix.
     */
    private float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Overrides View.getScaleY, so it reports the drawing matrix's vertical scale and not the
     * view's own scaleY property.
     */
    public float getScaleY() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    /**
     * Overwrites both scale entries and leaves translation as it is.
     */
    private void setScale(Matrix matrix, float scale) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        matrix.setValues(values);
    }

    /**
     * Translation the matrix would have after postTranslate(x, y), since a post-translation adds
     * straight onto the translation entries.
     */
    private PointF getFutureTranslate(Matrix matrix, float x, float y) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X] + x, values[Matrix.MTRANS_Y] + y);
    }

    private PointF getTranslate(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns true only when the release counted as a tap and a listener was there to call.
     */
    private boolean handleClick(MotionEvent up) {
        if ((Math.abs(up.getX() - actionDownX) < CLICK_TOLERANCE
                && Math.abs(up.getY() - actionDownY) < CLICK_TOLERANCE)) {

            if (callback != null) {
                callback.onClickOutside();
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the touch through the inverse matrix into bitmap pixels; the strict comparisons leave
     * the edge pixels out. If matrix cannot be inverted, inverse stays the identity.
     */
    private boolean contains(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] touchPoint = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(touchPoint);
        return touchPoint[0] < bitmap.getWidth() && touchPoint[0] > 0 && touchPoint[1] < bitmap.getHeight() && touchPoint[1] > 0;
    }

    /**
     * Overrides View.setSelected without calling super, so the flag lives only in this class's
     * field.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setOnClickOutsideListener(IOnClickOutside callback) {
        this.callback = callback;
    }

    public interface IOnClickOutside {
        public void onClickOutside();
    }

    /**
     * The factor multiplies the current matrix around the view centre on the next draw. Only the
     * last value queued before that draw is used.
     */
    public void setScale(float scale) {
        this.scaleSet = scale;
    }

    public float getScale() {
        return getScale(matrix);
    }

    /**
     * Overrides View.getMatrix and returns the live drawing matrix, so changes a caller makes to
     * it show up on the next draw.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public PointF getTranslate() {
        return getTranslate(matrix);
    }

    /**
     * Same height-fit formula that setUp uses for minScale, for callers that have no view.
     */
    public static float getMinScale(Context context, int bitmapHeight) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight() / (float) bitmapHeight;
    }


    public static float getMinScaleWidth(Context context, int bitmapWidth) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth() / (float) bitmapWidth;
    }

    /**
     * Crops the view's drawing cache, which holds whatever onDraw last drew. Bitmap.createBitmap
     * throws if the rectangle goes outside the cache.
     */
    public Bitmap returnModifiedPicture(int left, int top, int width, int height) {
        Log.d("db", "left:" + left + " top:" + top + " width:" + width + " height: " + height);
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        return Bitmap.createBitmap(this.getDrawingCache(), left, top, width, height);
    }
}
