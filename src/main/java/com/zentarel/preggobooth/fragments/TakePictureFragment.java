/*
 * Shows a live camera preview behind a swappable body-outline background, with controls to switch
 * camera, toggle flash, take a picture or leave. onCreateView looks up the views, wires the click
 * handlers, then opens the back camera. openCamera puts a DrawingView over the activity content
 * and a new CameraPreview into camera_container, handing the preview the stored picture-taken and
 * open-error listeners. closeCamera removes both again, so switching cameras is always a close
 * followed by an open. The body state can be set before or after the view exists, and touch events
 * reach the preview only while the view is alive and a preview is open.
 */
package com.zentarel.preggobooth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.custom.CameraPreview;
import com.zentarel.preggobooth.custom.CameraPreview.ECameraState;
import com.zentarel.preggobooth.custom.CameraPreview.IOnCameraOpenError;
import com.zentarel.preggobooth.custom.CameraPreview.IOnPictureTaken;
import com.zentarel.preggobooth.custom.DrawingView;
import com.zentarel.preggobooth.enums.EBodyState;

public class TakePictureFragment extends Fragment {

	private View rootView;
	private View lay_body;
	private ViewGroup lay_flash;
	private Button btn_switch_camera;
	private Button btn_switch_body;
	private Button btn_take_picture;
	private Button btn_cancel;
	private LinearLayout camera_container;
	private Button btn_flash;
	private Button btn_flash_on;
	private Button btn_flash_off;

	private EBodyState mBodyState = EBodyState.NORMAL;
	private CameraPreview camera_preview;
	private DrawingView drawingView;
	private boolean viewCreated;
	
	private CameraPreview.IOnPictureTaken mOnPictureTaken;
	private IOnCameraOpenError mOnCameraOpenError;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here and cleared in onDestroyView so that onTouch forwards events only while this
		// fragment's views exist.
		viewCreated = true;
		// Inflated with no parent; the fragment manager attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.take_picture_fragment, null);
		linkUI();
		setAction();
		// Must run after setAction, because openCamera passes on mOnCameraOpenError, which is
		// assigned there; reversing the order would give the first preview a null listener.
		setData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}

	private void linkUI() {
		lay_body = rootView.findViewById(R.id.lay_body);
		// Applies any state already stored through setBodyState, which skips the background while
		// lay_body is still null.
		lay_body.setBackgroundResource(mBodyState.resId);
		camera_container = (LinearLayout) rootView
				.findViewById(R.id.camera_container);
		btn_switch_camera = (Button) rootView
				.findViewById(R.id.btn_switch_camera);
		btn_switch_body = (Button) rootView.findViewById(R.id.btn_switch_body);
		btn_take_picture = (Button) rootView.findViewById(R.id.btn_take_picture);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btn_flash = (Button) rootView.findViewById(R.id.btn_flash);
		btn_flash_on = (Button) rootView.findViewById(R.id.btn_flash_on);
		btn_flash_off = (Button) rootView.findViewById(R.id.btn_flash_off);
		lay_flash = (ViewGroup) rootView.findViewById(R.id.lay_flash);
	}

	private void setAction() {
		btn_switch_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old preview is closed before the new one opens; opening first would leave
				// two previews in camera_container and a second DrawingView over the activity.
				if (camera_preview.getCameraState() == ECameraState.BACK) {
					closeCamera();
					openCamera(ECameraState.FRONT);
				} else {
					closeCamera();
					openCamera(ECameraState.BACK);
				}
			}
		});
		btn_switch_body.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBodyState = EBodyState.getOpposite(mBodyState);
				lay_body.setBackgroundResource(mBodyState.resId);
			}
		});
		btn_take_picture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				camera_preview.takePicture();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		mOnCameraOpenError = new IOnCameraOpenError() {
			@Override
			public void onError() {
			}
		};
		btn_flash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// btn_flash only shows or hides the on/off pair: if both are visible they become
				// GONE, otherwise both become VISIBLE.
				if(btn_flash_on.getVisibility() == View.VISIBLE) {
					btn_flash_on.setVisibility(View.GONE);
					btn_flash_off.setVisibility(View.GONE);
				} else {
					btn_flash_on.setVisibility(View.VISIBLE);
					btn_flash_off.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_flash_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking either option also hides both buttons, closing the flash choice before
				// the preview is updated.
				btn_flash_on.setVisibility(View.GONE);
				btn_flash_off.setVisibility(View.GONE);
				camera_preview.enableFlash();
			}
		});

		btn_flash_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_flash_on.setVisibility(View.GONE);
				btn_flash_off.setVisibility(View.GONE);
				camera_preview.disableFlash();
			}
		});
	}

	public EBodyState getBodyState() {
		return mBodyState;
	}

	/**
	 * Safe to call before onCreateView; the background is then applied later by linkUI from the
	 * stored state.
	 */
	public void setBodyState(EBodyState mBodyState) {
		this.mBodyState = mBodyState;
		if (lay_body != null)
			lay_body.setBackgroundResource(mBodyState.resId);
	}

	private void setData() {
		openCamera(ECameraState.BACK);

		// The switch button stays visible only when the preview reports both a back and a front
		// camera.
		if (!camera_preview.hasBackCamera() || !camera_preview.hasFrontCamera())
			btn_switch_camera.setVisibility(View.GONE);
	}
	
	/**
	 * The listener reaches a preview only inside openCamera, so setting it while a preview is open
	 * takes effect from the next openCamera, such as after a camera switch.
	 */
	public void setOnPictureTakenListener(IOnPictureTaken listener) {
		mOnPictureTaken = listener;
	}

	/**
	 * Each call adds a new DrawingView to the activity content and a new preview to
	 * camera_container. Callers close the previous preview first, which removes both.
	 */
	public void openCamera(ECameraState state) {
		drawingView = new DrawingView(getActivity());
		LayoutParams layoutParamsDrawing = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The drawing layer goes into the activity content rather than this fragment's layout,
		// which is why closeCamera removes it through its parent.
		this.getActivity().addContentView(drawingView, layoutParamsDrawing);

		camera_preview = new CameraPreview(getActivity(), state, drawingView);
		camera_preview.setFocusableInTouchMode(true);
		camera_preview.setFlashLayout(lay_flash);
		camera_container.addView(camera_preview);
		camera_preview.setOnCameraOpenErrorListener(mOnCameraOpenError);
		camera_preview.setOnPictureTakenListener(mOnPictureTaken);

	}

	/**
	 * Expects an open preview: drawingView and camera_preview must both be set, so a second call
	 * without an openCamera in between would fail on the null preview.
	 */
	public void closeCamera() {
		camera_container.removeAllViews();
		((ViewGroup) drawingView.getParent()).removeView(drawingView);
		camera_preview.closeCamera();
		// With the field null, onTouch drops events until the next openCamera.
		camera_preview = null;
	}
	
	/**
	 * Lets the host pass touch events on to the preview; they are dropped when no preview is open
	 * or the view has been destroyed.
	 */
	public void onTouch(MotionEvent event) {
		if(camera_preview != null && viewCreated)
			camera_preview.onTouchEvent(event);
	}

}
