package com.zentarel.preggobooth.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.zentarel.preggobooth.app.MyApplication;

/**
 * Base of the app's screens. Subclasses set their content view before calling onCreate, which
 * then runs linkUI, setData and setAction in that order.
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MyApplication.activityCreated(this);
		linkUI();
		setData();
		setAction();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.activityDestroyed(this);
		super.onDestroy();
	}

	protected abstract void linkUI();

	protected abstract void setData();

	protected abstract void setAction();
}
