package com.zentarel.preggobooth.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RenderScript warp runs under Robolectric through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RenderscriptWarpControllerTest {

	/** A patterned photo, so that moved pixels show. */
	public static Bitmap photo(int width, int height) {
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++)
			argb[i] = Color.rgb(i % width * 7 % 256, i / width * 5 % 256, (i % width) * (i / width) % 256);
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Pixels that differ from the photo, counted in or out of the circle of radius r round (cx, cy). */
	public static int changed(Bitmap photo, Bitmap image, int cx, int cy, int r, boolean inside) {
		int w = photo.getWidth(), h = photo.getHeight(), n = 0;
		int[] a = new int[w * h], b = new int[w * h];
		photo.getPixels(a, 0, w, 0, 0, w, h);
		image.getPixels(b, 0, w, 0, 0, w, h);
		for (int i = 0; i < a.length; i++)
			if ((Math.hypot(i % w - cx, i / w - cy) < r) == inside && a[i] != b[i])
				n++;
		return n;
	}

	@Test
	public void warpsTheBellyAtEachStage() {
		Bitmap photo = photo(300, 300);
		RenderscriptWarpController ctrl = new RenderscriptWarpController(
				new Rectangle(0, 0, 300, 300, 1f, 1f), photo, RuntimeEnvironment.getApplication());
		// box 20 wide: controls at (120, 130) and (120, 170), reaching 3.5 x 20 = 70
		ctrl.createControllers(new Rectangle(100, 130, 20, 40), EControlId.BELLY);

		Bitmap[] stages = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			stages[i] = ctrl.warp(photo, 3 * (i + 1)).copy(Bitmap.Config.ARGB_8888, false);
			assertNotEquals(0, changed(photo, stages[i], 120, 150, 40, true));
			// nothing moves beyond the controls' reach
			assertEquals(0, changed(photo, stages[i], 120, 150, 20 + 70, false));
		}
		assertNotEquals(0, changed(stages[0], stages[1], 120, 150, 40, true));
		assertNotEquals(0, changed(stages[1], stages[2], 120, 150, 40, true));
		assertNotEquals(0, changed(stages[0], stages[2], 120, 150, 40, true));
	}

}
