/*
 * About screen whose buttons open fixed addresses through implicit intents: three web pages with
 * ACTION_VIEW, and a feedback mail with a mailto ACTION_SENDTO. Back just closes the screen. Only
 * the mail intent is wrapped to catch a missing handler, which it reports with a short toast.
 */
package com.zentarel.preggobooth.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zentarel.preggobooth.R;

/**
 * About screen: buttons to the web site, feedback by e-mail, and the Facebook and Twitter pages.
 */
public class InfoActivity extends BaseActivity {

	// The addresses each button opens (neutral examples).
	public static final String URL_WWW = "https://www.example.com/";
	/**
	 * A bare address; the feedback button prefixes it with mailto: when it builds its intent.
	 */
	public static final String EMAIL_FEEDBACK = "feedback@example.com";
	public static final String URL_FACEBOOK = "https://www.example.com/facebook";
	public static final String URL_TWITTER = "https://www.example.com/twitter";

	private Button btn_www;
	private Button btn_feedback;
	private Button btn_facebook;
	private Button btn_twitter;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void linkUI() {
		btn_www = (Button) findViewById(R.id.btn_www);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_facebook = (Button) findViewById(R.id.btn_facebook);
		btn_twitter = (Button) findViewById(R.id.btn_twitter);
		btn_back = (Button) findViewById(R.id.btn_back);
	}

	/**
	 * Nothing to fill: the screen has no data beyond its layout.
	 */
	@Override
	protected void setData() {
	}

	@Override
	protected void setAction() {
		btn_www.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW with a web Uri lets the system choose a browser or an app that
				// handles the link.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WWW)));
			}
		});
		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_SENDTO with a mailto Uri targets mail apps and prefills the
					// recipient.
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL_FEEDBACK)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, R.string.no_mail_client, Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK)));
			}
		});
		btn_twitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TWITTER)));
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing returns to whichever screen started this one.
				finish();
			}
		});
	}
}
