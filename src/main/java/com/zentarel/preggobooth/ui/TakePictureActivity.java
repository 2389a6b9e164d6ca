/*
 * Hosts the capture flow, swapping a TakePictureFragment for shooting and a PreviewPictureFragment
 * for review in one container. linkUI creates a fresh temp project in the ProjectsController
 * singleton, which ProcessingImageActivity later reads through getTemp. When a picture arrives,
 * the bytes are decoded, cropped and rotated, stored as the temp project's full-quality image and
 * saved. The preview then replaces the take fragment on the back stack. Leaving the preview cleans
 * its image and passes its body state back to the take fragment.
 */
package com.zentarel.preggobooth.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.CameraPreview;
import com.zentarel.preggobooth.fragments.PreviewPictureFragment;
import com.zentarel.preggobooth.fragments.TakePictureFragment;
import com.zentarel.preggobooth.utils.BitmapResizeUtils;
import com.zentarel.preggobooth.utils.DialogManager;

public class TakePictureActivity extends BaseFragmentActivity {

	private static final String TAG_PREVIEW = "preview";
	private static final String TAG_TAKE = "take";

	private TakePictureFragment mTakePictureFragment;
	private PreviewPictureFragment mPreviewPictureFragment;

	private FragmentTransaction mTransaction;

	private ProjectsController mProjectsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.take_picture_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void linkUI() {
		mTakePictureFragment = new TakePictureFragment();
		mPreviewPictureFragment = new PreviewPictureFragment();

		mProjectsController = ProjectsController.getInstance();
		mProjectsController.createNewTempProject(getApplicationContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTakePictureFragment.onTouch(event);
		return false;
	}

	@Override
	protected void setData() {
		mTransaction = getSupportFragmentManager().beginTransaction();
		// The take fragment is added without a back stack entry, so it is the base that popping
		// the preview returns to.
		mTransaction.add(R.id.fragment_container, mTakePictureFragment, TAG_TAKE);
		mTransaction.commit();
	}

	@Override
	protected void setAction() {

		mTakePictureFragment.setOnPictureTakenListener(new CameraPreview.IOnPictureTaken() {
			@Override
			public void onPicture(byte[] data, boolean setFlip) {

				mProjectsController.getTemp().cleanImages();
				Bitmap bitmap;
				try{
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					bitmap = BitmapResizeUtils.cropBitmapIfNeeded(bitmap, TakePictureActivity.this);
					// setFlip from the camera callback is passed straight through to rotateBitmap.
					bitmap = BitmapResizeUtils.rotateBitmap(bitmap, true, setFlip);

					Log.d("temp","BITMAP TAKE: width" + bitmap.getWidth() + " height:" + bitmap.getHeight() + " opts:");

				}
				catch(OutOfMemoryError e){
				    Log.e("CatchedError", "outofmemory", e);
					DialogManager.showOkDialog(TakePictureActivity.this, "Error", "The image is too big.");
					return;
				}

				 mProjectsController.getTemp().setFullQualityImageAndCleanOldOne(bitmap);
				 mProjectsController.saveTempFullOriginalBitmap(TakePictureActivity.this);
				
				// Body state chosen on the take screen is handed to the preview; the back stack
				// listener copies it back the other way.
				mPreviewPictureFragment.setBodyState(mTakePictureFragment.getBodyState());
				mPreviewPictureFragment.setProject(mProjectsController.getTemp());
				mPreviewPictureFragment.setCancelListener(new PreviewPictureFragment.ICancelListener() {                    
                    @Override
                    public void onCancel() {
                        // Popping the back stack returns to the take fragment, the same as a back
                        // press.
                        getSupportFragmentManager().popBackStack();
                    }
                });
				replaceFragment(mPreviewPictureFragment, TAG_PREVIEW);
			}
		});
		
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // This fires both for a back press and for cancel, since cancel pops the preview
                // off the back stack as back does.
                if (!mPreviewPictureFragment.isAdded()){
                    mPreviewPictureFragment.cleanImage();
                    mTakePictureFragment.setBodyState(mPreviewPictureFragment.getBodyState());
                }
            }
        });
	}
	
	private void replaceFragment(Fragment f, String tag){
        // addToBackStack lets back, or popBackStack from cancel, undo the replace and show the
        // take fragment again.
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.replace(R.id.fragment_container, f, tag);
        mTransaction.addToBackStack(null);
        mTransaction.commit();
    }
}
