package com.zentarel.preggobooth.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentarel.preggobooth.utils.SdCardImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Keeps serializable objects and images by key in the app's own files dir. A missing key reads as
 * null.
 */
public class Dao {

	private final File dir;

	public Dao(Context context) {
		dir = new File(context.getFilesDir(), "dao");
		dir.mkdirs();
	}

	public void saveObject(String key, Serializable object) {
		SdCardImageLoader.serializeObject(object, new File(dir, key).getAbsolutePath());
	}

	public Object getObject(String key) {
		return SdCardImageLoader.deserializeObject(new File(dir, key).getAbsolutePath());
	}

	public void saveImage(String key, Bitmap image) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, key));
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public Bitmap getImage(String key) {
		File file = new File(dir, key);
		// Checked first: not every decoder answers null for a missing file.
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
