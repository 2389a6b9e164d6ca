/*
 * Performs the same region warp as the native controller, but through RenderScript. The control
 * structs live in an eight-slot ScriptField_WarpControl shared with the bitmapwarp kernel. The
 * constructor copies the source bitmap into an input allocation, and createControllers fills slots
 * and advances nrControls. The first warp call creates the script and hands it the size,
 * nrControls, the input and the bound controls, so every createControllers call must come before
 * it. Each warp call recomputes the displacements, writes each slot through to the script, runs
 * the root kernel into the output allocation and copies that into one reused bitmap.
 */
package com.zentarel.preggobooth.warp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.zentarel.preggobooth.R;

@SuppressLint("NewApi")
public class RenderscriptWarpController extends AbstractWarpController {

	private ScriptField_WarpControl controls;
	/**
	 * Count of filled slots; the script receives it only once, in the first warp call.
	 */
	private int nrControls;

	private ScriptC_bitmapwarp bitmapWarpScript;
	private Bitmap outBitmap;

	private static final int NR_CONTROLLERS = 8;

	private static final int WARP_TRANSLATE = 0;
	private static final int WARP_SCALE = 1;

	private static final int CHEST = 1;
	private static final int BUTT = 2;
	private static final int BELLY = 0;

	private static final int DEFAULT_MAX_DISTANCE = 40;

	private Context context;
	private RenderScript mRS;
	private Allocation mInAllocation;
	private Allocation mOutAllocation;

	public RenderscriptWarpController(Rectangle cropBox, Bitmap bitmap,
			Context context) {
		super(cropBox);
		this.context = context;
		this.mRS = RenderScript.create(context);

		// Later warp calls read this snapshot, not the bitmap they are given.
		this.mInAllocation = Allocation.createFromBitmap(this.mRS, bitmap,
				Allocation.MipmapControl.MIPMAP_NONE, 1);
		// Same type as the input, so the output matches its size and pixel format.
		this.mOutAllocation = Allocation.createTyped(mRS,
				this.mInAllocation.getType());


		nrControls = 0;

		// Eight slots hold exactly one chest, one butt and one belly set (2 + 2 + 4).
		controls = new ScriptField_WarpControl(mRS, NR_CONTROLLERS);

	}

