// A stand-in for a phone's camera hardware (Robolectric shadow): a back camera with flash and a front camera without; takePicture delivers the bytes of a JPEG file (system property camera.jpeg, else stubs/camera.jpg) as the sensor's picture.
package com.zentarel.preggobooth.shadows;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

	/** System property naming the JPEG file that the sensor "sees". */
	public static final String PICTURE_PROPERTY = "camera.jpeg";
	private static final String DEFAULT_PICTURE = "stubs/camera.jpg";

	/** Parameters each camera's driver reports when it is opened (camera 0 faces back, 1 front). */
	private static final String FRONT_PARAMETERS = "picture-size=1280x960;picture-size-values=1280x960,640x480;"
			+ "preview-size=640x480;preview-size-values=640x480;picture-format=jpeg;preview-format=yuv420sp;"
			+ "focus-mode=auto;focus-mode-values=auto;max-num-focus-areas=1";
	private static final String BACK_PARAMETERS = FRONT_PARAMETERS + ";flash-mode=auto;flash-mode-values=auto,on,off";

	/**
	 * The ids of the cameras held until released, a camera being held by one user at a time. Each
	 * test's application is a new device.
	 */
	private static final Map<Application, Set<Integer>> openIds = new WeakHashMap<Application, Set<Integer>>();

	@RealObject
	private Camera camera;
	private int cameraId;
	private Set<Integer> held;

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		checkId(cameraId);
		info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = cameraId == 0 ? 90 : 270;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		checkId(cameraId);
		Set<Integer> held = openIds.get(RuntimeEnvironment.getApplication());
		if (held == null)
			openIds.put(RuntimeEnvironment.getApplication(), held = new HashSet<Integer>());
		if (!held.add(cameraId))
			throw new RuntimeException("Fail to connect to camera service");
		Camera camera = ShadowCamera.open(cameraId);
		ShadowCameraDevice shadow = Shadow.extract(camera);
		shadow.cameraId = cameraId;
		shadow.held = held;
		camera.getParameters().unflatten(cameraId == 0 ? BACK_PARAMETERS : FRONT_PARAMETERS);
		return camera;
	}

	@Implementation
	protected void release() {
		if (!isReleased())
			held.remove(cameraId);
		super.release();
	}

	/** The callbacks come later on the main looper, as from the camera's event thread. */
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		if (isReleased())
			throw new RuntimeException("Method called after release()");
		final byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(System.getProperty(PICTURE_PROPERTY, DEFAULT_PICTURE)));
		} catch (IOException e) {
			throw new RuntimeException("takePicture failed", e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, camera);
				if (jpeg != null)
					jpeg.onPictureTaken(data, camera);
			}
		});
	}

	private static void checkId(int cameraId) {
		if (cameraId < 0 || cameraId >= 2)
			throw new RuntimeException("Unknown camera ID " + cameraId);
	}
}
