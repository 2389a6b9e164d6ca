/*
 * Robolectric tests of CameraPreview against a shadow camera that takes its picture from the file
 * named in a system property. The open helper builds a preview for one camera state, counts open
 * errors, keeps the last picture and flip flag in fields, and idles the main looper so queued work
 * runs. One test checks the delivered JPEG and that only the front camera asks for a flip. The
 * other checks that opening a camera already in use reports a single error and delivers no picture
 * until the first camera is closed.
 */
package com.zentarel.preggobooth.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.zentarel.preggobooth.custom.CameraPreview.ECameraState;
import com.zentarel.preggobooth.shadows.ShadowCameraDevice;
import com.zentarel.preggobooth.ui.TakePictureTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] picture;
	private Boolean flip;
	private int errors;

	@After
	public void clearSetting() {
		// The shadow camera reads this property; clearing it keeps later tests from getting this
		// picture.
		System.clearProperty(ShadowCameraDevice.PICTURE_PROPERTY);
	}

	@Test
	public void pictureIsTheSensorsJpegFlippedForTheFrontCamera() throws Exception {
		// The picture file is made fresh in a temporary folder for each test and handed to the
		// shadow camera through the property.
		File jpeg = TakePictureTest.halves(tmp.newFile("sensor.jpg"), 200, 120);
		System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, jpeg.getPath());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		for (ECameraState state : ECameraState.values()) {
			CameraPreview preview = open(activity, state);
			preview.takePicture();
			shadowOf(Looper.getMainLooper()).idle();
			// The pictures are compared as decoded pixels, not as raw bytes.
			assertTrue(BitmapFactory.decodeByteArray(picture, 0, picture.length)
					.sameAs(BitmapFactory.decodeFile(jpeg.getPath())));
			assertEquals(state == ECameraState.FRONT, flip);
			preview.closeCamera();
		}
	}

	@Test
	public void cameraInUseCallsTheOpenErrorListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraPreview first = open(activity, ECameraState.BACK);
		open(activity, ECameraState.FRONT);
		assertEquals(0, errors);

		// Opening the back camera a second time while the first preview still holds it raises the
		// error exactly once.
		CameraPreview busy = open(activity, ECameraState.BACK);
		assertEquals(1, errors);
		busy.takePicture();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(picture);

		first.closeCamera();
		// Once the first preview is closed, the back camera opens again without a new error.
		open(activity, ECameraState.BACK);
		assertEquals(1, errors);
	}

	private CameraPreview open(Activity activity, ECameraState state) {
		CameraPreview preview = new CameraPreview(activity, state, new DrawingView(activity));
		preview.setOnCameraOpenErrorListener(new CameraPreview.IOnCameraOpenError() {
			@Override
			public void onError() {
				errors++;
			}
		});
		preview.setOnPictureTakenListener(new CameraPreview.IOnPictureTaken() {
			@Override
			public void onPicture(byte[] data, boolean setFlip) {
				picture = data;
				flip = setFlip;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return preview;
	}
}
