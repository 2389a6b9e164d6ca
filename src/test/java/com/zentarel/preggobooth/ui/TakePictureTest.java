/*
 * Exercises the camera screen through ShadowCameraDevice, which hands back the JPEG named by a
 * system property that each test sets and clearSetting removes. halves writes a JPEG split into a
 * red half and a blue half, so a turn or a flip of the photo stays visible. takePicture presses
 * the shutter and runs the main looper, and use draws the screen and presses "use", then waits for
 * the screen to finish. The photo, the cropped bitmap and the crop rectangle are all read back
 * through the shared temp project in ProjectsController.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.CameraPreview;
import com.zentarel.preggobooth.custom.CameraPreview.ECameraState;
import com.zentarel.preggobooth.enums.EBodyState;
import com.zentarel.preggobooth.fragments.PreviewPictureFragment;
import com.zentarel.preggobooth.shadows.ShadowCameraDevice;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TakePictureTest {

	/**
	 * Each test's JPEG goes into a folder that is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearSetting() {
		System.clearProperty(ShadowCameraDevice.PICTURE_PROPERTY);
	}

	@Test
	public void takeWithBothCamerasThenUse() throws Exception {
		// A sideways (landscape) sensor frame becomes an upright photo cut to the screen's shape.
		System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, halves(tmp.newFile("s.jpg"), 400, 300).getPath());
		Activity decision = Robolectric.buildActivity(PictureDecisionActivity.class).setup().get();
		decision.findViewById(R.id.btn_take).performClick();
		Intent take = shadowOf(decision).getNextStartedActivity();
		assertEquals(TakePictureActivity.class.getName(), take.getComponent().getClassName());
		TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class, take).setup().get();

		CameraPreview preview = preview(activity);
		// The preview's camera is a private field, read by reflection.
		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_switch_camera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_flash).getVisibility());
		// Pressing the flash button opens the choice; picking "on" closes it and sets the camera's
		// flash mode.
		activity.findViewById(R.id.btn_flash).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flash_off).getVisibility());
		activity.findViewById(R.id.btn_flash_on).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_flash_off).getVisibility());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		// A touch in the upper middle of the upright preview focuses on the sensor's left part,
		// outlined on the DrawingView.
		int[] at = new int[2];
		preview.getLocationInWindow(at);
		// The touch is at the middle of the preview across and a quarter of the way down.
		int x = at[0] + preview.getWidth() / 2, y = at[1] + preview.getHeight() / 4;
		activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		Rect area = camera.getParameters().getFocusAreas().get(0).rect;
		// Focus areas span -1000 to 1000 on the sideways sensor: a quarter of the way down maps to
		// -1000 + 2000 * 0.25 = -500 along the sensor's x, and the middle across maps to 0 along
		// its y, each within 5.
		assertEquals(-500, area.centerX(), 5);
		assertEquals(0, area.centerY(), 5);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		Bitmap shown = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		// The DrawingView is content's last child and is drawn alone into the bitmap.
		content.getChildAt(content.getChildCount() - 1).draw(new Canvas(shown));
		// The outline is green at a tenth of the preview's width above the touch and transparent
		// at the touch point itself.
		assertEquals(Color.GREEN, shown.getPixel(x, y - (int) (preview.getWidth() * 0.1f)));
		assertEquals(Color.TRANSPARENT, shown.getPixel(x, y));

		// the front camera has no flash; its photo shows with the outline switched
		activity.findViewById(R.id.btn_switch_camera).performClick();
		// Switching releases the back camera's object; the front one is read again below.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(ECameraState.FRONT, preview(activity).getCameraState());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_flash).getVisibility());
		activity.findViewById(R.id.btn_switch_body).performClick();
		camera = ReflectionHelpers.getField(preview(activity), "mCamera");
		Bitmap photo = takePicture(activity);
		assertTrue(shadowOf(camera).isReleased()); // freed as the camera screen goes
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The 400-pixel long side of the 400x300 sensor frame becomes the height; the width
		// follows the screen's ratio, for example 400 * 480 / 800 = 240 on a 480x800 display,
		// using integer division.
		assertEquals(400 * display.getWidth() / display.getHeight(), photo.getWidth());
		assertEquals(400, photo.getHeight());
		assertEquals(EBodyState.FLIPED, ((PreviewPictureFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("preview")).getBodyState());

		// retake: the camera comes back (the back one, as the screen starts)
		activity.findViewById(R.id.btn_retake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ECameraState.BACK, preview(activity).getCameraState());
		assertNotNull(ReflectionHelpers.getField(preview(activity), "mCamera"));
		photo = takePicture(activity);
		assertEquals(400, photo.getHeight());

		// use: MarkerActivity gets the part under the crop frame
		Intent marker = use(activity);
		assertEquals(MarkerActivity.class.getName(), marker.getComponent().getClassName());
		Project project = ProjectsController.getInstance().getTemp();
		Bitmap cropped = project.getCroppedBitmap();
		View frame = activity.findViewById(R.id.lay_crop_frame);
		// The cropped bitmap has the crop frame view's size in screen pixels.
		assertEquals(frame.getWidth(), cropped.getWidth());
		assertEquals(frame.getHeight(), cropped.getHeight());
		Rectangle box = project.getCropRectangle();
		// The rectangle's height in photo pixels times scaleY comes back to the frame's height,
		// within 2 pixels.
		assertEquals(frame.getHeight() / box.getScaleY(), box.getHeight(), 2);
		// The crop stays inside the photo's width.
		assertTrue(box.getLeft() + box.getWidth() <= photo.getWidth());
		assertFalse(box.isOrientedRight()); // the flipped outline, kept through the retake

		MarkerActivity markers = Robolectric.buildActivity(MarkerActivity.class, marker).setup().get();
		ImageView img = (ImageView) markers.findViewById(R.id.img_picture);
		// MarkerActivity shows the very bitmap object kept on the project.
		assertSame(cropped, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void outlineSwitchedOnThePreviewStaysAfterRetake() throws Exception {
		System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, halves(tmp.newFile("s.jpg"), 400, 300).getPath());
		TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
		takePicture(activity);
		activity.findViewById(R.id.btn_switch_body).performClick();
		activity.findViewById(R.id.btn_retake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View outline = activity.findViewById(R.id.lay_body);
		// After the retake the outline still uses the flipped drawable.
		assertEquals(R.drawable.body_contour_flip, shadowOf(outline.getBackground()).getCreatedFromResId());
		takePicture(activity);
		assertEquals(EBodyState.FLIPED, ((PreviewPictureFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("preview")).getBodyState());
	}

	/**
	 * Back on the camera shown again by a retake must close the screen.
	 */
	@Test
	public void backAfterRetakeLeavesTheCamera() throws Exception {
		System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, halves(tmp.newFile("s.jpg"), 400, 300).getPath());
		TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
		takePicture(activity);
		activity.findViewById(R.id.btn_retake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingThePreviewWhileTheCropRunsOpensNothing() throws Exception {
		System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, halves(tmp.newFile("s.jpg"), 400, 300).getPath());
		TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
		takePicture(activity);
		View screen = activity.getWindow().getDecorView();
		// The screen is drawn once, as in use, so the photo has its place before "use" is pressed.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		activity.findViewById(R.id.btn_use).performClick();
		// the crop is done and its end posted; the user goes back before it runs
		for (int i = 0; i < 200 && ProjectsController.getInstance().getTemp().getCropRectangle() == null; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		// Back is pressed before the queued end runs; idling then runs it, and it must neither
		// open a screen nor close this one.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	private static CameraPreview preview(Activity activity) {
		return (CameraPreview) ((ViewGroup) activity.findViewById(R.id.camera_container)).getChildAt(0);
	}

	private static Bitmap takePicture(Activity activity) {
		activity.findViewById(R.id.btn_take_picture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The preview fragment's picture view exists once the shot has been handled.
		assertNotNull(activity.findViewById(R.id.img_picture));
		return ProjectsController.getInstance().getTemp().getFullQualityBitmap();
	}

	/**
	 * Draws the screen once, as the display would (which places the photo), then taps "use" and
	 * waits for the worker thread to hand over and close the screen; the screen it opened.
	 */
	static Intent use(Activity activity) throws InterruptedException {
		View screen = activity.getWindow().getDecorView();
		// Drawing the decor view once places the photo, as a real display would.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		activity.findViewById(R.id.btn_use).performClick();
		// Waits up to 200 times 20 ms for the worker thread to hand over and close the screen.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A JPEG whose first half (the left one when wide, else the top one) is red, the rest blue. */
	public static File halves(File file, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, (width > height ? x < width / 2 : y < height / 2) ? 0xff0000 : 0x0000ff);
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
