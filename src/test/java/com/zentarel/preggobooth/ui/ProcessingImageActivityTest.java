/*
 * Drives the warp pipeline from MarkerActivity's Go button through ProcessingImageActivity under
 * Robolectric. Each test first seeds the shared temp project in ProjectsController with a cropped
 * photo, then presses Go and starts the processing screen from the intent that Go produced. The
 * worker thread posts its end to the main looper, so the tests poll while idling that looper. The
 * saved stage images are then read back from the app's external files folder and compared with the
 * photo inside a circle around each marker. Each saved file is deleted once read, so one round
 * never sees another round's images.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.custom.SpinnerBackground;
import com.zentarel.preggobooth.custom.rotatingimage.RotatingImageView;
import com.zentarel.preggobooth.enums.EKey;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.zentarel.preggobooth.warp.RenderscriptWarpControllerTest.changed;
import static com.zentarel.preggobooth.warp.RenderscriptWarpControllerTest.photo;

/** From MarkerActivity's Go, the worker warps and saves the stages, then the final screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingImageActivityTest {

	/**
	 * File name suffixes of the saved stages, in order; index 0 is the unwarped original and
	 * indexes 1 to 3 are the warped stages.
	 */
	private static final String[] TAGS = { "original", "3months", "6months", "9months" };

	// RotatingImageView takes over the process's uncaught-exception handler: give it back after
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		// Also removes the collecting handler that
		// glViewAttachesAgainAndOtherThreadsErrorsGoToTheirHandler installs, so later tests see
		// the handler captured when this instance was built.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** As TakePicture and PreviewPictureFragment leave it: a 240x300 photo, cropped at (40, 60) 160x191, shown at scale 2. */
	private static Bitmap newPhotoProject() {
		Bitmap photo = photo(240, 300);
		Project project = ProjectsController.getInstance().createNewTempProject(RuntimeEnvironment.getApplication());
		project.setFullQualityImageAndCleanOldOne(photo);
		// The 160x191 region scaled by 2 gives 320x382, matching the 2f scale factors of the crop
		// rectangle below.
		project.setCroppedBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(photo, 40, 60, 160, 191), 320, 382, true));
		Rectangle crop = new Rectangle(40, 60, 160, 191, 2f, 2f);
		crop.setOrientedRight(true);
		project.setCropRectangle(crop);
		// Returns a separate copy of the pixels, so the later comparisons do not depend on what
		// the project does with its own bitmap.
		return photo.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Go on MarkerActivity, with one marker disabled if given; the intent it starts. */
	private static Intent go(EKey disabled) {
		Activity marker = Robolectric.buildActivity(MarkerActivity.class).setup().get();
		// The markers are the SmartImageView children of this container.
		ViewGroup container = (ViewGroup) marker.findViewById(R.id.lay_container);
		// the markers take their places on their first draw, as on a screen
		container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < container.getChildCount(); i++) {
			// Only the marker whose key equals disabled is toggled off; any other marker stays as
			// MarkerActivity set it up.
			if (container.getChildAt(i) instanceof SmartImageView && ((SmartImageView) container.getChildAt(i)).getKey() == disabled) {
				((SmartImageView) container.getChildAt(i)).toogle();
			}
		}
		marker.findViewById(R.id.btn_go).performClick();
		// Reading the started activity removes it from the shadow's queue, so later checks on this
		// activity see nothing left.
		Intent intent = shadowOf(marker).getNextStartedActivity();
		assertEquals(ProcessingImageActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** {x, y, r}: a circle in photo pixels round the marker's box that holds its controls' reach. */
	private static int[] reach(Intent intent, String box) {
		Rectangle b = (Rectangle) intent.getSerializableExtra(box);
		// Works on a fresh Rectangle built from the box's position and size, so the extra held by
		// the intent stays unchanged.
		Rectangle r = new Rectangle(b.getLeft(), b.getTop(), b.getWidth(), b.getHeight());
		// Maps the box from crop-view coordinates into photo pixels through the crop box.
		r.computeRealCoordinates((Rectangle) intent.getSerializableExtra(MarkerActivity.CROP_BOX));
		// For example, a mapped box at left 10, top 20, 20 wide and 10 high gives the centre (20,
		// 25) and a radius of 4*20+10 = 90.
		return new int[] { r.getLeft() + r.getWidth() / 2, r.getTop() + r.getHeight() / 2, 4 * r.getWidth() + r.getHeight() };
	}

	/** Runs the main looper, where the worker posts its end, until done holds. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Gives up after 60 seconds even if done never holds; the caller's next assertion then
		// fails instead of the test hanging.
		for (long end = System.currentTimeMillis() + 60000; !done.call() && System.currentTimeMillis() < end; ) {
			// The sleep gives the worker thread time to run; idle then runs whatever it has posted
			// to the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The saved image tagged tag in dir (orig or thumb), which is then deleted. */
	private static Bitmap takeSaved(String dir, String tag) {
		for (File f : new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir).listFiles()) {
			// The first file whose name ends in "_" + tag plus the image extension is taken.
			if (f.getName().endsWith("_" + tag + Project.IMAGE_EXTENSION)) {
				Bitmap image = BitmapFactory.decodeFile(f.getPath());
				// Deleting it means the test's second round finds only the images from its own
				// run.
				f.delete();
				return image;
			}
		}
		return null;
	}

	@Test
	public void warpsAndSavesTheStagesThenOpensTheFinalScreen() throws Exception {
		// The butt circle is taken only in the first round; the second round, with butt disabled,
		// reuses it to check that the area is left as it was.
		int[] butt = null;
		// First round with every marker on, second round with the butt marker off.
		for (EKey disabled : new EKey[] { null, EKey.butt }) {
			Bitmap photo = newPhotoProject();
			Intent intent = go(disabled);
			int[][] markers = { reach(intent, "belly_shape"), reach(intent, "chest_shape") };
			if (disabled == null) {
				butt = reach(intent, "butt_shape");
				markers = new int[][] { markers[0], markers[1], butt };
			}

			final Activity processing = Robolectric.buildActivity(ProcessingImageActivity.class, intent).setup().get();
			// no GLES 2.0 here: the activity's fallback spinner shows while the worker runs
			assertTrue(((ViewGroup) processing.findViewById(R.id.lay_root)).getChildAt(0) instanceof SpinnerBackground);
			await(() -> shadowOf(processing).peekNextStartedActivity() != null);
			assertEquals(FinalScreenActivity.class.getName(), shadowOf(processing).getNextStartedActivity().getComponent().getClassName());

			Bitmap[] images = new Bitmap[4];
			for (int i = 0; i < 4; i++) {
				images[i] = takeSaved(Project.IMAGE_DIR_ORIG, TAGS[i]);
				// Each stage must also have a thumbnail, which is deleted as well.
				assertNotNull(TAGS[i], takeSaved(Project.IMAGE_DIR_THUMB, TAGS[i]));
			}
			assertEquals(0, changed(photo, images[0], 0, 0, 0, false)); // the original is the photo
			for (int[] m : markers) {
				for (int i = 1; i < 4; i++) {
					assertTrue(changed(photo, images[i], m[0], m[1], m[2], true) > 0);
					// i % 3 + 1 pairs stage 1 with 2, 2 with 3 and 3 with 1, so within each
					// enabled marker's circle every warped stage differs from the next one.
					assertTrue(changed(images[i], images[i % 3 + 1], m[0], m[1], m[2], true) > 0);
				}
			}
			// a disabled marker leaves its part of the photo as it was
			assertEquals(disabled == null, changed(photo, images[3], butt[0], butt[1], butt[2], true) > 0);
		}
	}

	@Test
	public void spinnerStopsWhenTheScreenGoes() throws Exception {
		newPhotoProject();
		ActivityController<ProcessingImageActivity> controller = Robolectric.buildActivity(ProcessingImageActivity.class, go(null)).setup();
		View spinner = ((ViewGroup) controller.get().findViewById(R.id.lay_root)).getChildAt(0);
		// Going back ends the work; joining the worker thread, read by reflection, means it can
		// post nothing after this point.
		controller.get().onBackPressed();
		((Thread) ReflectionHelpers.getField(controller.get(), "workerThread")).join();
		controller.pause().stop().destroy();
		// Invalidations from earlier frames are cleared, so only redraws during the next simulated
		// second count.
		shadowOf(spinner).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the screen is destroyed the spinner must not request any more redraws.
		assertFalse(shadowOf(spinner).wasInvalidated());
	}

	@Test
	public void glViewAttachesAgainAndOtherThreadsErrorsGoToTheirHandler() throws Exception {
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// Collects every uncaught error passed on to the default handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		newPhotoProject();
		// Only create runs here, so the GLES 2.0 configuration is in place before start and the
		// later lifecycle steps run.
		ActivityController<ProcessingImageActivity> controller = Robolectric.buildActivity(ProcessingImageActivity.class, go(null)).create();
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// 0x20000 is GLES version 2.0 in the major-high, minor-low layout of reqGlEsVersion.
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		final Activity processing = controller.start().postCreate(null).resume().visible().get();
		ViewGroup root = (ViewGroup) processing.findViewById(R.id.lay_root);
		View gl = root.getChildAt(0);
		assertTrue(gl instanceof RotatingImageView);
		// Detaching and attaching the GL view again must not break the run that follows.
		root.removeView(gl);
		root.addView(gl);

		Thread failing = new Thread(() -> {
			// An error on a thread other than the GL one must reach the handler installed above.
			throw new IllegalStateException("not the GL thread");
		});
		failing.start();
		failing.join();
		// Exactly one error arrived, the one from the failing thread.
		assertEquals(1, passedOn.size());
		await(() -> shadowOf(processing).peekNextStartedActivity() != null);
		// Detaches the GL view before the test ends.
		root.removeView(gl);
	}

	@Test
	public void unwritableStorageShowsTheErrorAndCloses() throws Exception {
		newPhotoProject();
		Intent intent = go(null);
		// a file where the images' folder goes: nothing can be written there
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Project.IMAGE_DIR_ORIG).createNewFile());

		Activity processing = Robolectric.buildActivity(ProcessingImageActivity.class, intent).setup().get();
		// The worker reports the write failure on the main looper, so the test polls there for the
		// dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The sd card is read only!", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(processing.isFinishing());
		// After the error nothing further is opened; the screen only closes.
		assertNull(shadowOf(processing).getNextStartedActivity());
	}

}
