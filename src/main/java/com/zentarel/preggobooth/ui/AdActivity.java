package com.zentarel.preggobooth.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentarel.preggobooth.service.AdResponse;
import com.zentarel.preggobooth.service.Dao;

/**
 * Shows the stored ad's page (no layout: a WebView fills the screen). With no stored ad it closes.
 */
public class AdActivity extends BaseActivity {

	private WebView web_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		web_ad = new WebView(this);
		setContentView(web_ad);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void linkUI() {
	}

	@Override
	protected void setData() {
		AdResponse adResponse = (AdResponse) new Dao(this).getObject("ad_response");
		if (adResponse == null) {
			finish();
			return;
		}
		web_ad.loadUrl(adResponse.getPageUrl());
	}

	@Override
	protected void setAction() {
		// Links on the ad's page open in this view.
		web_ad.setWebViewClient(new WebViewClient());
	}
}
