package com.zentarel.preggobooth.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Transparent overlay above the camera preview that outlines the area being focused.
 */
public class DrawingView extends View {

	private Paint mPaint;
	private Rect mFocusArea;

	public DrawingView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	/**
	 * The area is in this view's coordinates; null hides the outline.
	 */
	public void setFocusArea(Rect area) {
		mFocusArea = area;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFocusArea != null)
			canvas.drawRect(mFocusArea.left, mFocusArea.top, mFocusArea.right, mFocusArea.bottom, mPaint);
	}
}