	/**
	 * Same split by angle and the same belly bump per stage as the native controller.
	 */
	protected void moveControl(ScriptField_WarpControl.Item control,
			double length) {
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

	protected void scaleControl(ScriptField_WarpControl.Item control,
			double length) {
		moveControl(control, length, length);
	}

	@Override
	public Bitmap warp(Bitmap bitmap, int stage) {

		// Built once; the nrControls value passed here is the one the kernel keeps for every later
		// call.
		if (bitmapWarpScript == null) {
			outBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
			bitmapWarpScript = new ScriptC_bitmapwarp(mRS, context.getResources(), R.raw.bitmapwarp);
			bitmapWarpScript.set_width(bitmap.getWidth());
			bitmapWarpScript.set_height(bitmap.getHeight());
			bitmapWarpScript.set_nrControls(nrControls);
			bitmapWarpScript.set_gIn(this.mInAllocation);
			bitmapWarpScript.bind_controls(controls);
		}

		// Read by moveControl for the belly bump.
		this.stage = stage;
		double newX = 0;
		double newY = 0;

		for (int i = 0; i < nrControls; i++) {

			ScriptField_WarpControl.Item c = controls.get(i);
			double distance;

			switch (c.id) {
			case CHEST:
				if (c.type == WARP_TRANSLATE) {
					// Same stage/9 scaling and divisors per region as the native controller.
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
					// Passed to the scale item in the next slot, which createControllers fills
					// right after this one.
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
			
			// The true flag copies the item into the script allocation at once, so the kernel sees
			// this frame's displacement.
			controls.set(c, i, true);

		}
		
		// Runs root over every output cell, then copies the result into outBitmap, which every
		// call returns.
		bitmapWarpScript.forEach_root(mOutAllocation);
		mOutAllocation.copyTo(outBitmap);
		return outBitmap;

	}

	public ScriptField_WarpControl.Item createControl(int x, int y, int type) {
		ScriptField_WarpControl.Item c = new ScriptField_WarpControl.Item();
		c.orig_x = x;
		c.orig_y = y;
		c.max_dist = DEFAULT_MAX_DISTANCE;
		c.type = type;
		return c;
	}

	/**
	 * Stores the displacement both normalised and in pixels; a max_dist of zero or less gives
	 * zero. A null item is ignored.
	 */
	public void moveControl(ScriptField_WarpControl.Item c, double dx, double dy) {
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

	@Override
	public void createControllers(Rectangle box, EControlId id) {

		// Items are only staged on the Java side here. They reach the script allocation when warp
		// rewrites each slot with copying on.
		boolean copyNow = false;
		box.computeRealCoordinates(cropBox);

		double angle = box.getRotationAngle();
		angle = Math.abs(angle) % 360;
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
			ScriptField_WarpControl.Item control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop(), WARP_TRANSLATE);
			control.max_dist = 3.0 * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			// nrControls++ claims the next slot, and this order keeps each scale item right after
			// its translate item.
			controls.set(control, nrControls++, copyNow);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop(), WARP_SCALE);
			control.max_dist = 3.0 * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.set(control, nrControls++, copyNow);
		} else {
			double bellyMultiplier = 3.5;

			ScriptField_WarpControl.Item control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop(), WARP_TRANSLATE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.set(control, nrControls++, copyNow);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop(), WARP_SCALE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.set(control, nrControls++, copyNow);

			control = createControl(
					box.getLeft() + (box.getWidth() * multiplier),
					box.getTop() + box.getHeight(), WARP_TRANSLATE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.set(control, nrControls++, copyNow);

			control = createControl(box.getLeft() + (box.getWidth()
					* multiplier), box.getTop() + box.getHeight(), WARP_SCALE);
			control.max_dist = bellyMultiplier * box.getWidth();
			control.id = intId;
			control.angle = box.getRotationAngle();
			controls.set(control, nrControls++, copyNow);

		}

	}

	/**
	 * Maps a point through the controls in slot order, skipping any control whose circle of radius
	 * max_dist does not contain it. Translate moves the point back along the displacement,
	 * weighted by a = (e/(e+m))², where e is max_dist_sq minus r² and m is the squared distance to
	 * the displaced centre. For example, at the centre with max_dist 10 and displacement (3, 4), a
	 * = (100/125)² = 0.64, so x drops by 1.92. Scale multiplies the offset by 1 −
	 * mou_dx_norm·(r/max_dist − 1)², which leaves the circle's edge fixed.
	 */
	@SuppressWarnings("unused")
	private int[] warpTest(int x, int y) {

		double fu = x;
		double fv = y;
		for (int i = 0; i < nrControls; i++) {
			ScriptField_WarpControl.Item c = controls.get(i);
			double dx, dy;
			dx = fu - c.orig_x;
			dy = fv - c.orig_y;
			// The square test is a cheap early exit before the exact circle test.
			if ((dx > -c.max_dist) && (dx < c.max_dist) && (dy > -c.max_dist)
					&& (dy < c.max_dist)) {
				double rsq = (dx * dx + dy * dy);
				if (rsq < c.max_dist_sq) {
					switch (c.type) {
					case WARP_TRANSLATE:
						double msq = (dx - c.mou_dx) * (dx - c.mou_dx)
								+ (dy - c.mou_dy) * (dy - c.mou_dy);
						double edge_dist = c.max_dist_sq - rsq;

						double a;

						a = edge_dist / (edge_dist + msq);
						a *= a;

						fu = fu - c.mou_dx * a;
						fv = fv - c.mou_dy * a;

						break;
					case WARP_SCALE:
						double rnorm;
						rnorm = Math.sqrt((float) (rsq / c.max_dist_sq));
						a = 1f - c.mou_dx_norm * (rnorm - 1f) * (rnorm - 1f);

						fu = c.orig_x + a * dx;
						fv = c.orig_y + a * dy;

						break;
					}

				}
			}

		}
		// Casts truncate toward zero.
		return new int[] { (int) fu, (int) fv };
	}

}
