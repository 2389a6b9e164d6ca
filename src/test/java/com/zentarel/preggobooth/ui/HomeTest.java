/*
 * Tests the home screen's project list, its buttons, the rate dialog, the tutorial pager and the
 * info screen under Robolectric. saveProject writes small PNGs straight into the thumbnail and
 * full-size folders, named timestamp_tag.png, so the home screen finds them without any
 * processing. next() reads intents from the application's shadow queue, which collects every
 * activity started in the test, so tests clear it where an earlier start would get in the way. The
 * rate test depends on the launch count AppRateUtil keeps across calls within one test.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.utils.AppRateUtil;
import com.zentarel.preggobooth.utils.SdCardImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen, its rate dialog, the tutorial and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * File name suffixes, one per stage, in the order the thumbnails appear in a row.
	 */
	private static final String[] TAGS = { "original", "3months", "6months", "9months" };
	private static final int[] THUMBS = { R.id.img_original, R.id.img_3_months, R.id.img_6_months, R.id.img_9_months };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Clears the loader's static project list so an earlier test's projects do not show.
		SdCardImageLoader.thumbProjects = null;
	}

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private String next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Implicit intents such as a store or web link have no component, so their data string is
		// returned instead.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	/** Images as Project.buildAndSaveThumbAndOrig writes them, one colour per project and stage. */
	private void saveProject(String timestamp, int shade) throws Exception {
		for (String dir : new String[] { "PreggoBoothThumb", "PreggoBoothOrig" }) {
			new File(app.getExternalFilesDir(null), dir).mkdirs();
			for (int i = 0; i < TAGS.length; i++) {
				Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
				// Shade goes in the green byte and the stage index in the blue byte, so shade 2 at
				// stage 3 gives 0xFF000203.
				image.eraseColor(0xFF000000 | shade << 8 | i);
				FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null),
						dir + "/" + timestamp + "_" + TAGS[i] + ".png"));
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}
	}

	@Test
	public void listsSavedProjectsNewestFirstAndOpensOne() throws Exception {
		saveProject("20240101090000", 1);
		// The second project's timestamp is the larger, so it must be listed first.
		saveProject("20240301090000", 2);
		HomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.lay_projects).getVisibility());
		ListView list = (ListView) home.findViewById(R.id.lv_projects);
		// Four rows in the outer adapter: a header, the two projects and a footer.
		assertEquals(4, list.getAdapter().getCount()); // header, two projects, footer
		for (int row = 1; row <= 2; row++) {
			View item = list.getAdapter().getView(row, null, list);
			for (int i = 0; i < THUMBS.length; i++) {
				Bitmap thumb = ((BitmapDrawable) ((ImageView) item.findViewById(THUMBS[i])).getDrawable()).getBitmap();
				// Row 1 holds the newer project, shade 2, and row 2 the older, shade 1, so 3 - row
				// gives the expected shade.
				assertEquals(0xFF000000 | (3 - row) << 8 | i, thumb.getPixel(0, 0));
			}
		}
		// Drops earlier starts, such as the first-launch tutorial, so next() sees the click's
		// intent.
		shadowOf(app).clearNextStartedActivities();
		// Position 2 is the older project, shade 1.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(FinalScreenActivity.class.getName(), next());
		// Opening loads the project's stage-0 image as the temp project, so its pixel is shade 1
		// at stage 0.
		assertEquals(0xFF000100, ProjectsController.getInstance().getTemp().getFullQualityBitmap().getPixel(0, 0));
	}

	@Test
	public void eachButtonOpensItsScreen() {
		HomeActivity home = home(); // no saved project: the list pane hides
		assertEquals(View.INVISIBLE, home.findViewById(R.id.lay_projects).getVisibility());
		// With nothing started yet, the first launch has opened the tutorial.
		assertEquals(TutorialActivity.class.getName(), next()); // first launch
		int[] buttons = { R.id.btn_start, R.id.btn_questions, R.id.btn_info, R.id.img_ad_button };
		Class<?>[] screens = { PictureDecisionActivity.class, TutorialActivity.class, InfoActivity.class, AdActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Each button must start its own screen, in the same order as the two arrays.
			assertEquals(screens[i].getName(), next());
		}
	}

	/** One more launch of the app to the home screen; the rate dialog it shows, or null. */
	private Dialog launch() {
		AppRateUtil.appLaunched(app);
		// Dialogs are compared by identity, so a launch that shows none leaves the latest dialog
		// unchanged and null is returned.
		Dialog before = ShadowDialog.getLatestDialog();
		home();
		Dialog shown = ShadowDialog.getLatestDialog();
		return shown == before ? null : shown;
	}

	@Test
	public void rateDialogEveryThirdLaunchUntilNoThanks() {
		home(); // the first launch (the application counted it)
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(app).clearNextStartedActivities();
		// Launches one and two show no dialog.
		assertNull(launch()); // the second
		int[] choices = { R.id.btn_rate, R.id.btn_remind_me_later, R.id.btn_no_thanks };
		// Every third launch shows the dialog, and the two after it show none; the cycle repeats
		// for rate, remind me later and no thanks.
		for (int choice : choices) {
			Dialog rate = launch();
			assertTrue(rate.isShowing());
			rate.findViewById(choice).performClick();
			assertFalse(rate.isShowing());
			assertNull(launch());
			assertNull(launch());
		}
		// The rate choice has started a view of the store's page for this package.
		assertEquals("market://details?id=com.zentarel.preggobooth", next());
		// After no thanks the dialog stays away even on the next third launch.
		assertNull(launch()); // no thanks: never again
	}

	@Test
	public void rateWithNoStoreToOpenJustClosesTheDialog() {
		// The first launch and the second, so the next one shows the dialog.
		home();
		launch();
		shadowOf(app).checkActivities(true); // nothing here opens the store's link
		Dialog rate = launch();
		rate.findViewById(R.id.btn_rate).performClick();
		assertFalse(rate.isShowing());
	}

	/** The tutorial page whose button id has this visibility. */
	private static View page(ViewPager pager, int id, int visibility) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are found by a button's visibility, since the pager's child order need not
			// follow page order.
			if (pager.getChildAt(i).findViewById(id).getVisibility() == visibility) return pager.getChildAt(i);
		}
		throw new AssertionError("no such page");
	}

	@Test
	public void tutorialPagesStepAndThePopupCloses() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
		// The first page is the one with no previous button; its next button moves to page 1.
		page(pager, R.id.btn_previous_tutorial, View.GONE).findViewById(R.id.btn_next_tutorial).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(3);
		// Lets the pager lay out the pages around item 3 before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		// The last page hides its next button; its previous button goes back to page 2.
		page(pager, R.id.btn_next_tutorial, View.INVISIBLE).findViewById(R.id.btn_previous_tutorial).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Back steps the pager one page back instead of leaving the tutorial.
		tutorial.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		// a touch in the popup's top-right corner hides it; elsewhere it stays
		View popup = tutorial.findViewById(R.id.iv_tutorial_box);
		int w = popup.getWidth();
		// A touch at the top edge's middle leaves the popup's background in place.
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, 1, 0));
		assertNotNull(popup.getBackground());
		// A touch in the top-right pixel clears the background, hiding the popup.
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 1, 1, 0));
		assertNull(popup.getBackground());
		// Only the page with a visible quit button is used to close the tutorial.
		page(pager, R.id.btn_quit_tutorial, View.VISIBLE).findViewById(R.id.btn_quit_tutorial).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void infoButtonsOpenTheirAddresses() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		int[] buttons = { R.id.btn_www, R.id.btn_feedback, R.id.btn_facebook, R.id.btn_twitter };
		// Feedback opens a mailto address; the other buttons open their URLs.
		String[] addresses = { InfoActivity.URL_WWW, "mailto:" + InfoActivity.EMAIL_FEEDBACK,
				InfoActivity.URL_FACEBOOK, InfoActivity.URL_TWITTER };
		for (int i = 0; i < buttons.length; i++) {
			info.findViewById(buttons[i]).performClick();
			assertEquals(addresses[i], next());
		}
		// The back button closes the info screen.
		info.findViewById(R.id.btn_back).performClick();
		assertTrue(info.isFinishing());
	}
}
