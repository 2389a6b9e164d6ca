/*
 * Checks the warp's parts against worked numbers. It covers how a marker Rectangle becomes a box
 * in the bitmap and then in the original picture, and how WarpController maps a point through
 * translate, scale and rotate controls. It also checks that the crop and fast controllers change
 * pixels between a belly marker's controls, and that RenderscriptWarpController pushes the belly
 * down by an amount that depends on the stage.
 */
package com.zentarel.preggobooth.warp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WarpRulesTest {

	/**
	 * Flattens a box to left, top, width and height, so a whole box compares in one assertion.
	 */
	private static int[] box(Rectangle r) {
		return new int[] { r.getLeft(), r.getTop(), r.getWidth(), r.getHeight() };
	}

	@Test
	public void markerBox_realCoordinates_disabledBox() {
		// marker 60x80 in the view; bitmap/view ratios 2 and 3; crop scales 1: x follows the hand,
		// y is centred on it, the size is divided by the summed scales
		Rectangle shape = new Rectangle(new float[] { 10, 20, 70, 100 }, new float[] { 30, 100, 70, 140 }, 2f, 3f, 1f, 1f);
		assertTrue(shape.isEnabled());
		// Width 60 / (2 + 1) = 20 and height 80 / (3 + 1) = 20: each view size is divided by its
		// ratio plus its crop scale.
		assertArrayEquals(new int[] { 60, 90, 20, 20 }, box(shape));

		// into the original picture: shifted by the crop origin, sized by the crop scale
		shape.computeRealCoordinates(new Rectangle(100, 50, 300, 400, 2f, 2f));
		// Left 160 = 100 + 60, top 140 = 50 + 90, and size 20 / 2 = 10.
		assertArrayEquals(new int[] { 160, 140, 10, 10 }, box(shape));

		assertFalse(new Rectangle(false).isEnabled());
		// A marker whose points are all zero counts as disabled.
		assertFalse(new Rectangle(new float[2], new float[2], 1f, 1f, 1f, 1f).isEnabled());
	}

	@Test
	public void translateMovesOnlyInsideItsRadius_scaleMagnifiesTowardItsCentre() {
		WarpController controller = new WarpController();
		// radius 40 around (100, 100)
		WarpControl move = controller.createControl(100, 100, EWarpTypes.WARP_TRANSLATE);
		controller.moveControl(move, 10, 0);
		ArrayList<WarpControl> controls = new ArrayList<WarpControl>(Collections.singletonList(move));
		// Moved 10 to the right, points inside read from 9 to their left: 100 reads from 91 and
		// 120 from 111.
		assertArrayEquals(new int[] { 91, 100 }, controller.mapping(controls, 100, 100));
		assertArrayEquals(new int[] { 111, 100 }, controller.mapping(controls, 120, 100));
		// 180 lies 80 out and 140 lies exactly on the radius of 40, so the edge itself stays put.
		assertArrayEquals(new int[] { 180, 100 }, controller.mapping(controls, 180, 100));
		assertArrayEquals(new int[] { 100, 140 }, controller.mapping(controls, 100, 140));

		// each point inside reads from nearer the centre
		WarpControl scale = controller.createControl(100, 100, EWarpTypes.WARP_SCALE);
		controller.moveControl(scale, 20, 20);
		controls.set(0, scale);
		// Moved by (20, 20), (120, 100) reads from 3 nearer the centre and (100, 80) from 2
		// nearer, while (100, 150), 50 out, is untouched.
		assertArrayEquals(new int[] { 117, 100 }, controller.mapping(controls, 120, 100));
		assertArrayEquals(new int[] { 100, 82 }, controller.mapping(controls, 100, 80));
		assertArrayEquals(new int[] { 100, 150 }, controller.mapping(controls, 100, 150));
	}

	@Test
	public void rotateTurnsPointsAboutItsCentreAsInMappingf() {
		WarpController controller = new WarpController();
		WarpControl rotate = controller.createControl(100, 100, EWarpTypes.WARP_ROTATE);
		rotate.angle = 0.5;
		controller.moveControl(rotate, 0, 0);
		ArrayList<WarpControl> controls = new ArrayList<WarpControl>(Collections.singletonList(rotate));
		float[] exact = controller.mappingf(controls, 110, 100);
		// (110, 100) turns to about (109, 95), and truncating mappingf gives the same point that
		// mapping returns.
		assertArrayEquals(new int[] { 109, 95 }, new int[] { (int) exact[0], (int) exact[1] });
		assertArrayEquals(new int[] { 109, 95 }, controller.mapping(controls, 110, 100));
	}

	/** 100x100, each pixel's colour telling its place. */
	private static Bitmap gradient() {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Red holds x and green holds y, so any pixel read from elsewhere changes colour.
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				b.setPixel(x, y, 0xff000000 | x << 16 | y << 8);
		return b;
	}

	@Test
	public void cropControllerWarpsTheWholeCropBoxWhereverItLies() {
		Bitmap photo = gradient();
		// a belly box at (5, 5) in a crop box at (50, 50): its controls sit at (65, 55) and (65, 65)
		BitmapWarpCropController ctrl = new BitmapWarpCropController(new Rectangle(50, 50, 40, 40, 1f, 1f));
		ctrl.createControllers(new Rectangle(5, 5, 10, 10), EControlId.BELLY);
		Bitmap warped = ctrl.warp(photo, 9);
		// (65, 60) lies midway between the two controls.
		assertNotEquals(photo.getPixel(65, 60), warped.getPixel(65, 60));
		assertEquals(photo.getPixel(45, 60), warped.getPixel(45, 60)); // within reach, outside the box
	}

	@Test
	public void warpsWithOnlyTheBellyMarkerOn() {
		Bitmap photo = gradient();
		FastWarpController ctrl = new FastWarpController(new Rectangle(0, 0, 100, 100, 1f, 1f));
		ctrl.createControllers(new Rectangle(40, 40, 10, 10), EControlId.BELLY);
		Bitmap warped = ctrl.warp(photo, 9);
		// (50, 45) is on the belly box's right edge at mid-height, and with no chest marker the
		// belly alone must warp it.
		assertNotEquals(photo.getPixel(50, 45), warped.getPixel(50, 45));
	}

	@Test
	public void bellyGetsAnExtraDownwardPushAtStages3_6_9() {
		RenderscriptWarpController ctrl = new RenderscriptWarpController(Rectangle.createDefaultCropRectangle(),
				Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), RuntimeEnvironment.getApplication());
		int[] stages = { 3, 6, 9, 4 };
		// The expected downward push is 5, 10 and 20 at stages 3, 6 and 9, and none at stage 4.
		double[] push = { 5, 10, 20, 0 };
		for (int i = 0; i < stages.length; i++) {
			ctrl.stage = stages[i];
			// translate controls at angle 0 moved by nothing: only the push is left; ids 0 belly, 1 chest
			ScriptField_WarpControl.Item belly = ctrl.createControl(0, 0, 0);
			ScriptField_WarpControl.Item chest = ctrl.createControl(0, 0, 0);
			chest.id = 1;
			ctrl.moveControl(belly, 0);
			ctrl.moveControl(chest, 0);
			assertEquals("stage " + stages[i], push[i], belly.mou_dy, 1e-9);
			// The chest gets no push at any stage.
			assertEquals(0, chest.mou_dy, 0);
		}
	}
}
