/*
 * Draws a bitmap that can be dragged, pinch-scaled and rotated, with a hand marker bitmap on top
 * of it. On the first draw the placement is built from a SmartImageModel: either from its saved
 * matrix values or from its pre-translate, pre-scale and pre-rotate values. Touches are handled
 * only while the view is selected. One finger drags both bitmaps. Two fingers scale the image
 * about their midpoint and pan both bitmaps, while scaleMatrix tracks the total scale and clamps
 * it between minScale and maxScale. A short tap outside the image calls IOnClickOutside, and
 * getModel writes the current placement back into a new model.
 */
package com.zentarel.preggobooth.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.enums.EKey;
import com.zentarel.preggobooth.models.SmartImageModel;

public class SmartImageView extends ImageView {

	private int halfBitmapWidth;
	private int halfBitmapHeight;

	/**
	 * Limits for the scale accumulated in scaleMatrix during pinches; currentScale is an initial
	 * scale that onDraw applies once and then sets to zero as a done flag.
	 */
	private float maxScale = 3f;
	private float minScale = 0.3f;
	private float currentScale = 1f;

	public static final float BELLY_SCALE = 0.5f;
	public static final float CHEST_SCALE = 0.5f;
	public static final float BUTT_SCALE = 0.5f;

	private boolean selected;

	/**
	 * Touch-down position, compared with later positions for the tap tolerance and the drag
	 * threshold.
	 */
	private float actionDownX;
	private float actionDownY;

	private boolean enabled;

	private int enabledResId;
	private int disabledResId;

	/**
	 * angle is the target rotation in degrees and oldRot is the rotation already applied to
	 * matrix, so onDraw only rotates by the difference.
	 */
	private float angle = 0;
	private float oldRot;

	/**
	 * center stays false until the first draw has loaded the model placement; allowRotation marks
	 * a rotation still pending for the next draw.
	 */
	private boolean center = false;
	private boolean allowRotation = true;

	public enum EState {

		NONE, SIMPLE, MULTI
	};

	// data from constructor
	private Bitmap bitmap;
	private RelativeLayout.LayoutParams layoutParams;
	private Paint paint;

	private SmartImageModel model;

	// holds image and hand matrix with translation, scaling, rotating info;
	private Matrix matrix = new Matrix();
	/**
	 * savedMatrix and savedScaleMatrix are snapshots taken when a gesture starts; scaleMatrix
	 * holds only the accumulated pinch scale, without translation.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix scaleMatrix = new Matrix();
	private Matrix savedScaleMatrix = new Matrix();

	private Matrix handMatrix = new Matrix(); // holds position of hand image
	private Bitmap handBitmap;

	// state of moving image
	private EState state = EState.NONE;

	/**
	 * start is the last point of a one-finger drag; mid is the finger midpoint taken when the
	 * second finger goes down, used as the pinch pivot and as the pan reference.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();

	/**
	 * The pan offset already added to matrix during the current two-finger gesture.
	 */
	private PointF multiMemory = new PointF();

	/**
	 * Finger spacing when the second pointer went down; pinch ratios are measured against it.
	 */
	private float oldDist = 1f;

	private EKey key;

	/**
	 * scale is the marker scale returned by getScale() and stored by getModel; memoryScale
	 * multiplies scale in at each gesture start, clamped to the limits.
	 */
	private float scale = 1f;
	float memoryScale = 1f;

	public SmartImageView(Context context, int resId, int resFrame, float maxScale, float minScale, float currentScale) {
		super(context);

		this.maxScale = maxScale;
		this.minScale = minScale;
		this.currentScale = currentScale;

		setClickable(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);

		enabled = true;
		// at the origin, at full size: the first draw builds the matrix from it
		model = new SmartImageModel(0, 0, 1f);

	}

	/**
	 * Picks the enabled or disabled image from model.isEnabled(), and the left hand when the model
	 * is pre-rotated. It then centres the hand on the bitmap's centre: a 200x100 bitmap with a
	 * 40x40 hand translates the hand by (80, 30).
	 */
	public SmartImageView(final Context context, boolean isNormal, EKey key, int resId, int disResId, float maxScale, float minScale, float currentScale,
			final SmartImageModel model) {
		super(context);

		this.model = model;

		this.maxScale = maxScale;
		this.minScale = minScale;
		this.currentScale = currentScale;

		this.key = key;
		setClickable(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		this.enabledResId = resId;
		this.disabledResId = disResId;

		Log.d("db", "NORMAL: " + isNormal);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		enabled = model.isEnabled();
		if (enabled)
			bitmap = BitmapFactory.decodeResource(getResources(), resId);
		else
			bitmap = BitmapFactory.decodeResource(getResources(), disResId);

		if (model.isPreRotated())
			handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
		else
			handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);

		halfBitmapWidth = bitmap.getWidth() / 2;
		halfBitmapHeight = bitmap.getHeight() / 2;
		handMatrix.preTranslate(halfBitmapWidth - handBitmap.getWidth() / 2, halfBitmapHeight - handBitmap.getHeight() / 2);

	}

