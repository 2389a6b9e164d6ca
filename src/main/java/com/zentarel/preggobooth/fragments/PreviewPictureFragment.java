/*
 * Shows a project's full-quality picture in a zoomable view under a crop frame and a body outline.
 * setProject, setMode and setCancelListener must be called before the view is created, because
 * onCreateView reads the picture and the mode. "Use" crops the picture on a worker thread and
 * stores the cropped bitmap and the crop box, in picture coordinates, on the temporary project. It
 * then starts MarkerActivity on the UI thread and finishes the host activity. "Retake" frees the
 * picture and reports cancellation, and the switch button flips the outline.
 */
package com.zentarel.preggobooth.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.PhotoImageView;
import com.zentarel.preggobooth.enums.EBodyState;
import com.zentarel.preggobooth.ui.MarkerActivity;
import com.zentarel.preggobooth.warp.Rectangle;

public class PreviewPictureFragment extends Fragment{

	private Button btn_use;
	private Button btn_retake;
	private Button btn_switch_body;
	private PhotoImageView img_picture;
	/**
	 * Source of the full-quality picture; the crop results go to the temporary project held in
	 * project instead.
	 */
	private Project currentProject;
	private ICancelListener cancelListener;
	private View rootView;
	private View lay_body;
	/**
	 * Decides both the outline drawable and whether the saved crop box is marked as oriented
	 * right.
	 */
	private EBodyState mBodyState = EBodyState.NORMAL;
	private Project project;
	private Mode currentMode;
	private View lay_crop_frame;
	
	
	public enum Mode{
		TAKE_PICTURE,
		CHOOSE_PICTURE
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.preview_picture_fragment, null);
		linkUI();
		setAction();
		drawModeSpecific();
		return rootView;
	}
	

	/**
	 * In CHOOSE_PICTURE mode the two buttons get different images; in any other mode, including an
	 * unset null mode, the switch button is centred vertically by editing its layout params before
	 * the first layout pass.
	 */
	private void drawModeSpecific(){
		if(currentMode == Mode.CHOOSE_PICTURE){
			btn_retake.setBackgroundResource(R.drawable.btn_cancel_picture);
			btn_use.setBackgroundResource(R.drawable.btn_choose_blue);
		} else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_switch_body.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
	}
	
	public void setMode(Mode mode){
		this.currentMode = mode;
	}
	
	public void setCancelListener(ICancelListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	public void setProject(Project currentProject){
		this.currentProject = currentProject;
	}
	
	private void linkUI(){
		lay_body = rootView.findViewById(R.id.lay_body);
		// Applied here so that a state given through setBodyState before the view existed is
		// shown.
		lay_body.setBackgroundResource(mBodyState.resId);
		lay_crop_frame = rootView.findViewById(R.id.lay_crop_frame);
		img_picture = (PhotoImageView) rootView.findViewById(R.id.img_picture);
		Bitmap fullQualityBitmap = currentProject.getFullQualityBitmap();
			if(fullQualityBitmap==null){
				getActivity().finish();
			}
			img_picture.setUp(fullQualityBitmap, 3.0f, getActivity());
			btn_use = (Button) rootView.findViewById(R.id.btn_use);
			btn_retake = (Button) rootView.findViewById(R.id.btn_retake);
			btn_switch_body = (Button) rootView.findViewById(R.id.btn_switch_body);			
	}
	
	private void setAction(){
		btn_use.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final float scale = img_picture.getScale();
				final PointF translate = img_picture.getTranslate();
				final Intent intent = new Intent(getActivity(), MarkerActivity.class);
				final Handler handler = new Handler();
				final float scaleY = img_picture.getScaleY();
				Log.e("PreviewPictureFragment", "scalex: " + scale);
				Log.e("PreviewPictureFragment", "scaley: " + scaleY);
				Log.e("PreviewPictureFragment", "left: " + translate.x);
				Log.e("PreviewPictureFragment", "top: " + translate.y);
				Log.e("PreviewPictureFragment", "crop frame top: " + lay_crop_frame.getTop());
				Log.e("PreviewPictureFragment", "width: " + img_picture.getWidth());
				Log.e("PreviewPictureFragment", "height: " + img_picture.getHeight());
				// Reuses the temporary project if one already exists and creates one only when
				// there is none.
				project = ProjectsController.getInstance().getTemp();
				if(project == null){
					project = ProjectsController.getInstance().createNewTempProject(getActivity().getApplicationContext());
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Crops to the frame's on-screen rectangle. The box below maps the same
						// frame back to picture coordinates. For example, with translate (-200,
						// -50), scale 2, scaleY 2 and a 600x800 frame at top 100, it gives x 100,
						// y (50+100)/2 = 75, width 300 and height 400, with the int casts
						// truncating.
						Bitmap bitmap = img_picture.returnModifiedPicture(lay_crop_frame.getLeft(), lay_crop_frame.getTop(), lay_crop_frame.getWidth(), lay_crop_frame.getHeight());
						project.setCroppedBitmap(bitmap);
						// crop box in original picture coordinates
						Rectangle cropBox = new Rectangle(
								(int) (-translate.x / scale) ,
								(int) ((-translate.y + lay_crop_frame.getTop()) / scaleY),
								(int) (lay_crop_frame.getWidth() / scale) ,
								(int) (lay_crop_frame.getHeight() / scaleY),
								scale, scaleY);
						// NORMAL gives true and FLIPED gives false.
						cropBox.setOrientedRight(mBodyState == EBodyState.NORMAL);
						project.setCropRectangle(cropBox);
						// handler was created in onClick on the UI thread, so startActivity and
						// finish run there, unless the user has left the screen by then.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!isAdded())
									return;
								startActivity(intent);
								getActivity().finish();
							}
						});
					}
				});
				t.start();
			}
		});
		
		btn_retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, the button does nothing, and the images are not freed
				// either.
				if(cancelListener!=null){
					cleanImage();
					// The view's bitmap is recycled first, then the project's full-quality copy is
					// released before the listener takes over.
					currentProject.cleanFullQualityImage();
					cancelListener.onCancel();
				}
			}
		});
		
		btn_switch_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBodyState = EBodyState.getOpposite(mBodyState);
				lay_body.setBackgroundResource(mBodyState.resId);
			}
		});
	}
	
	public EBodyState getBodyState(){
		return mBodyState;
	}
	
	/**
	 * Safe to call before the view exists; in that case only the field changes, and linkUI applies
	 * it later.
	 */
	public void setBodyState(EBodyState state){
		this.mBodyState = state;
		if(lay_body != null){
			lay_body.setBackgroundResource(mBodyState.resId);
		}
	}
	
	public interface ICancelListener{
		public void onCancel();
	}
	
	/**
	 * Recycles the bitmap shown by the picture view, redraws the view so it no longer draws that
	 * bitmap, and then asks the VM to collect garbage.
	 */
	public void cleanImage(){
		if(img_picture != null){
			img_picture.recycleBitmap();
			img_picture.invalidate();
		}
		System.gc();
	}
}
