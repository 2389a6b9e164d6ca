/*
 * Runs the start from the launcher against a local HTTP server that serves files from
 * stubs/adserver, plus a few special paths that give broken or delayed answers. The static
 * AdService.AD_SERVER_URL points at that server before each test and goes back to its default
 * afterwards. A start resolves the launcher intent, waits for the splash worker thread, runs what
 * it posted, and then builds the home screen from the intent it started. Two latches let a test
 * hold the ad reply until the splash screen is gone.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.urbanairship.push.PushManager;
import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.service.AdService;
import com.zentarel.preggobooth.service.Dao;
import com.zentarel.preggobooth.utils.SdCardImageLoader;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The start from the launcher, with the stand-in ad server (stubs/adserver) or none. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * AD_SERVER_URL is a mutable static shared by every test in the process, so its starting value
	 * is kept here to put back.
	 */
	private static final String DEFAULT_AD_SERVER = AdService.AD_SERVER_URL;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * asked opens when the server receives slow.json; answer is opened by the test to let that
	 * reply go out.
	 */
	private final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void serveAds() throws Exception {
		// Clears a static field that would otherwise carry over between tests in the same process.
		SdCardImageLoader.thumbProjects = null;
		// Port 0 takes any free port; url reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// slow.json waits up to 10 seconds for the test's go-ahead, then is answered as
			// ad.json.
			if (path.equals("/slow.json")) { // ad.json, once the test lets it
				asked.countDown();
				try { answer.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				path = "/ad.json";
			}
			File file = new File("stubs/adserver" + path);
			// bad.json gets a body that is not JSON and noimage.json gets a fixed answer; any
			// other path gets its file under stubs/adserver, or no body when there is none.
			byte[] body = path.equals("/bad.json") ? "not json".getBytes()
					: path.equals("/noimage.json") ? "{page:'ad.html',button:'none.png',anim:'ad_anim.png'}".getBytes()
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// With HttpExchange a length of -1 means no body, which goes with the 404.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		AdService.AD_SERVER_URL = url("ad.json");
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once; withNoServerStartStillReachesHomeWithNoAd has
		// already stopped it, so this runs a second time there.
		server.stop(0);
		AdService.AD_SERVER_URL = DEFAULT_AD_SERVER;
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private ActivityController<? extends Activity> launch() throws Exception {
		// The launcher intent from the manifest, so the test starts at whatever activity is the
		// entry point.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
	}

	/** Waits for the splash worker, then runs what it posted. */
	private static void finishSplashWorker() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The splash worker is found among all live threads and joined for up to 10 seconds.
			if (t instanceof SplashActivity.SplashThread) t.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HomeActivity startToHome() throws Exception {
		Activity splash = launch().get();
		finishSplashWorker();
		assertTrue(splash instanceof SplashActivity && splash.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		shadowOf(app).clearNextStartedActivities(); // the first launch's tutorial
		return activity;
	}

	@Test
	public void startStoresTheAdThatHomeAdScreenAndProcessingShow() throws Exception {
		ImageView adButton = (ImageView) startToHome().findViewById(R.id.img_ad_button);
		// The button shows the image fetched at start; the pixel check tells it apart from an
		// empty drawable.
		assertEquals(0xFFE04080, ((BitmapDrawable) adButton.getDrawable()).getBitmap().getPixel(1, 1));
		adButton.performClick();
		Activity adScreen = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView page = (WebView) ((ViewGroup) adScreen.findViewById(android.R.id.content)).getChildAt(0);
		// The ad screen loads the page the stored answer names, resolved against the server's
		// address.
		assertEquals(url("ad.html"), shadowOf(page).getLastLoadedUrl());

		// processing a photo shows the ad's animation image (in the fallback: no GLES 2.0 here)
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Project project = ProjectsController.getInstance().createNewTempProject(app);
		project.setFullQualityImageAndCleanOldOne(photo);
		project.setCroppedBitmap(photo.copy(Bitmap.Config.ARGB_8888, false));
		// Builds the intent directly; only the crop box is a real rectangle, covering the whole
		// 40x40 photo.
		Intent go = new Intent(app, ProcessingImageActivity.class)
				.putExtra(ProcessingImageActivity.CROP_BOX, new Rectangle(0, 0, 40, 40, 1f, 1f))
				.putExtra(ProcessingImageActivity.BELLY_BOX, new Rectangle(false))
				.putExtra(ProcessingImageActivity.BUTT_BOX, new Rectangle(false))
				.putExtra(ProcessingImageActivity.CHEST_BOX, new Rectangle(false));
		ViewGroup root = (ViewGroup) Robolectric.buildActivity(ProcessingImageActivity.class, go).setup().get()
				.findViewById(R.id.lay_root);
		// The animation image is the root's last child.
		ImageView anim = (ImageView) root.getChildAt(root.getChildCount() - 1);
		assertEquals(0xFF30A0E0, ((BitmapDrawable) anim.getDrawable()).getBitmap().getPixel(1, 1));
		// Up to 600 rounds of 50 ms, about 30 seconds, for the worker to open the final screen.
		for (int i = 0; i < 600 && shadowOf(app).peekNextStartedActivity() == null; i++) { // the worker's end
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(FinalScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoServerStartStillReachesHomeWithNoAd() throws Exception {
		// With the server gone before the launch, the ad fetch fails.
		server.stop(0);
		HomeActivity home = startToHome();
		assertNull(new Dao(app).getObject("ad_response"));
		assertNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_ad_button)).getDrawable()).getBitmap());
		// With no stored ad the ad screen finishes at once.
		assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
	}

	@Test
	public void badAnswersAndOfflineStoreNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(InfoActivity.class).get();
		Dao dao = new Dao(app);
		for (String name : new String[] { "bad.json", "missing.json", "noimage.json", "ad.json" }) {
			// For ad.json the network is removed first, so even a good answer cannot be fetched.
			if (name.equals("ad.json")) { // offline
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			AdService.AD_SERVER_URL = url(name);
			// The assertions straight after the call expect getAds to have finished by the time it
			// returns.
			AdService.getAds(activity);
			assertNull(name, dao.getObject("ad_response"));
			assertNull(name, dao.getImage("ad_button"));
		}
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() throws Exception {
		AdService.AD_SERVER_URL = url("slow.json");
		ActivityController<? extends Activity> splash = launch();
		// Waits until the splash worker's request reaches the server, which then holds the reply.
		assertTrue(asked.await(10, TimeUnit.SECONDS)); // the worker is fetching the ad
		splash.pause().stop().destroy();
		// The reply is released only after the splash screen is destroyed.
		answer.countDown();
		finishSplashWorker();
		// A worker that ends after its screen is gone must start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openedPushStartsTheSplashInANewTask() {
		// Delivers a notification-opened broadcast; the start it causes is posted, hence the idle.
		PushManager.shared().deliver(PushManager.ACTION_NOTIFICATION_OPENED, "New look!");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