	/**
	 * After this call the view must not be drawn again, because both bitmaps are gone.
	 */
	public void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		if (handBitmap != null && !handBitmap.isRecycled())
			handBitmap.recycle();
	}

	public boolean isImageEnabled() {
		return enabled;
	}

	/**
	 * Swaps to the other image using the resource ids stored by the second constructor; matrix is
	 * untouched, so the new bitmap appears in the same place.
	 */
	public void toogle() {
		Log.d("db", "TOOGLE");
		enabled = !enabled;
		bitmap.recycle();
		bitmap = null;

		if (!enabled)
			bitmap = BitmapFactory.decodeResource(getResources(), disabledResId);
		else
			bitmap = BitmapFactory.decodeResource(getResources(), enabledResId);
		invalidate();
	}

	/**
	 * Maps 0..1 linearly onto minScale..1; with minScale 0.3, an input of 0.5 gives 0.3 + 0.5 *
	 * 0.7 = 0.65.
	 */
	public float transformScale(float scale) {
		return minScale + scale * (1f - minScale);
	}

	/**
	 * Inverse of transformScale, rounded to two decimals: a scale of 0.65 with minScale 0.3 gives
	 * 0.35 / 0.7 = 0.5. Scales above 1 give results above 1.
	 */
	public float getRealScale() {

		return Math.round((scale - minScale) / (1f - minScale) * 100.0) / 100.0f;

	}

	/**
	 * For the butt key the reported angle is offset by 180 degrees.
	 */
	public float getFullAngle() {
		Log.d("temp", "angle:" + angle);

		if (key == EKey.butt)
			return angle + 180;
		else
			return angle;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// apply the initial scale once
		if (currentScale != 0) {
			// The pivot is the view centre, so this needs a measured view; scaleMatrix starts at
			// the same scale, so pinch limits count from it.
			matrix.postScale(currentScale, currentScale, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
			scaleMatrix.postScale(currentScale, currentScale, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
			currentScale = 0;
		}

		// When saved values exist they replace matrix completely, including the initial scale just
		// applied.
		if (!center) {
			float mv[] = model.getValues();
			if (mv != null) {
				matrix.setValues(mv);
				scale = model.getPreScale();
				handMatrix.setValues(model.getHandValues());
				angle = model.getPreRotateAngle();
			} else {
				// Pre-operations act in bitmap space: translate, then scale about the bitmap
				// centre, then rotate about it. The hand gets only the translation.
				matrix.preTranslate(model.getPreTranslateX(), model.getPreTranslateY());
				handMatrix.preTranslate(model.getPreTranslateX(), model.getPreTranslateY());

				// The model stores a normalized scale of 0..1, which is mapped into the real range
				// here.
				scale = transformScale(model.getPreScale());
				matrix.preScale(scale, scale, halfBitmapWidth, halfBitmapHeight); // SCALE

				if (model.isPreRotated()) {
					angle = model.getPreRotateAngle();
					matrix.preRotate(angle, halfBitmapWidth, halfBitmapHeight); // ROTATE ON
																				// THE CENTER
																				// OF IMAGE
				}

			}

			savedMatrix.set(matrix);

			center = true;
			// Marks the loaded angle as already applied, so the rotation block below adds no extra
			// turn on this draw.
			oldRot = angle;
		}

		// Applies only the change since the last rotation, about the bitmap centre: oldRot 30 and
		// angle 45 rotate by 15.
		if (allowRotation) {
			matrix.preRotate(angle - oldRot, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			oldRot = angle;
			allowRotation = false;
		}
		// The hand is drawn second, so it sits above the image.
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.drawBitmap(handBitmap, handMatrix, paint);

	}

	/**
	 * Unselected views return false, so the touch passes to views underneath; selected views
	 * consume every event and redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (selected) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				actionDownX = event.getX();
				actionDownY = event.getY();
				System.out.println("ACTION_DOWN");
				state = EState.SIMPLE;
				savedMatrix.set(matrix); // matrix is a "current" matrix of bitmap
				savedScaleMatrix.set(scaleMatrix);
				// Snapshots matrix and scale before a drag so later moves can be measured from
				// this point.
				saveMemeoryScale();
				start.set(event.getX(), event.getY());

				break;
			case MotionEvent.ACTION_UP:
				System.out.println("ACTION_UP");
				handleClick(event);
				state = EState.NONE;
				break;

			case MotionEvent.ACTION_POINTER_UP:

				System.out.println("ACTION_POINTER_UP");
				state = EState.SIMPLE; // switch to single type state
				if (event.getActionIndex() == 0) // if pointer 0 lifted, continue
													// from pointer 1
					start.set(event.getX(1), event.getY(1));
				else
					// if pointer 1 lifted, continue from pointer 0
					start.set(event.getX(0), event.getY(0));

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				System.out.println("ACTION_POINTER_DOWN");
				state = EState.MULTI;
				// The midpoint is fixed for the whole gesture; multiMemory is cleared because
				// nothing has been panned yet.
				midPoint(mid, event);
				multiMemory.set(0, 0);

				oldDist = spacing(event);

				savedMatrix.set(matrix); // matrix is a "current" matrix of bitmap
				savedScaleMatrix.set(scaleMatrix);
				saveMemeoryScale();
				break;

			case MotionEvent.ACTION_MOVE:
				handeMoveAction(event);
				break;
			}

			invalidate();

			return true;
		}

		return false;

	}

	/**
	 * With two or more pointers in MULTI state, this pinches and pans; otherwise it drags with one
	 * finger.
	 */
	private void handeMoveAction(MotionEvent event) {

		if (event.getPointerCount() >= 2 && state == EState.MULTI) {

			float newDist = spacing(event);
			// Spacings of 10 px or less, or an unchanged spacing, skip scaling and keep the
			// previous scale.
			if (newDist != oldDist && newDist > 10f) {
				// Rebuilding from the snapshot and applying the ratio since pointer down stops the
				// scale compounding across move events.
				matrix.set(savedMatrix);
				// scaleMatrix tracks the accumulated scale, clamped to the
				// min/max scale when a limit is reached
				float lastRealScale = getScale(scaleMatrix);
				scaleMatrix.set(savedScaleMatrix);

				float prevRealScale = getScale(scaleMatrix);

				// The ratio is measured from pointer down: fingers 100 px apart that spread to 150
				// px give 1.5.
				float ratio = (newDist / oldDist);

				scaleMatrix.postScale(ratio, ratio);

				float realS = getScale(scaleMatrix);
				// scaleMatrix tracks the accumulated scale. Past a limit, the matrix is scaled by limit /
				// previous, so the total lands exactly on the limit. For example, a previous scale
				// of 2 with maxScale 3 gives a factor of 1.5.
				if (realS >= 1f) {
					// The branch on realS >= 1 decides which limit is tested. For example, with
					// minScale 0.3, a previous scale of 0.5 and a realS of 0.25, the image is
					// scaled by 0.6 and scaleMatrix is reset to 0.3.
					if (realS < maxScale) { // just scale matrix with scale
											// value
						matrix.postScale(ratio, ratio, mid.x, mid.y);

					} else {// need to put image on maxScale in the center of
							// current point

						if (prevRealScale == 1) {
							matrix.postScale(maxScale, maxScale, mid.x, mid.y);
						} else {
							matrix.postScale(maxScale / prevRealScale, maxScale / prevRealScale, mid.x, mid.y);
						}

						// Resetting leaves scaleMatrix reading exactly the limit, without the
						// overshoot.
						scaleMatrix.reset();
						scaleMatrix.postScale(maxScale, maxScale);

					}
				} else {
					if (realS > minScale) { // just scale matrix with scale
											// value
						matrix.postScale(ratio, ratio, mid.x, mid.y);
					} else { // need to put image on minScale in the center of
								// current point
						if (prevRealScale == 1) {
							matrix.postScale(minScale, minScale, mid.x, mid.y);
						} else {
							matrix.postScale(minScale / prevRealScale, minScale / prevRealScale, mid.x, mid.y);
						}
						scaleMatrix.reset();
						scaleMatrix.postScale(minScale, minScale);
					}
				}
				// the marker's scale changes as scaleMatrix did since the last move
				scale *= getScale(scaleMatrix) / lastRealScale;

			} else {
				// not rebuilt from savedMatrix: take off the drift added on the last move
				matrix.postTranslate(-multiMemory.x, -multiMemory.y);
			}

			// Pans by how far the finger midpoint has drifted from the midpoint taken at pointer
			// down. The hand follows the translation but not the scale, by the drift since the
			// last move.
			float midX = (event.getX(0) + event.getX(1)) / 2;
			float midY = (event.getY(0) + event.getY(1)) / 2;

			// The hand moves by the drift since the last move: with mid.x 100, a stored drift of 5
			// and a new midX of 112, it moves by 7.
			handMatrix.postTranslate(midX - mid.x - multiMemory.x, midY - mid.y - multiMemory.y);
			multiMemory.set(midX - mid.x, midY - mid.y);
			// Matrix gets the whole drift, because it was rebuilt from savedMatrix or had the old
			// drift taken off above.
			matrix.postTranslate(multiMemory.x, multiMemory.y);
		} else if (Math.abs(event.getX() - actionDownX) > MOVE_THRESHOLD && Math.abs(event.getY() - actionDownY) > MOVE_THRESHOLD) {
			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			handMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			start.set(event.getX(), event.getY());
		}

	}

	private void saveMemeoryScale() {
		memoryScale *= scale;
		memoryScale = memoryScale > maxScale ? maxScale : memoryScale < minScale ? minScale : memoryScale;
	}

	/**
	 * Euclidean distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * The matrix's scale whatever its rotation (MSCALE_X alone is s*cos(angle)).
	 */
	public float getScale(Matrix matrix) {
		// A matrix scaled by 2 and rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 2, and the
		// hypotenuse gives 2.
		float[] values = new float[9];
		matrix.getValues(values);
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);

	}

	public float getScale() {

		return scale;

	}

	public float getMinScale() {

		return minScale;

	}

	/**
	 * Pre-applied about the bitmap centre, so the image grows in place; the scale field is kept in
	 * step.
	 */
	public void scale(float scale) {
		matrix.preScale(scale, scale, halfBitmapWidth, halfBitmapHeight);
		this.scale *= scale;
		invalidate();
	}

	/**
	 * Replaces only the two diagonal entries and leaves the translation and skew entries as they
	 * were.
	 */
	public void setScale(Matrix matrix, float scaleNew) {
		float[] values = new float[9];
		matrix.getValues(values);
		values[Matrix.MSCALE_X] = scaleNew;
		values[Matrix.MSCALE_Y] = scaleNew;

		matrix.setValues(values);
	}

	/**
	 * A new array in android.graphics.Matrix value order; getModel saves it.
	 */
	public float[] getHandValues() {
		float[] values = new float[9];
		handMatrix.getValues(values);
		return values;
	}

	public float[] getValues() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/**
	 * Stores the full angle, with the butt offset, and the current marker scale, along with both
	 * matrices.
	 */
	public SmartImageModel getModel() {
		float[] values = getValues();
		return new SmartImageModel(values, getHandValues(), enabled, getFullAngle(), scale);
	}

	public void setValues(float[] values) {
		matrix.setValues(values);
	}

	/**
	 * The translation entries are where the bitmap's top-left corner lands on screen.
	 */
	public float getPositionX(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	public float getPositionY(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	/**
	 * Returns left, top, right, bottom. The translation corner is used as the anchor, and the
	 * scaled width and height extend from it according to the angle range. At angle 0, with
	 * translation (10, 20), a 100x50 bitmap and scale 2, the result is (10, 20, 210, 120). At a
	 * boundary such as 45, several blocks match and the last matching one wins.
	 */
	public float[] getPosition() {
		float[] out = new float[4];
		float fullAngle = angle;
		Log.d("temp", "fullAngle: " + fullAngle);
		if ((Math.abs(fullAngle) % 360 >= 0 && Math.abs(fullAngle) % 360 <= 45) || (Math.abs(fullAngle) % 360 >= 315 && Math.abs(fullAngle) % 360 <= 360)) {

			out[0] = getPositionX(matrix);
			out[3] = getPositionY(matrix) + bitmap.getHeight() * Math.abs(getScale(matrix));
			out[2] = getPositionX(matrix) + bitmap.getWidth() * Math.abs(getScale(matrix));
			out[1] = getPositionY(matrix);
		}
		if ((fullAngle < 0 && Math.abs(fullAngle) % 360 >= 45 && Math.abs(fullAngle) % 360 <= 135)
				|| (fullAngle > 0 && Math.abs(fullAngle) % 360 >= 225 && Math.abs(fullAngle) % 360 <= 315)) {
			out[0] = getPositionX(matrix);
			out[3] = getPositionY(matrix);
			out[2] = getPositionX(matrix) + bitmap.getWidth() * Math.abs(getScale(matrix));
			out[1] = getPositionY(matrix) - bitmap.getHeight() * Math.abs(getScale(matrix));

		}
		if ((Math.abs(fullAngle) % 360 >= 135 && Math.abs(fullAngle) % 360 <= 225)) {
			out[2] = getPositionX(matrix);
			out[3] = getPositionY(matrix);
			out[0] = getPositionX(matrix) - bitmap.getWidth() * Math.abs(getScale(matrix));
			out[1] = getPositionY(matrix) - bitmap.getHeight() * Math.abs(getScale(matrix));

		}
		if ((fullAngle < 0 && Math.abs(fullAngle) % 360 >= 225 && Math.abs(fullAngle) % 360 <= 315)
				|| (fullAngle > 0 && Math.abs(fullAngle) % 360 >= 45 && Math.abs(fullAngle) % 360 <= 135)) {
			out[2] = getPositionX(matrix);
			out[1] = getPositionY(matrix);
			out[0] = getPositionX(matrix) - bitmap.getWidth() * Math.abs(getScale(matrix));
			out[3] = getPositionY(matrix) + bitmap.getHeight() * Math.abs(getScale(matrix));

		}

		return out;
	}

	/**
	 * The hand is drawn unscaled, so its bitmap size is used directly, with HAND_CLICK_PADDING
	 * added on every side; containsPoint tests against this box.
	 */
	public float[] getHandPosition() {

		float[] out = new float[] { getPositionX(handMatrix) - HAND_CLICK_PADDING, getPositionY(handMatrix) - HAND_CLICK_PADDING,
				getPositionX(handMatrix) + handBitmap.getWidth() + HAND_CLICK_PADDING, getPositionY(handMatrix) + handBitmap.getHeight() + HAND_CLICK_PADDING, };

		return out;

	}

	/**
	 * Only the top-left corner; the last two entries are always zero.
	 */
	public float[] getHandNoPaddingPosition() {

		return new float[] { getPositionX(handMatrix), getPositionY(handMatrix), 0, 0, };

	}

	public boolean containsPoint(float x, float y) {

		float[] point = getHandPosition();

		if (x >= point[0] && x <= point[2] && y >= point[1] && y <= point[3])
			return true;
		else
			return false;

	}

	@Override
	public Matrix getMatrix() {

		return matrix;

	}

	/**
	 * Stores an absolute target angle; onDraw turns it into a relative rotation on the next draw.
	 */
	public void rotate(float angle) {

		this.angle = angle;

		allowRotation = true;

		invalidate();
	}

	/***************************************************************
	 * LISTENER
	 ***************************************************************/

	private static final float CLICK_TOLERANCE = 3f;
	private static final float MOVE_THRESHOLD = 0.02f;

	// padding around the hand image used for hit testing
	public static final int HAND_CLICK_PADDING = 20;

	/**
	 * Fires the callback only for a tap that lands outside the image.
	 */
	private boolean handleClick(MotionEvent event) {

		boolean handled = false;

		if (Math.abs(event.getX() - actionDownX) < CLICK_TOLERANCE && Math.abs(event.getY() - actionDownY) < CLICK_TOLERANCE && !contains(event)
				&& callback != null) {
			callback.onClickOutside();
			handled = true;
		}

		return handled;
	}

	/**
	 * Maps the touch back into bitmap coordinates through the inverted matrix, so rotation and
	 * scale are accounted for; the bitmap edges themselves count as outside.
	 */
	private boolean contains(MotionEvent event) {

		Matrix inverse = new Matrix();
		matrix.invert(inverse);

		float[] s = { event.getX(), event.getY() };

		inverse.mapPoints(s);

		if (s[0] < bitmap.getWidth() && s[0] > 0 && s[1] < bitmap.getHeight() && s[1] > 0)
			return true;
		else
			return false;

	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;

		invalidate();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/***************************************************************
	 * CALLBACK
	 ***************************************************************/

	private IOnClickOutside callback;

	public static interface IOnClickOutside {
		void onClickOutside();
	}

	public void setOnClickOutsideListener(IOnClickOutside callback) {
		this.callback = callback;
	}

	public EKey getKey() {
		return key;
	}

}
