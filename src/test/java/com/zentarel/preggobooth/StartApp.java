package com.zentarel.preggobooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): the application from the manifest, then the launcher
 * activity, and the screen that each screen opens as it closes, until one stays; prints that screen
 * (and what it opened on top) and writes it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen;
		do {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			// Lets the screen's worker threads finish and their posts run.
			for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			intent = shadowOf(screen).getNextStartedActivity();
		} while (screen.isFinishing() && intent != null);
		System.out.println("Screen shown: " + screen.getClass().getSimpleName());
		if (intent != null) {
			System.out.println("Opened on top of it: " + intent.getComponent().getShortClassName());
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir", "target"), "screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
