package com.zentarel.preggobooth.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad from the ad server and keeps it with Dao: the description under "ad_response", its
 * button image under "ad_button" and its animation image under "ad_anim". Runs off the UI thread.
 */
public class AdService {

	/**
	 * Address of the ad description: JSON with "page", "button" and "anim" addresses, each absolute
	 * or relative to this one. By default the stand-in ad server on this machine.
	 */
	public static String AD_SERVER_URL = "http://127.0.0.1:8089/ad.json";

	private static final int TIMEOUT_MS = 5000;

	/**
	 * Does nothing when offline. Stores nothing unless the description and both images all arrive,
	 * so an unreachable server or a bad answer leaves the app as it was.
	 */
	public static void getAds(Activity activity) {
		if (!ConnectionUtils.isConnected(activity)) {
			return;
		}
		try {
			URL base = new URL(AD_SERVER_URL);
			JSONObject json = new JSONObject(new String(download(base), "UTF-8"));
			AdResponse ad = new AdResponse(new URL(base, json.getString("page")).toString(),
					new URL(base, json.getString("button")).toString(),
					new URL(base, json.getString("anim")).toString());
			Bitmap button = downloadImage(ad.getButtonUrl());
			Bitmap anim = downloadImage(ad.getAnimUrl());

			Dao dao = new Dao(activity);
			dao.saveImage("ad_button", button);
			dao.saveImage("ad_anim", anim);
			// Saved last: readers check for the response before reading the images.
			dao.saveObject("ad_response", ad);
		} catch (IOException e) {
			Log.w("ads", "no ad: " + e);
		} catch (JSONException e) {
			Log.w("ads", "bad ad description: " + e);
		}
	}

	private static Bitmap downloadImage(String url) throws IOException {
		byte[] data = download(new URL(url));
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (image == null) {
			throw new IOException("not an image: " + url);
		}
		return image;
	}

	private static byte[] download(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
