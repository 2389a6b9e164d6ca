/*
 * Base for fragment-hosting screens: onCreate registers the activity with the application, then
 * calls linkUI, setData and setAction in that order. Subclasses that look up views in linkUI must
 * set their layout before calling super.onCreate. Start and stop are reported to the analytics
 * tracker, and destruction is reported before the framework's own teardown.
 */
package com.zentarel.preggobooth.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.zentarel.preggobooth.app.MyApplication;

/**
 * BaseActivity on support-v4's FragmentActivity, for the screens that host fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The activity itself, kept so that anonymous listeners in subclasses have a Context.
	 */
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
