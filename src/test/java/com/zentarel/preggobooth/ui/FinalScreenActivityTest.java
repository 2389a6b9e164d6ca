/*
 * Drives the final screen and its neighbours under Robolectric, using synthetic pictures whose
 * centre pixel shows which stage is displayed or saved. Each test first builds the temp project
 * with takePhoto, then saves it the way processing does with process, and only then opens
 * FinalScreenActivity, because the screen reads that saved project. Shared state is the
 * ProjectsController singleton's temp project, the static fields of SdCardImageLoader, and files
 * under the application's files directories. Every click goes through click, which runs queued
 * main-looper work so that dialogs, toasts and started intents can be asserted right after it.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.utils.SdCardImageLoader;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinalScreenActivityTest {

	/**
	 * Size of every synthetic picture; its centre pixel at (150, 225) is where each stage's colour
	 * is checked.
	 */
	private static final int W = 300, H = 450;
	/**
	 * TABS, TAGS and CENTRE pair up by index, so tab i shows the image saved under TAGS[i], whose
	 * centre is CENTRE[i].
	 */
	private static final int[] TABS = { R.id.tab_month_0, R.id.tab_month_3, R.id.tab_month_6, R.id.tab_month_9 };
	private static final String[] TAGS = { Project.TAG_ORIGINAL, Project.TAG_3MONTHS, Project.TAG_6MONTHS, Project.TAG_9MONTHS };
	// Colour at the centre of each stage: the photo's body, then a belly growing in a new colour.
	private static final int[] CENTRE = { Color.rgb(230, 180, 150), Color.RED, Color.GREEN, Color.BLUE };

	private Application app;
	/**
	 * A bare activity used only as the context argument when stage images are built.
	 */
	private Activity host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = Robolectric.buildActivity(Activity.class).create().get();
		// These static fields outlive a single test, so they are cleared to give each test the
		// loader's starting state.
		SdCardImageLoader.thumbProjects = null;
		SdCardImageLoader.reload = false;
	}

	/** A picture drawn pixel by pixel: a body on a background, with a belly of the given size. */
	private static Bitmap picture(int bellyColour, int belly) {
		// Pixels are stored row by row, so (x, y) sits at y * W + x.
		int[] px = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Scaled offsets from the centre; a point is inside the body ellipse, 90 px wide
				// and 200 px tall each side, when bx² + by² < 1.
				float bx = (x - W / 2) / 90f, by = (y - H / 2) / 200f;
				int dx = x - W / 2, dy = y - H / 2;
				// The belly circle takes precedence over the body, and the body over the
				// background, whose blue grows down the picture (90 at y = 0, 179 at y = 449);
				// with belly 0 the test dx² + dy² < 0 never holds, so picture(0, 0) shows
				// CENTRE[0] at its centre.
				px[y * W + x] = dx * dx + dy * dy < belly * belly ? bellyColour
						: bx * bx + by * by < 1 ? CENTRE[0] : Color.rgb(40, 60, 90 + y / 5);
			}
		}
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, W, 0, 0, W, H);
		return b;
	}

	/** The user's photo, cropped, before the markers screen. */
	private Project takePhoto() {
		Project p = ProjectsController.getInstance().createNewTempProject(app);
		p.setFullQualityImageAndCleanOldOne(picture(0, 0));
		// The box starts 10 px in from the top-left corner, and its next two values are the
		// picture size less 20, so it still covers the centre.
		Rectangle box = new Rectangle(10, 10, W - 20, H - 20, 1f, 1f);
		p.setCropRectangle(box);
		p.setCroppedBitmap(box);
		return p;
	}

	/** Saves the project as ProcessingImageActivity does, with a growing belly on each stage. */
	private Project process(Project p) throws Exception {
		p.saveCroppedBitmap();
		p.saveMarkers();
		// Stage 0 is the photo itself, so its centre stays CENTRE[0].
		p.buildAndSaveThumbAndOrig(host, p.getFullQualityBitmap(), TAGS[0]);
		for (int i = 1; i < 4; i++) {
			// Stages 1 to 3 get belly radii of 20, 40 and 60 px in red, green and blue, each
			// covering the centre pixel.
			p.buildAndSaveThumbAndOrig(host, picture(CENTRE[i], 20 * i), TAGS[i]);
		}
		return p;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails here if the screen started the wrong activity, before that activity is ever built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private FinalScreenActivity openFinal() {
		return Robolectric.buildActivity(FinalScreenActivity.class).setup().get();
	}

	private static Bitmap shown(Activity a) {
		// The casts assume the display view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_display_woman)).getDrawable()).getBitmap();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main looper, so its dialog, toast or intent exists
		// before the next assertion.
		idle();
	}

	/**
	 * Counts exact ARGB matches, so one differing alpha or colour bit makes a pixel not count.
	 */
	private static int count(Bitmap b, int colour) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		for (int c : px) {
			n += c == colour ? 1 : 0;
		}
		return n;
	}

	/** The stage's belly at the centre, and the whole logo drawn on the picture. */
	private void assertStageWithLogo(Bitmap image, int stage) {
		assertEquals(CENTRE[stage], image.getPixel(W / 2, H / 2));
		Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.logo_preggo);
		// The colour at the logo's centre serves as its fingerprint.
		int colour = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
		// The bare stage picture has no pixel of that colour, so every such pixel in the image
		// must come from the logo.
		assertEquals(0, count(picture(CENTRE[stage], 20 * stage), colour));
		// At least as many matches as the logo holds itself shows that all of the logo was drawn,
		// not a clipped part.
		assertTrue(count(image, colour) >= count(logo, colour));
	}

	private void assertTabsShowStages(FinalScreenActivity f) {
		// Before any tab is clicked, the screen shows the last stage.
		assertEquals(CENTRE[3], shown(f).getPixel(W / 2, H / 2));
		for (int i = 0; i < 4; i++) {
			click(f, TABS[i]);
			assertEquals(CENTRE[i], shown(f).getPixel(W / 2, H / 2));
		}
	}

	private ListView homeList(HomeActivity home) {
		return (ListView) home.findViewById(R.id.lv_projects);
	}

	private int homeCount(HomeActivity home) {
		// The list carries header and footer rows, so the inner adapter is counted to get only the
		// projects.
		return ((HeaderViewListAdapter) homeList(home).getAdapter()).getWrappedAdapter().getCount();
	}

	private FinalScreenActivity reopenFromHome(HomeActivity home) {
		ListView list = homeList(home);
		// Position 0 is the header, so position 1 is the first project.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		return start(FinalScreenActivity.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tabsShowEachStageFreshAndReopened() throws Exception {
		process(takePhoto());
		// A screen opened right after processing must show the same stages as the same project
		// reopened from the home list.
		assertTabsShowStages(openFinal());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTabsShowStages(reopenFromHome(home));
	}

	@Test
	public void saveWritesShownImageWithLogo() throws Exception {
		process(takePhoto());
		FinalScreenActivity f = openFinal();
		click(f, R.id.tab_month_3);
		click(f, R.id.btn_save);

		File dir = new File(app.getExternalFilesDir(null), Project.IMAGE_DIR);
		File[] saved = dir.listFiles();
		// Exactly one file: saving the shown stage writes only that stage.
		assertEquals(1, saved.length);
		// The file name ends with the tag of the selected tab, here the three-month one.
		assertTrue(saved[0].getName().endsWith(Project.TAG_3MONTHS + Project.IMAGE_EXTENSION));
		assertStageWithLogo(BitmapFactory.decodeFile(saved[0].getPath()), 1);
		assertEquals(app.getString(R.string.photo_was_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A file where the directory should be: nothing can be written there.
		saved[0].delete();
		// The directory can only be deleted once it is empty, which is why the image goes first.
		dir.delete();
		// A plain file now takes the directory's path, so the second save cannot write and must
		// report it.
		assertTrue(dir.createNewFile());
		click(f, R.id.btn_save);
		assertEquals(app.getString(R.string.photo_was_not_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void emailAttachesShownImageWithLogo() throws Exception {
		process(takePhoto());
		FinalScreenActivity f = openFinal();
		click(f, R.id.tab_month_6);
		click(f, R.id.btn_email);

		Intent mail = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment's URI path is read as a local file.
		File image = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment always carries the same name, whichever stage is shown.
		assertEquals(Project.EMAIL_IMAGE + Project.IMAGE_EXTENSION, image.getName());
		assertStageWithLogo(BitmapFactory.decodeFile(image.getPath()), 2);

		// No mail app on the phone
		shadowOf(app).checkActivities(true);
		click(f, R.id.btn_email);
		assertEquals(app.getString(R.string.no_mail_client), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesOnTwitterAndFacebookWithMessage() throws Exception {
		process(takePhoto());
		FinalScreenActivity f = openFinal();
		String[] providers = { "twitter", "facebook" };
		int[] buttons = { R.id.btn_twitter, R.id.btn_facebook };
		// The same flow runs once per network; the shown stage is the default last one, so
		// CENTRE[3] is expected.
		for (int i = 0; i < 2; i++) {
			click(f, buttons[i]);
			PostMessageActivity post = start(PostMessageActivity.class, shadowOf(f).getNextStartedActivity());
			((EditText) post.findViewById(R.id.edt_message)).setText("Week 36 on " + providers[i]);
			click(post, R.id.btn_send);
			// Sending finishes later; this waits up to 200 × 25 ms = 5 s of real time, running
			// main-looper work each round so results can arrive.
			for (int t = 0; t < 200 && !post.isFinishing(); t++) {
				Thread.sleep(25);
				idle();
			}
			assertTrue(post.isFinishing());
			assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
			// The upload leaves the image and its message in a folder named after the network.
			File dir = new File(app.getFilesDir(), "socialauth/" + providers[i]);
			assertStageWithLogo(BitmapFactory.decodeFile(new File(dir, "share1.png").getPath()), 3);
			// The text file must hold exactly the message typed on the post screen.
			assertEquals("Week 36 on " + providers[i], new String(Files.readAllBytes(new File(dir, "share1.png.txt").toPath())));
		}
	}

	@Test
	public void failedUploadIsToldAsAShareError() throws Exception {
		process(takePhoto());
		FinalScreenActivity f = openFinal();
		// a file where the upload's folder goes: the upload fails
		assertTrue(new File(app.getFilesDir(), "socialauth").mkdirs());
		// A plain file where the provider's upload folder goes makes the upload fail.
		assertTrue(new File(app.getFilesDir(), "socialauth/twitter").createNewFile());
		click(f, R.id.btn_twitter);
		PostMessageActivity post = start(PostMessageActivity.class, shadowOf(f).getNextStartedActivity());
		click(post, R.id.btn_send);
		for (int t = 0; t < 200 && !post.isFinishing(); t++) {
			Thread.sleep(25);
			idle();
		}
		// The failure is reported as a toast with this exact text.
		assertEquals("Share error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesProjectFromHomeList() throws Exception {
		process(takePhoto());
		// The controller is kept so the same home screen can be paused and resumed later.
		ActivityController<HomeActivity> homeCtrl = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(1, homeCount(homeCtrl.get()));
		FinalScreenActivity f = reopenFromHome(homeCtrl.get());
		click(f, R.id.btn_delete);

		Intent back = shadowOf(f).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(f.isFinishing());
		// Deleting removes the project's full-size images as well as its list entry.
		assertEquals(0, new File(app.getExternalFilesDir(null), Project.IMAGE_DIR_ORIG).list().length);
		// Pausing and resuming makes the home screen rebuild its list from disk.
		homeCtrl.pause().resume();
		assertEquals(0, homeCount(homeCtrl.get()));
	}

	@Test
	public void homeReturnsToReloadedHomeScreen() throws Exception {
		ActivityController<HomeActivity> homeCtrl = Robolectric.buildActivity(HomeActivity.class).setup();
		// The list is empty before processing, so the single row seen later is the new project.
		assertEquals(0, homeCount(homeCtrl.get()));
		process(takePhoto());
		FinalScreenActivity f = openFinal();
		click(f, R.id.btn_home);

		Intent back = shadowOf(f).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// The intent must carry CLEAR_TOP, so the home screen already in the stack is reused
		// rather than stacked again.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(f.isFinishing());
		homeCtrl.pause().resume();
		assertEquals(1, homeCount(homeCtrl.get()));
	}

	/** Draws the screen, which places the markers, and returns each marker's matrix. */
	private static List<float[]> markers(MarkerActivity m) {
		// Drawing the whole window runs layout and drawing, which place the markers; without it
		// their matrices are not yet set.
		idle();
		View root = m.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		List<float[]> out = new ArrayList<float[]>();
		ViewGroup container = (ViewGroup) m.findViewById(R.id.lay_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Only SmartImageView children are markers; other children of the container are
			// skipped.
			if (container.getChildAt(i) instanceof SmartImageView) {
				out.add(((SmartImageView) container.getChildAt(i)).getValues());
			}
		}
		return out;
	}

	@Test
	public void backReopensMarkersWhereTheyWere() throws Exception {
		Project p = takePhoto();
		MarkerActivity m = Robolectric.buildActivity(MarkerActivity.class).setup().get();
		List<float[]> before = markers(m);
		assertEquals(3, before.size());
		// Child 0 of the container is the first marker.
		SmartImageView belly = (SmartImageView) ((ViewGroup) m.findViewById(R.id.lay_container)).getChildAt(0);
		// Moving its matrix directly stands in for a drag.
		belly.getMatrix().postTranslate(30, 40);
		List<float[]> moved = markers(m);
		// Value 2 of the first marker's nine must change, showing the move reached what getValues
		// reports.
		assertNotEquals(before.get(0)[2], moved.get(0)[2], 0.01f);
		click(m, R.id.btn_go);
		// Go must start the next screen before the project is processed.
		assertNotNull(shadowOf(m).getNextStartedActivity());
		process(p);
		FinalScreenActivity f = openFinal();
		// Back must reopen the markers screen with the positions Go saved.
		click(f, R.id.btn_back);

		MarkerActivity again = start(MarkerActivity.class, shadowOf(f).getNextStartedActivity());
		assertTrue(f.isFinishing());
		assertFalse(again.isFinishing());
		List<float[]> restored = markers(again);
		for (int i = 0; i < 3; i++) {
			for (int v = 0; v < 9; v++) {
				// All nine values of all three markers must match within 0.01 of where they were
				// left.
				assertEquals(moved.get(i)[v], restored.get(i)[v], 0.01f);
			}
		}
	}
}
