/*
 * Stage warp limited to the crop box. The output starts as a full mutable copy of the input, so
 * pixels outside the box come back unchanged. Only pixels inside the box are remapped, through the
 * controls after they are moved for the stage.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;

public class BitmapWarpCropController extends AbstractWarpController {
	
	public BitmapWarpCropController(Rectangle cropBox) {
		super(cropBox);
	}

	@Override
	public Bitmap warp(Bitmap bitmap, int stage) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// A fresh copy on each call, so earlier output is not carried into this one.
		dstBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		double distance;
		
		double tmpx = 0;
		double tmpy = 0;
		
		// Stored before moving controls, since moveControl adds the belly offset by stage.
		this.stage = stage;
		
		for(WarpControl c : controls) {
	
			switch (c.controlId) {
			case CHEST:
				
				if (c.warp_type == EWarpTypes.WARP_TRANSLATE) {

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
					// Butt translation is much smaller: at stage 3 with max_dist 120 it is
					// 3/9*120/14.5, about 2.76, while the butt scale is 16.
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
		
		// Only the crop box is remapped: columns left to left+width-1, rows top to top+height-1.
		for (int i = cropBox.getLeft(); i < cropBox.getLeft() + cropBox.getWidth(); i++) {
			for (int j = cropBox.getTop(); j < cropBox.getTop() + cropBox.getHeight(); j++) {
	
				int[] p = controller.mapping(controls, i, j);
	
				// Mapped points outside the bitmap, or with x or y of 0, keep the pixel at (i, j).
				// The box itself must lie inside the bitmap for getPixel at (i, j) to succeed.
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
