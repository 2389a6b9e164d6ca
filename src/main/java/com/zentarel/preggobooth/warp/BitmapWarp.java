/*
 * Warps a bitmap decoded from a drawable resource. loadBitmap must run first, since it sets bitmap
 * and allocates dstBitmap and dstBitmap2 at the same size, and the other pixel methods read these.
 * The warp methods build controls on the shared WarpController, map each destination pixel back
 * through mapping and copy the source colour. warp2 reads dstBitmap, so it builds on an earlier
 * warp(int). The movePixels variants replace dstBitmap with a cut-out, and the loadIn methods show
 * the current buffers in an ImageView.
 */
package com.zentarel.preggobooth.warp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

public class BitmapWarp {

	private Activity activity;
	private Bitmap bitmap;
	private Bitmap dstBitmap;
	private Bitmap dstBitmap2;
	private WarpController controller;
	private ArrayList <WarpControl> controls;
	
	public BitmapWarp(Activity _activity) {
		
		activity = _activity;
		controller = new WarpController();
		controls = new ArrayList <WarpControl>();
		
	}
	
	public void loadBitmap(int drawableId) {
		bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
		Log.d("db", "bitmap width:" + bitmap.getWidth() + " height: " + bitmap.getHeight());
		dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		dstBitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	
	}
	
	public void loadOriginalBitmap(ImageView view) {
		view.setImageBitmap(bitmap);
	}
	
	public void loadInImageView(ImageView view) {
		view.setImageBitmap(dstBitmap);
	}
	
	public void loadInImageView2(ImageView view) {
		view.setImageBitmap(dstBitmap2);
	}
	
	/**
	 * Copies the crop rectangle from bmp into a fresh crop-sized dstBitmap, shifting each pixel by
	 * (-left, -top). The rectangle must lie inside bmp, since getPixel throws otherwise.
	 */
	public void movePixels(Bitmap bmp, Rectangle belly, Rectangle crop) {
		
		dstBitmap = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
		
		int sourceLeft = crop.getLeft();
		int sourceTop = crop.getTop();
				
		for(int i = sourceLeft; i < crop.getWidth() + sourceLeft; i++)
			for(int j = sourceTop; j < crop.getHeight() + sourceTop; j++) {
				int c = bmp.getPixel(i, j);
				dstBitmap.setPixel(i - sourceLeft, j - sourceTop, c);
			}
	}
	
	/**
	 * Same copy, but belly is taken as absolute coordinates in bmp.
	 */
	public void movePixels2(Bitmap bmp, Rectangle belly, Rectangle crop) {
		
		dstBitmap = Bitmap.createBitmap(belly.getWidth(), belly.getHeight(), Bitmap.Config.ARGB_8888);
		
		int sourceLeft = belly.getLeft();
		int sourceTop = belly.getTop();
		
		for(int i = sourceLeft; i < belly.getWidth() + sourceLeft; i++) {
			for(int j = sourceTop; j < belly.getHeight() + sourceTop; j++) {
				int c = bmp.getPixel(i, j);
				dstBitmap.setPixel(i - sourceLeft, j - sourceTop, c);
			}
		}
	}
	
	public void movePixels3(Bitmap bmp, Rectangle belly, Rectangle crop) {
		
		dstBitmap = Bitmap.createBitmap(belly.getWidth(), belly.getHeight(), Bitmap.Config.ARGB_8888);
		
		// belly box is relative to the crop box
		int sourceLeft = belly.getLeft() + crop.getLeft();
		int sourceTop = belly.getTop() + crop.getTop();
		// Example: belly left 10 in a crop at left 50 starts reading at column 60 and writes it to
		// column 0.
		for(int i = sourceLeft; i < belly.getWidth() + sourceLeft; i++) {
			for(int j = sourceTop; j < belly.getHeight() + sourceTop; j++) {
				int c = bmp.getPixel(i, j);
				dstBitmap.setPixel(i - sourceLeft, j - sourceTop, c);
			}
		}
	}
	
