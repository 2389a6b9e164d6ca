/*
 * Applies the controls at a given stage to a whole image. Each control moves by a distance that
 * grows linearly with stage, then every pixel is remapped through the controller. A pixel keeps
 * its own colour when the mapped point is not strictly inside the image. dstBitmap is created on
 * the first call and reused after that.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;

public class BitmapWarpController extends AbstractWarpController {

	public BitmapWarpController(Rectangle r) {
		super(r);
	}

	@Override
	public Bitmap warp(Bitmap bitmap, int stage) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		if(dstBitmap == null) {
			dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		
		double distance;
		
		double tmpx = 0;
		double tmpy = 0;
		
		// Set before the loop because moveControl reads it for the belly offset.
		this.stage = stage;
		
		for(WarpControl c : controls) {
	
			switch (c.controlId) {
			case CHEST:
				
				if (c.warp_type == EWarpTypes.WARP_TRANSLATE) {

					// Example: at stage 9 with max_dist 120, a chest translate control moves 24
					// and its scale control 80.
					distance = (float)stage / 9 * c.max_dist / 5;
					moveControl(c, distance);
				}
				if (c.warp_type == EWarpTypes.WARP_SCALE) {
					distance = (float)stage / 9 * c.max_dist / 1.5;
					scaleControl(c, distance);

				}
				break;
			case BUTT:
				
				if (c.warp_type == EWarpTypes.WARP_TRANSLATE) {
					distance = (float)stage / 9 * c.max_dist / 14.5;
					moveControl(c, distance);
				}
				if (c.warp_type == EWarpTypes.WARP_SCALE) {
					distance = (float)stage / 9 * c.max_dist / 2.5;
					scaleControl(c, distance);
				}
				break;
			default:
	
				// the scale control takes the origin of the preceding translate control
				if (c.warp_type == EWarpTypes.WARP_TRANSLATE) {
					distance = (float)stage / 9 * c.max_dist / 5;
					moveControl(c, distance);
					tmpx = c.orig_x;
					tmpy = c.orig_y;
				}
				if (c.warp_type == EWarpTypes.WARP_SCALE) {
					distance = (float)stage / 9 * c.max_dist / 1.5;
					c.orig_x = tmpx;
					c.orig_y = tmpy;
					scaleControl(c, distance);
				}
				break;
			}
		}
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
	
				int[] p = controller.mapping(controls, i, j);
	
				// A mapped x or y of 0 also falls back to the pixel at (i, j).
				if (p[0] > 0 && p[1] > 0 && p[0] < width	&& p[1] < height) {
					int c = bitmap.getPixel(p[0], p[1]);
					dstBitmap.setPixel(i, j, c);
				} else {
					int c = bitmap.getPixel(i, j);
					dstBitmap.setPixel(i, j, c);
				}
			}
		}
		
		controller.display();
		return dstBitmap;
	
	}

}
