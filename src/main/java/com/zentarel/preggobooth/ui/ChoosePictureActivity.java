package com.zentarel.preggobooth.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.fragments.PreviewPictureFragment;
import com.zentarel.preggobooth.utils.BitmapResizeUtils;
import com.zentarel.preggobooth.utils.DialogManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the gallery for a photo, fits it to the screen upright, makes it the temporary project's
 * image and shows it under the crop frame. Cancel in the preview asks the gallery again; a
 * cancelled pick closes the screen.
 */
public class ChoosePictureActivity extends BaseFragmentActivity {

	private static final int REQUEST_PICK = 1;
	private static final String TAG_PREVIEW = "preview";

	private PreviewPictureFragment mPreviewPictureFragment;
	private PreviewPictureFragment.ICancelListener mCancelListener;

	private ProjectsController mProjectsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_picture_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void linkUI() {
		mProjectsController = ProjectsController.getInstance();
		mProjectsController.createNewTempProject(getApplicationContext());
	}

	@Override
	protected void setData() {
		pickPicture();
	}

	@Override
	protected void setAction() {
		mCancelListener = new PreviewPictureFragment.ICancelListener() {
			@Override
			public void onCancel() {
				getSupportFragmentManager().beginTransaction().remove(mPreviewPictureFragment).commit();
				pickPicture();
			}
		};
	}

	private void pickPicture() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK)
			return;
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}

		Bitmap bitmap = null;
		try {
			bitmap = loadPicture(data.getData());
		} catch (IOException e) {
			Log.e("ChoosePictureActivity", "can't read " + data.getData(), e);
		} catch (OutOfMemoryError e) {
			Log.e("CatchedError", "outofmemory", e);
		}
		if (bitmap == null) {
			DialogManager.showOkDialogWithClose(this, "Error", "The image can't be opened.");
			return;
		}

		mProjectsController.getTemp().setFullQualityImageAndCleanOldOne(bitmap);
		mProjectsController.saveTempFullOriginalBitmap(this);

		// A new fragment for each photo: one removed and added again in the same pass of the
		// fragment manager would lose its container.
		mPreviewPictureFragment = new PreviewPictureFragment();
		mPreviewPictureFragment.setMode(PreviewPictureFragment.Mode.CHOOSE_PICTURE);
		mPreviewPictureFragment.setProject(mProjectsController.getTemp());
		mPreviewPictureFragment.setCancelListener(mCancelListener);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mPreviewPictureFragment, TAG_PREVIEW).commit();
	}

	/**
	 * Decodes sampled down to about the display size, turns upright a photo stored sideways, crops
	 * it to the screen's proportions and limits its width. Null when it is no image.
	 */
	private Bitmap loadPicture(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		BitmapResizeUtils.computeNewSize(opts);
		Bitmap bitmap = decode(uri, opts);
		if (bitmap == null)
			return null;

		// getResizedBitmap turns the picture a quarter clockwise, which makes such a photo upright.
		if (isStoredSideways(uri))
			bitmap = BitmapResizeUtils.getResizedBitmap(bitmap, false);
		bitmap = BitmapResizeUtils.cropNotRotatedBitmapIfNeeded(bitmap, this);
		return BitmapResizeUtils.resizeBitmapToFitView(bitmap, false);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/**
	 * Phones store a portrait photo sideways with a 90 degree turn noted: in the file's EXIF tag, or
	 * by the gallery in its orientation column.
	 */
	private boolean isStoredSideways(Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			try {
				return new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_90;
			} catch (IOException e) {
				return false;
			}
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		if (cursor == null)
			return false;
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 90;
		} finally {
			cursor.close();
		}
	}
}
