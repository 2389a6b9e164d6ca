package com.zentarel.preggobooth.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.zentarel.preggobooth.R;

/**
 * Round control the user turns to set the selected marker's angle. Angle 0 points right and angles
 * grow clockwise, as the markers' own rotation does on screen; the angle is kept in [0, 360).
 */
public class DirectionCircle extends View {

	private static final int DEFAULT_SIZE_DP = 96;

	private Drawable circle;
	private Paint paint;

	private float angle;
	// angle of the control and of the finger when the finger went down; turning adds the difference
	private float downAngle;
	private float downTouchAngle;
	private boolean action;

	private IONAngleChanged listener;

	public DirectionCircle(Context context) {
		super(context);
		circle = getResources().getDrawable(R.drawable.circle_rotator);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// square, as large as the parent allows
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		size = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getWidth() / 2f;
		canvas.save();
		canvas.rotate(angle, radius, radius);
		circle.setBounds(0, 0, getWidth(), getHeight());
		circle.draw(canvas);
		// knob on the rim shows the direction
		canvas.drawCircle(radius * 1.7f, radius, radius * 0.18f, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float radius = getWidth() / 2f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// touches outside the round face go to what lies beneath
			if (Math.hypot(event.getX() - radius, event.getY() - radius) > radius) {
				return false;
			}
			action = true;
			downAngle = angle;
			downTouchAngle = touchAngle(event, radius);
			return true;
		case MotionEvent.ACTION_MOVE:
			float newAngle = normalize(downAngle + touchAngle(event, radius) - downTouchAngle);
			if (newAngle != angle) {
				angle = newAngle;
				invalidate();
				if (listener != null) {
					listener.onAngleChanged(angle);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			action = false;
			return true;
		}
		return true;
	}

	private float touchAngle(MotionEvent event, float radius) {
		return (float) Math.toDegrees(Math.atan2(event.getY() - radius, event.getX() - radius));
	}

	private static float normalize(float angle) {
		return ((angle % 360) + 360) % 360;
	}

	/**
	 * Shows the given angle without reporting it.
	 */
	public void initAngle(float angle) {
		this.angle = normalize(angle);
		invalidate();
	}

	/**
	 * True while the user is turning the control.
	 */
	public boolean getAction() {
		return action;
	}

	public void setOnAngleChangedListener(IONAngleChanged listener) {
		this.listener = listener;
	}

	public static interface IONAngleChanged {
		void onAngleChanged(float angle);
	}
}
