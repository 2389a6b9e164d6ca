/*
 * Tests the static bitmap helpers in BitmapResizeUtils: cropping to the screen's ratio, fitting
 * and turning into DISPLAY_SIZE, and choosing a decode sample size. DISPLAY_SIZE is a shared
 * static, set before each test from the picture_max_size dimension.
 */
package com.zentarel.preggobooth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;

import com.zentarel.preggobooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapResizeUtilsTest {

	private int size;

	@Before
	public void setDisplaySize() {
		// as the splash screen sets it
		BitmapResizeUtils.DISPLAY_SIZE = RuntimeEnvironment.getApplication().getResources()
				.getDimension(R.dimen.picture_max_size);
		// Truncated to whole pixels for the size arithmetic in the tests.
		size = (int) BitmapResizeUtils.DISPLAY_SIZE;
	}

	@Test
	public void cropsToTheScreenRatioOnlyWhenTheBitmapIsNarrower() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The screen's height to width ratio, which is what a sideways photo's width to height is
		// compared against.
		double screen = (double) display.getHeight() / display.getWidth();

		Bitmap wide = Bitmap.createBitmap((int) (400 * screen * 2), 400, Bitmap.Config.ARGB_8888);
		// A bitmap twice as wide as that ratio asks for comes back as the same object.
		assertSame(wide, BitmapResizeUtils.cropBitmapIfNeeded(wide, activity));
		Bitmap photo = BitmapResizeUtils.cropBitmapIfNeeded(Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888), activity);
		// A 1280x960 bitmap is cut so that its width to height equals the screen's height to
		// width, within 0.01.
		assertEquals(screen, (double) photo.getWidth() / photo.getHeight(), 0.01);
	}

	@Test
	public void fitsToDisplaySize_rotateSwapsTheSides() {
		Bitmap large = BitmapResizeUtils.getResizedBitmap(Bitmap.createBitmap(size * 4, size * 3, Bitmap.Config.ARGB_8888), false);
		// A 4:3 bitmap four times DISPLAY_SIZE wide comes back upright, with its long side at
		// DISPLAY_SIZE and its short side three quarters of that.
		assertEquals(size * 3 / 4 + "x" + size, large.getWidth() + "x" + large.getHeight());
		Bitmap small = BitmapResizeUtils.getResizedBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), false);
		// A bitmap within DISPLAY_SIZE is not enlarged, only turned.
		assertEquals("50x100", small.getWidth() + "x" + small.getHeight());

		// a decoded (immutable) bitmap whose long side is DISPLAY_SIZE is turned as it is, not
		// scaled by 1 first (on Android that hands back the same bitmap, recycled before the turn)
		Bitmap exact = Bitmap.createBitmap(size, size * 3 / 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		Bitmap upright = BitmapResizeUtils.getResizedBitmap(exact, false);
		assertEquals(size * 3 / 4 + "x" + size, upright.getWidth() + "x" + upright.getHeight());
		// The upright bitmap is made straight from the immutable input.
		assertSame(exact, shadowOf(upright).getCreatedFromBitmap());

		Bitmap turned = BitmapResizeUtils.rotateBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), true, true);
		assertEquals("20x30", turned.getWidth() + "x" + turned.getHeight());
		Bitmap kept = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// With the first flag false the bitmap comes back as the same object, not turned.
		assertSame(kept, BitmapResizeUtils.rotateBitmap(kept, false, true));
	}

	private int sampleSize(int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.outWidth = width;
		opts.outHeight = height;
		BitmapResizeUtils.computeNewSize(opts);
		// computeNewSize must clear inJustDecodeBounds, so a later decode with these options loads
		// pixels.
		assertFalse(opts.inJustDecodeBounds);
		return opts.inSampleSize;
	}

	@Test
	public void computeNewSizeSampleSizes() {
		// A 6:2 panorama of DISPLAY_SIZE gives 6 from its width; 4:3 gives 3 from its height; a
		// bitmap just above DISPLAY_SIZE gives 1.
		assertEquals("panorama, by width", 6, sampleSize(size * 6, size * 2));
		assertEquals("large, by height", 3, sampleSize(size * 4, size * 3));
		assertEquals("small", 1, sampleSize(size + 50, size));
	}
}
