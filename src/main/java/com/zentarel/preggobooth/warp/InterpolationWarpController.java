/*
 * Warps a bitmap for a given stage and samples the source with bilinear interpolation. warp first
 * rewrites each control's displacement from the stage and the control's radius. It then asks
 * controller.mappingf for the source coordinate of every output pixel and blends the four
 * surrounding source pixels channel by channel into a destination bitmap that is created once and
 * reused.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;

public class InterpolationWarpController extends AbstractWarpController{


	public InterpolationWarpController(Rectangle r) {
		super(r);
	}

    @Override
    public Bitmap warp(Bitmap bitmap, int stage){
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();

    	int color;

    	//creates the destination bitmap if it doesn't exist yet
    	if(dstBitmap == null) {
	    	// Always ARGB_8888, whatever the input's config, and sized by the first bitmap passed.
	    	dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	    
	    }
        double oldX = 0;
        double oldY = 0;
        this.stage = stage;
        for(WarpControl control : controls){
            double distance;
            switch(control.controlId) {
                case BELLY:
                default:
                    if (control.warp_type == EWarpTypes.WARP_TRANSLATE) {
                        // Stage 3 divides by 3 and every other stage by 3.5, e.g. max_dist 140
                        // moves about 15.6 at stage 3 and 40 at stage 9.
                        double divider = 3.5;
                        if(stage == 6)
                            divider = 3.5;
                        else if(stage == 3)
                            divider = 3;

                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/divider;
                        moveControl(control, distance);
                        // remembers the origin of the translate control
                        oldX = control.orig_x;
                        oldY = control.orig_y;
                    }
                    if (control.warp_type == EWarpTypes.WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/1.5;
                        control.orig_x = oldX;
                        control.orig_y = oldY;
                        scaleControl(control, distance);
                    }
                    break;
                case CHEST:
                    if (control.warp_type == EWarpTypes.WARP_TRANSLATE) {
                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/5.0;
                        moveControl(control, distance);
                    }
                    if (control.warp_type == EWarpTypes.WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/1.5;
                        scaleControl(control, distance);
                    }
                    break;
                case BUTT:
                    if (control.warp_type == EWarpTypes.WARP_TRANSLATE) {
                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/14.5;
                        moveControl(control, distance);
                    }
                    if (control.warp_type == EWarpTypes.WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/2.5;
                        scaleControl(control, distance);
                    }
                    break;
            }
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                // Float source coordinate for output pixel (x, y), taken from the controls just
                // updated, so it can fall between pixels.
                float[] newCoord = controller.mappingf(controls, x, y);


                // Only coordinates strictly between 1 and size − 1 are sampled, which keeps xi + 1
                // and yi + 1 inside the bitmap; other pixels are not written and keep what
                // dstBitmap already held.
                if(newCoord[0] > 1 && newCoord[1] > 1 && newCoord[0] < width-1 && newCoord[1] < height-1) {
                    // image interpolation bilinear;

                    int xi = (int) Math.floor(newCoord[0]);
                    int yi = (int) Math.floor(newCoord[1]);

                    // Fractions in [0, 1) that weight the right and lower neighbours.
                    float cx = newCoord[0] - xi;
                    float cy = newCoord[1] - yi;

                    int s0 = bitmap.getPixel(xi, yi);
                    // When both fractions are 0 the coordinate lands exactly on a pixel, and s0 is
                    // used unchanged.
                    if(cx != 0 || cy != 0) {
                        int s1 = bitmap.getPixel(xi + 1, yi);
                        int s2 = bitmap.getPixel(xi, yi + 1);
                        int s3 = bitmap.getPixel(xi + 1, yi + 1);

                        // interpolate each 8-bit channel separately
                        int result = 0;
                        // Shifts 0, 8, 16 and 24 take each byte of the ARGB int in turn; e.g. cx
                        // 0.25 between channel values 100 and 200 gives 125 before cy blends the
                        // rows.
                        for (int shift = 0; shift < 32; shift += 8) {
                            double s01 = (1 - cx) * ((s0 >>> shift) & 0xFF) + cx * ((s1 >>> shift) & 0xFF);
                            double s23 = (1 - cx) * ((s2 >>> shift) & 0xFF) + cx * ((s3 >>> shift) & 0xFF);
                            double s0123 = (1 - cy) * s01 + cy * s23;
                            result |= ((int) Math.round(s0123) & 0xFF) << shift;
                        }
                        s0 = result;
                    }
                    color = s0;

                    dstBitmap.setPixel(x, y, color);
                }
            }
        }
        return dstBitmap;
    }


}
