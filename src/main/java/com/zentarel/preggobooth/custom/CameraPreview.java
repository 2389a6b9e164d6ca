package com.zentarel.preggobooth.custom;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Live preview of the back or front camera. The camera opens in the constructor and is released by
 * closeCamera, when the surface is destroyed or when the view leaves its window. The JPEG of
 * takePicture goes to IOnPictureTaken; setFlip is true for the front camera, whose preview is a
 * mirror image.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public enum ECameraState {
		BACK, FRONT
	}

	public interface IOnPictureTaken {
		public void onPicture(byte[] data, boolean setFlip);
	}

	public interface IOnCameraOpenError {
		public void onError();
	}

	/**
	 * Half the side of the focus square, as a part of the preview's width.
	 */
	private static final float FOCUS_AREA_SIZE = 0.1f;

	private Activity mActivity;
	private ECameraState mCameraState;
	private DrawingView mDrawingView;
	private Camera mCamera;
	private int mBackCameraId = -1;
	private int mFrontCameraId = -1;
	private int mDisplayOrientation;
	private boolean mTakingPicture;

	private IOnPictureTaken mOnPictureTaken;
	private IOnCameraOpenError mOnCameraOpenError;

	public CameraPreview(Activity activity, ECameraState state, DrawingView drawingView) {
		super(activity);
		mActivity = activity;
		mCameraState = state;
		mDrawingView = drawingView;
		getHolder().addCallback(this);
		// needed for the camera preview before Android 3.0
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK && mBackCameraId == -1)
				mBackCameraId = i;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT && mFrontCameraId == -1)
				mFrontCameraId = i;
		}
		openCamera();
	}

	/**
	 * On failure the error listener is told from the main looper, since the caller sets it only
	 * after the constructor.
	 */
	private void openCamera() {
		int id = mCameraState == ECameraState.FRONT ? mFrontCameraId : mBackCameraId;
		try {
			if (id != -1)
				mCamera = Camera.open(id);
		} catch (RuntimeException e) {
			Log.e("CameraPreview", "camera " + id + " can't be opened", e);
			mCamera = null;
		}
		if (mCamera == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mOnCameraOpenError != null)
						mOnCameraOpenError.onError();
				}
			});
			return;
		}

		// Turns the preview upright for the screen's rotation; the front camera's is mirrored.
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(id, info);
		int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
			mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		else
			mDisplayOrientation = (info.orientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(mDisplayOrientation);
	}

	public ECameraState getCameraState() {
		return mCameraState;
	}

	public boolean hasBackCamera() {
		return mBackCameraId != -1;
	}

	public boolean hasFrontCamera() {
		return mFrontCameraId != -1;
	}

	public void setOnPictureTakenListener(IOnPictureTaken listener) {
		mOnPictureTaken = listener;
	}

	public void setOnCameraOpenErrorListener(IOnCameraOpenError listener) {
		mOnCameraOpenError = listener;
	}

	/**
	 * Does nothing without a camera or while a picture is on its way.
	 */
	public void takePicture() {
		if (mCamera == null || mTakingPicture)
			return;
		mTakingPicture = true;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				mTakingPicture = false;
				if (mOnPictureTaken != null)
					mOnPictureTaken.onPicture(data, mCameraState == ECameraState.FRONT);
			}
		});
	}

	public void enableFlash() {
		setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	}

	public void disableFlash() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	/**
	 * The flash controls show only for a camera that has a flash.
	 */
	public void setFlashLayout(ViewGroup flashLayout) {
		flashLayout.setVisibility(hasFlash() ? View.VISIBLE : View.GONE);
	}

	private boolean hasFlash() {
		if (mCamera == null)
			return false;
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	private void setFlashMode(String mode) {
		if (!hasFlash())
			return;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(mode);
		mCamera.setParameters(params);
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mDrawingView.setFocusArea(null);
	}

	/**
	 * Focuses on the touched spot. Events come from this view or, forwarded by the activity, in
	 * window coordinates, so the spot is found from the screen position.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			focus(event.getRawX() - location[0], event.getRawY() - location[1]);
		}
		return true;
	}

	private void focus(float x, float y) {
		float half = getWidth() * FOCUS_AREA_SIZE;
		RectF touchArea = new RectF(x - half, y - half, x + half, y + half);

		// Camera areas run from -1000 to 1000 over the sensor. This matrix takes them to the view
		// (as Camera.Area describes); its inverse brings the touched square back.
		Matrix matrix = new Matrix();
		matrix.setScale(mCameraState == ECameraState.FRONT ? -1 : 1, 1);
		matrix.postRotate(mDisplayOrientation);
		matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF sensorArea = new RectF();
		inverse.mapRect(sensorArea, touchArea);

		Camera.Parameters params = mCamera.getParameters();
		if (params.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> areas = new ArrayList<Camera.Area>();
			areas.add(new Camera.Area(new Rect(clamp(sensorArea.left), clamp(sensorArea.top),
					clamp(sensorArea.right), clamp(sensorArea.bottom)), 1000));
			params.setFocusAreas(areas);
			mCamera.setParameters(params);
		}

		int[] location = new int[2];
		int[] drawingLocation = new int[2];
		getLocationOnScreen(location);
		mDrawingView.getLocationOnScreen(drawingLocation);
		Rect shown = new Rect();
		touchArea.round(shown);
		shown.offset(location[0] - drawingLocation[0], location[1] - drawingLocation[1]);
		mDrawingView.setFocusArea(shown);

		mCamera.cancelAutoFocus();
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				mDrawingView.setFocusArea(null);
			}
		});
	}

	private static int clamp(float value) {
		return Math.max(-1000, Math.min(1000, Math.round(value)));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// After a pause the surface comes back without the camera.
		if (mCamera == null)
			openCamera();
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraPreview", "preview failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview keeps running; its orientation was set when the camera opened.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Frees the camera for the next preview, also where no surface was ever made.
		closeCamera();
		super.onDetachedFromWindow();
	}
}
