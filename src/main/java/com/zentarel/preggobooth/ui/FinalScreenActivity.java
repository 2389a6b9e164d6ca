/*
 * Result screen for the temporary project. Each bottom tab maps to one stored image tag, and
 * showMonth loads that image from the project's files into the view, keeping the bitmap and its
 * tag as the current selection. Save and e-mail write a logo-stamped copy of that bitmap through
 * writeWithLogo, and the social buttons hand it to the sign-in helper. Delete removes the project
 * and, like home, sets the image loader's reload flag before returning to the home screen. Back
 * reopens the markers screen in restore mode.
 */
package com.zentarel.preggobooth.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.utils.DialogManager;
import com.zentarel.preggobooth.utils.SdCardImageLoader;
import com.zentarel.preggobooth.utils.SocialAuthUtil;

import org.brickred.socialauth.android.SocialAuthAdapter;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shows the temp project's original, 3, 6 and 9 month images on tabs, and saves, e-mails, shares
 * or deletes the one shown.
 */
public class FinalScreenActivity extends BaseActivity {
	private Button btn_back;
	private Button btn_home;
	private Button btn_facebook;
	private Button btn_twitter;
	private Button btn_email;
	private Button btn_save;
	private Button btn_delete;
	private RadioGroup rg_bottom_tabs;
	private ImageView iv_display_woman;
	/**
	 * The temporary project taken in setData; every handler reads and writes through it.
	 */
	private Project project;
	/**
	 * Bitmap currently in the view, which this screen recycles when another replaces it; it may be
	 * null, and save, e-mail and share check for that.
	 */
	private Bitmap shownImage;
	/**
	 * Tag of the shown image, set together with shownImage and used in the saved file's name.
	 */
	private String shownTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_final_screen);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void linkUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_facebook = (Button) findViewById(R.id.btn_facebook);
		btn_twitter = (Button) findViewById(R.id.btn_twitter);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		rg_bottom_tabs = (RadioGroup) findViewById(R.id.rg_bottom_tabs);
		iv_display_woman = (ImageView) findViewById(R.id.iv_display_woman);
	}

	@Override
	protected void setData() {
		project = ProjectsController.getInstance().getTemp();
		// Nothing to show without a temp project.
		if (project == null) {
			finish();
			return;
		}
		// The layout decides which tab is checked first.
		showMonth(rg_bottom_tabs.getCheckedRadioButtonId());
	}

	/**
	 * Loads the image of the tab from the project's files and recycles the one shown before.
	 */
	private void showMonth(int tabId) {
		// Any id other than the three month tabs, including -1 when no button is checked, falls
		// back to the original image.
		switch (tabId) {
		case R.id.tab_month_3:
			shownTag = Project.TAG_3MONTHS;
			break;
		case R.id.tab_month_6:
			shownTag = Project.TAG_6MONTHS;
			break;
		case R.id.tab_month_9:
			shownTag = Project.TAG_9MONTHS;
			break;
		default:
			shownTag = Project.TAG_ORIGINAL;
			break;
		}
		// The old bitmap is recycled only after the view holds the new one, so the view never
		// draws a recycled bitmap. The identity check keeps the bitmap from being recycled when
		// the same object comes back.
		Bitmap old = shownImage;
		shownImage = project.loadBitmapFromSdCard(shownTag);
		iv_display_woman.setImageBitmap(shownImage);
		if (old != null && old != shownImage && !old.isRecycled()) {
			old.recycle();
		}
	}

	/**
	 * Writes the shown image with the logo and returns its path, or null when there is no image or
	 * it cannot be written.
	 */
	private String writeWithLogo(String dir, String name) {
		// With no image there is nothing to stamp; both callers treat null as a failed save.
		if (shownImage == null) {
			return null;
		}
		// The stamped bitmap is recycled in finally, after the write, whether the write succeeded
		// or failed.
		Bitmap withLogo = project.addLogoAndBuildNewImage(shownImage, this);
		try {
			// A FileNotFoundException from the write is turned into a null path rather than
			// thrown.
			return project.writeImageToSdCard(withLogo, dir, name);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			withLogo.recycle();
		}
	}

	/**
	 * Does nothing while no image is shown.
	 */
	private void share(SocialAuthAdapter.Provider provider) {
		if (shownImage != null) {
			// Sign-in success opens PostMessageActivity, whose send uploads the image.
			SocialAuthUtil.getInstance().authorize(this, shownImage, provider, project);
		}
	}

	/**
	 * Back to a reloaded home screen, closing every screen above it.
	 */
	private void goHome() {
		// The loader's reload flag is set before the home screen is started.
		SdCardImageLoader.reload = true;
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes the screens above an existing home screen, and SINGLE_TOP hands the
		// intent to that instance instead of creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void setAction() {
		rg_bottom_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showMonth(checkedId);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The markers screen shows the project's saved markers to move them again.
				project.setRestore(true);
				startActivity(new Intent(mContext, MarkerActivity.class));
				finish();
			}
		});
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The project's files are removed before the home screen is started.
				project.deleteProject();
				goHome();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file name is the project's time stamp, an underscore and the shown tag, so
				// each tab of one project saves to its own file.
				String path = writeWithLogo(Project.IMAGE_DIR, project.getTimeStamp()
						+ Project.UNDERSCORE + shownTag);
				if (path != null) {
					DialogManager.showOkDialog(FinalScreenActivity.this,
							getString(R.string.photo_saved_title),
							getString(R.string.photo_was_saved));
				} else {
					DialogManager.showOkDialog(FinalScreenActivity.this,
							getString(R.string.photo_not_saved_title),
							getString(R.string.photo_was_not_saved));
				}
			}
		});
		btn_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every e-mail reuses one fixed file name in the image directory.
				String path = writeWithLogo(Project.IMAGE_DIR, Project.EMAIL_IMAGE);
				if (path == null) {
					DialogManager.showOkDialog(FinalScreenActivity.this,
							getString(R.string.photo_not_saved_title),
							getString(R.string.photo_was_not_saved));
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// message/rfc822 narrows the chooser to mail apps; with none installed,
				// startActivity throws ActivityNotFoundException, which is shown as a toast.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// The attachment is a file Uri built from the path the write returned.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, R.string.no_mail_client, Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(SocialAuthAdapter.Provider.FACEBOOK);
			}
		});
		btn_twitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(SocialAuthAdapter.Provider.TWITTER);
			}
		});
	}

}
