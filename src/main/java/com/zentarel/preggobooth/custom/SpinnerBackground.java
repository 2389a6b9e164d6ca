/*
 * Fills the screen with a striped bitmap centred on the display and keeps it turning. spin()
 * invalidates the view and reposts itself through a Handler every 75 ms. Each onDraw pre-rotates
 * the same matrix by 2 degrees about the bitmap centre, so the turn accumulates from draw to draw.
 * Attaching restarts the repost chain and detaching stops it.
 */
package com.zentarel.preggobooth.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zentarel.preggobooth.R;

public class SpinnerBackground extends ImageView{

	private Bitmap spinner;
	private Matrix matrix;
	private Handler handler;
	private Paint paint;
	
	private int width = 0;
	private int height = 0;
	/**
	 * A fixed step per draw, not a total angle; the total lives in matrix.
	 */
	private int angle = 0;
	
	private float centerX = 0;
	private float centerY = 0;
	
	/**
	 * The screen size from the display metrics becomes the view size in onMeasure; initialize must
	 * run before spin, which uses the handler.
	 */
	public SpinnerBackground(Activity context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		initialize(context);
		spin();
	}

	public void recycleBitmap(){
		if (spinner != null && !spinner.isRecycled())
			spinner.recycle();
	}
	
	@SuppressLint("NewApi")
	public void initialize(Context c){
		spinner = BitmapFactory.decodeResource(c.getResources(),R.drawable.stripes);
		matrix = new Matrix();
		
		centerX = spinner.getWidth()/2;
		centerY = spinner.getHeight()/2;
		
		//Translate
		matrix.preTranslate(-(centerX-width/2), -(centerY-height/2));


		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// render through a hardware layer where available
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(LAYER_TYPE_HARDWARE, paint);
		handler = new Handler();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the screen size, whatever the parent's measure specs allow.
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Adds 2 degrees on every draw, so the speed follows the draw rate, about 2 degrees per 75
		// ms post.
		matrix.preRotate(angle, centerX, centerY);
		canvas.drawBitmap(spinner, matrix, paint);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// One chain of redraws: the constructor's, or a new one after a detach stopped it.
		handler.removeCallbacksAndMessages(null);
		spin();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the reposting, which would keep the view, its activity and bitmap alive.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void spin(){
		angle = 2;
		invalidate();
		// Each run reposts itself, so redraws continue while the view is attached.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				spin();
			}
		}, 75);
	}
	
	
}
