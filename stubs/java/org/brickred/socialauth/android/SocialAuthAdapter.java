// Stand-in for the SocialAuth SDK (not served by any registry): sign-in completes at once, and an
// upload is kept in the app's files dir, under socialauth/<provider>/, as the image file and a
// .txt file holding the message.
package org.brickred.socialauth.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK, TWITTER
	}

	private final DialogListener listener;
	private Activity activity;
	private Provider provider;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void authorize(Activity activity, Provider provider) {
		this.activity = activity;
		this.provider = provider;
		listener.onComplete(new Bundle());
	}

	public void uploadImage(String message, String fileName, Bitmap bitmap, int quality) throws Exception {
		File dir = new File(activity.getFilesDir(), "socialauth/" + provider.name().toLowerCase());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
				throw new IOException("cannot encode " + fileName);
			}
		} finally {
			out.close();
		}
		Writer writer = new FileWriter(new File(dir, fileName + ".txt"));
		try {
			writer.write(message);
		} finally {
			writer.close();
		}
	}
}