	/**
	 * Forward-maps a fixed 30 by 32 block just right of and below the centre. Each source pixel is
	 * written where warp(x, y) puts it, so pixels outside the block keep whatever dstBitmap held.
	 */
	public void moveCentralPixel() {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		for (int i = 5; i < 35; i++)
			for (int j = 21; j < 53; j++) {
				int c = bitmap.getPixel(width / 2 + i, height/2 + j);
				int[] newP = warp(width / 2 + i, height / 2 + j);
				dstBitmap.setPixel(newP[0], newP[1], c);
			}
	}
	
	public void moveControl(WarpControl control, float moveX) {
		controller.moveControl(control, moveX, 0);
	}
	
	public void addControllPointFromMTControllView() {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		WarpControl control = controller.createControl(width / 2 + 5, height/2 + 21, EWarpTypes.WARP_TRANSLATE);
		controls.add(control);
		control.controlId = EControlId.BELLY;
		
	}
	
	/**
	 * Places a translate control at (115, 179) moved by value and a scale control moved by 25. It
	 * then remaps the whole image into dstBitmap and clears controls, so the next call starts with
	 * none.
	 */
	public void warp(int value) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		WarpControl control = controller.createControl(115, 179, EWarpTypes.WARP_TRANSLATE);
		control.max_dist = 40.0;
		control.angle = -10;
		controller.moveControl(control, value, 0);
		controls.add(control);
		
		control = controller.createControl(125, 189, EWarpTypes.WARP_SCALE);
		control.max_dist = 40.0;
		controller.moveControl(control, 25, 0);
		controls.add(control);
		
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				int[] p = controller.mapping(controls, i, j);
				int c = bitmap.getPixel(p[0], p[1]);
				dstBitmap.setPixel(i, j, c);
			}
		
		controls.clear();
	}
	
	/**
	 * Same pass with fixed moves, but it samples dstBitmap and writes dstBitmap2, so the result
	 * stacks on the last warp(int).
	 */
	public void warp2() {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		WarpControl control = controller.createControl(115, 189, EWarpTypes.WARP_TRANSLATE);
		control.max_dist = 50.0;
		controller.moveControl(control, 65, 0);
		controls.add(control);
		
		control = controller.createControl(125, 189, EWarpTypes.WARP_SCALE);
		control.max_dist = 40.0;
		controller.moveControl(control, 35, 0);
		controls.add(control);
		
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				int[] p = controller.mapping(controls, i, j);
				int c = dstBitmap.getPixel(p[0], p[1]);
				dstBitmap2.setPixel(i, j, c);
			}
		
		controls.clear();
	}
	
	public void onTouch(int x, int y) {
		Log.d("db", "x: " + x + " ,y:" + y);
	}
	
	public void moveControlls() {
		
		for(WarpControl c : controls) {
			controller.moveControl(c, 40, 0);
		}
		
	}
	
	/**
	 * Returns null for stages outside 1 to 9. Otherwise it shifts every stored control by 40 in x,
	 * remaps bitmap into dstBitmap and returns that same buffer on each call.
	 */
	public Bitmap imageAtStage(int stage) {
		
		if(stage < 1 || stage > 9) {
			return null;
		}
		
		moveControlls();
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {

				int[] p = controller.mapping(controls, i, j);
				int c = bitmap.getPixel(p[0], p[1]);
				dstBitmap.setPixel(i, j, c);
			}
		}
		
		return dstBitmap;
		
	}
	
	private double hypotsq(double dx, double dy) {
		return dx * dx + dy * dy;
	}

	/**
	 * Returns the input moved by a constant. With the fixed values rsq is 200 and msq is 184.32,
	 * so d = -170 / 14.32, about -11.87, which squares to about 140.9. Both coordinates then drop
	 * by about 56.4; for example, x 100 becomes 43 after truncation.
	 */
	public int[] warp(int x, int y) {
		
		double mou_dx = 0.4;
		double mou_dy = 0.4;
		
		double max_dist_sq = 30.0;

		double dx = 10.0;
		double dy = 10.0;
		
		double rsq = hypotsq(dx, dy);
		double msq = hypotsq(dx - mou_dx, dy - mou_dy);

		double d = (max_dist_sq - rsq) / (max_dist_sq - rsq + msq);
		d *= d;

		return new int[]{ (int)(x - (mou_dx*d)), (int)(y - (mou_dy*d)) };
	}

}
