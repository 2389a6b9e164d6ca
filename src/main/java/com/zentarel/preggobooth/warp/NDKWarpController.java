/*
 * Deforms a photo by building warp controls from region boxes and passing them, with the source
 * pixels, to a native routine. Each call to createControllers turns one box into two controls
 * (chest, butt) or four (belly), anchored on the box's top edge and, for belly, also its bottom
 * edge. warp then turns each control's max_dist into a displacement for the given stage, stores it
 * on the control, and calls nativeWarp to fill one reused output bitmap. The first warp call
 * caches the input pixels and recycles that bitmap, so later calls warp those cached pixels
 * whatever bitmap they pass.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class NDKWarpController extends AbstractWarpController {

	/**
	 * Holds controls in the order createControllers adds them; warp relies on each WARP_SCALE
	 * control coming right after its WARP_TRANSLATE partner. The capacity of eight is only a
	 * starting size, and the list grows past it.
	 */
	private ArrayList<WarpControl> controls = new ArrayList<WarpControl>(
			NR_CONTROLLERS);

	private static final int NR_CONTROLLERS = 8;

	private static final int WARP_TRANSLATE = 0;
	private static final int WARP_SCALE = 1;

	/**
	 * Region ids stored on each control; warp switches on them, and BELLY falls into the default
	 * case.
	 */
	private static final int CHEST = 1;
	private static final int BUTT = 2;
	private static final int BELLY = 0;

	private static final int DEFAULT_MAX_DISTANCE = 40;

	private Bitmap outBitmap;
	private int[] inPixels;

	static {
		System.loadLibrary("imageprocessing");
	}

	public NDKWarpController(Rectangle cropBox) {
		super(cropBox);
	}

	/**
	 * Splits length along control.angle, in degrees, and adds 5, 10 or 20 to the y part for belly
	 * controls at stage 3, 6 or 9. Example: length 10 at angle 90 gives x about 0 and y 10, and a
	 * belly control at stage 6 gets y 20.
	 */
	@Override
	protected void moveControl(WarpControl control, double length) {
		double lengthX = length * Math.cos(Math.toRadians(control.angle));
		double lengthY = length * Math.sin(Math.toRadians(control.angle));
		if (control.id == BELLY) {
			switch (stage) {
			case 3:
				lengthY += 5;
				break;
			case 6:
				lengthY += 10;
				break;
			case 9:
				lengthY += 20;
				break;
			}

		}

		moveControl(control, lengthX, lengthY);
	}

	/**
	 * Uses the same length on both axes, so a scale control carries one amount rather than a
	 * direction.
	 */
	@Override
	protected void scaleControl(WarpControl control, double length) {
		moveControl(control, length, length);
	}

	@Override
	public Bitmap warp(Bitmap bitmap, int stage) {
		// Setup runs only on the first call, which fixes the output size.
		if (outBitmap == null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			outBitmap = Bitmap.createBitmap(w, h, bitmap.getConfig());

			inPixels = new int[w * h];
			bitmap.getPixels(inPixels, 0, w, 0, 0, w, h);

			// After the first call the caller's bitmap can no longer be used.
			bitmap.recycle();

		}
		// Stored so that moveControl can apply the belly bump for this stage.
		this.stage = stage;
		double newX = 0;
		double newY = 0;

		// Walks every control that createControllers added.
		for (int i = 0; i < controls.size(); i++) {

			WarpControl c = controls.get(i);
			double distance;

			switch (c.id) {
			case CHEST:
				if (c.type == WARP_TRANSLATE) {
					// Displacement grows linearly with stage out of 9. For example, stage 9 and
					// max_dist 120 give 120 / 5 = 24 for a chest translate, and 120 / 1.5 = 80 for
					// its scale.
					distance = ((float) stage / 9) * c.max_dist / 5.0;
					moveControl(c, distance);
				}
				if (c.type == WARP_SCALE) {
					distance = ((float) stage / 9) * c.max_dist / 1.5;
					scaleControl(c, distance);
				}
				break;
			case BUTT:
				if (c.type == WARP_TRANSLATE) {
					// Butt uses gentler divisors: stage 9 and max_dist 120 give about 8.28 for
					// translate and 48 for scale.
					distance = ((float) stage / 9) * c.max_dist / 14.5;
					moveControl(c, distance);
				}
				if (c.type == WARP_SCALE) {
					distance = ((float) stage / 9) * c.max_dist / 2.5;
					scaleControl(c, distance);
				}
				break;
			default:
				if (c.type == WARP_TRANSLATE) {
					distance = ((float) stage / 9) * c.max_dist / 5.0;
					moveControl(c, distance);
					// Records this origin for the scale control that follows it in the list.
					newX = c.orig_x;
					newY = c.orig_y;
				}
				if (c.type == WARP_SCALE) {
					distance = ((float) stage / 9) * c.max_dist / 1.5;
					// the scale control is centered where the preceding translate control sits
					c.orig_x = newX;
					c.orig_y = newY;
					scaleControl(c, distance);
				}
				break;
			}

		}

		Log.d("appl", controls.get(0).toString());
		// The native side gets the list and its size, and writes its result into outBitmap, which
		// every call returns.
		nativeWarp(inPixels, outBitmap, controls, controls.size());

		return outBitmap;

	}

	/**
	 * max_dist starts at 40, but createControllers replaces it with a multiple of the box width.
	 */
	public WarpControl createControl(int x, int y, int type) {
		WarpControl c = new WarpControl();
		c.orig_x = x;
		c.orig_y = y;
		c.max_dist = DEFAULT_MAX_DISTANCE;
		c.type = type;
		return c;
	}

	/**
	 * Stores the displacement both normalised by max_dist and in pixels, so mou_dx comes back as
	 * dx. For example, dx 24 with max_dist 120 gives a norm of 0.2 and mou_dx 24. A max_dist of
	 * zero or less gives zero displacement. A null control is ignored.
	 */
	public void moveControl(WarpControl c, double dx, double dy) {
		if (c != null) {
			if (c.max_dist > 0.0) {
				c.mou_dx_norm = dx / c.max_dist;
				c.mou_dy_norm = dy / c.max_dist;
			} else {
				c.mou_dy_norm = 0.0;
				c.mou_dx_norm = 0.0;
			}
			c.max_dist_sq = c.max_dist * c.max_dist;
			c.mou_dx = c.mou_dx_norm * c.max_dist;
			c.mou_dy = c.mou_dy_norm * c.max_dist;
		}
	}

	/**
	 * computeRealCoordinates moves the box in place, so passing the same box twice shifts it
	 * twice. The anchor x is the right edge when |angle| mod 360 is below 90, and the left edge
	 * otherwise. For example, -30 becomes 30 and uses the right edge, while 120 uses the left
	 * edge.
	 */
	@Override
	public void createControllers(Rectangle box, EControlId id) {

		box.computeRealCoordinates(cropBox);

		double angle = box.getRotationAngle();
		Log.d("db", "angle" + angle + " id:" + id);
		angle = Math.abs(angle) % 360;
		Log.d("temp", "sin:" + Math.sin(angle));
		Log.d("temp", "cos:" + Math.cos(angle));
		int multiplier;
		if (angle >= 90)
			multiplier = 0;
		else
			multiplier = 1;

		int intId;
		if (id == EControlId.BELLY)
			intId = BELLY;
		else if (id == EControlId.BUTT)
			intId = BUTT;
		else
			intId = CHEST;
		if (id != EControlId.BELLY) {
			WarpControl control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop(), WARP_TRANSLATE);
			// Reach is three box widths for chest and butt, and 3.5 widths for belly.
			control.max_dist = 3.0 * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop(), WARP_SCALE);
			control.max_dist = 3.0 * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);
		} else {
			double bellyMultiplier = 3.5;

			WarpControl control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop(), WARP_TRANSLATE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop(), WARP_SCALE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);

			// Belly adds a second translate/scale pair at the bottom edge, so it gets four
			// controls in all.
			control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop() + box.getHeight(), WARP_TRANSLATE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop() + box.getHeight(), WARP_SCALE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.add(control);
		}
	}

	public native void testPrint();

	private native void nativeWarp(int[] inPixels, Bitmap outBitmap,
			ArrayList<WarpControl> controls, int nrControls);

}
