/*
 * Robolectric tests that drive ChoosePictureActivity from the picture decision screen and answer
 * its gallery requests with generated files. The first test picks a portrait, a landscape and a
 * sideways photo carrying an EXIF turn, and checks each one through the temp project's
 * full-quality bitmap. It then uses the last photo and checks that the markers screen gets the
 * cropped bitmap at the crop frame's height. The second test checks that cancelling the pick
 * closes only the choose screen. open and reply hold the shared steps and their checks.
 */
package com.zentarel.preggobooth.ui;

import static com.zentarel.preggobooth.ui.TakePictureTest.halves;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.PhotoImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChoosePictureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pickedPhotosShowUprightAndUseOpensMarkers() throws Exception {
		// The choose screen asks the gallery from its own onCreate, so a pick request is already
		// waiting when reply is called.
		ChoosePictureActivity activity = open(Robolectric.buildActivity(PictureDecisionActivity.class).setup().get());
		Project project = ProjectsController.getInstance().getTemp();

		// portrait: red top half
		reply(activity, halves(tmp.newFile("portrait.jpg"), 300, 500));
		Bitmap shown = project.getFullQualityBitmap();
		assertTrue(shown.getHeight() > shown.getWidth());
		// The quarter and three-quarter heights lie well inside the red top half and blue bottom
		// half, away from the seam that JPEG may blur.
		assertTrue(isRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4)));
		assertTrue(isBlue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4)));
		assertNotNull(activity.findViewById(R.id.img_picture));

		// cancel asks the gallery again; landscape: cut to the screen's shape, red left half
		activity.findViewById(R.id.btn_retake).performClick();
		reply(activity, halves(tmp.newFile("landscape.jpg"), 500, 300));
		shown = project.getFullQualityBitmap();
		// The 500 by 300 landscape still comes out taller than wide because it is cropped to the
		// screen's proportions; pixels 5 px from each edge show the left stayed red and the right
		// blue, so it was not turned.
		assertTrue(shown.getHeight() > shown.getWidth());
		assertTrue(isRed(shown.getPixel(5, shown.getHeight() / 2)));
		assertTrue(isBlue(shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2)));

		// a phone's portrait photo: stored sideways, its EXIF tag says to turn it a quarter clockwise
		activity.findViewById(R.id.btn_retake).performClick();
		File sideways = halves(tmp.newFile("sideways.jpg"), 500, 300);
		ExifInterface exif = new ExifInterface(sideways.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		reply(activity, sideways);
		shown = project.getFullQualityBitmap();
		// 300/500 = 0.6 width over height, within 0.01, means the 500 by 300 file was swapped to
		// 300 by 500.
		assertEquals(300f / 500, (float) shown.getWidth() / shown.getHeight(), 0.01f); // turned, not cut
		// narrower than the screen: it stays where it is from one frame to the next
		PhotoImageView picture = (PhotoImageView) activity.findViewById(R.id.img_picture);
		Canvas frame = new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888));
		picture.draw(frame);
		// The translation is read between two draws, so any drift between frames would show up as
		// a changed x.
		float left = picture.getTranslate().x;
		picture.draw(frame);
		assertEquals(left, picture.getTranslate().x, 0.01f);

		Intent marker = TakePictureTest.use(activity);
		assertEquals(MarkerActivity.class.getName(), marker.getComponent().getClassName());
		// Using the picture stores the crop box on the project before the markers screen opens.
		assertNotNull(project.getCropRectangle());
		MarkerActivity markers = Robolectric.buildActivity(MarkerActivity.class, marker).setup().get();
		ImageView img = (ImageView) markers.findViewById(R.id.img_picture);
		Bitmap cropped = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The markers screen shows the very bitmap the project holds, not a copy.
		assertSame(project.getCroppedBitmap(), cropped);
		// The cropped bitmap's height must equal the on-screen height of the choose screen's crop
		// frame.
		assertEquals(activity.findViewById(R.id.lay_crop_frame).getHeight(), cropped.getHeight());
	}

	@Test
	public void cancelledPickReturnsToPictureDecision() {
		Activity decision = Robolectric.buildActivity(PictureDecisionActivity.class).setup().get();
		ChoosePictureActivity activity = open(decision);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		// The decision screen stays open, so cancelling lands back on it.
		assertFalse(decision.isFinishing());
	}

	private static boolean isRed(int color) {
		// The thresholds of 200 and 60 leave room for JPEG color error.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	private static boolean isBlue(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	/** From the picture decision screen's choose button; the gallery is asked at once. */
	private static ChoosePictureActivity open(Activity decision) {
		// Pressing the real choose button means the intent under test is the one the decision
		// screen builds.
		decision.findViewById(R.id.btn_choose).performClick();
		Intent choose = shadowOf(decision).getNextStartedActivity();
		assertEquals(ChoosePictureActivity.class.getName(), choose.getComponent().getClassName());
		return Robolectric.buildActivity(ChoosePictureActivity.class, choose).setup().get();
	}

	/** The gallery's answer to the latest pick request: the given file. */
	private static void reply(Activity activity, File photo) {
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// A file Uri, so the activity reads the orientation from the EXIF tag rather than the
		// gallery's column.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Idling runs the committed fragment transaction, so the preview's views can be found
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
