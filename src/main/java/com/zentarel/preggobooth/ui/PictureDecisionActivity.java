/*
 * Offers two ways to get a picture. The choose button opens ChoosePictureActivity and the take
 * button opens TakePictureActivity, each first logging a "SelectImageEvent" through
 * GoogleAnalyticsHelper.
 */
package com.zentarel.preggobooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.service.GoogleAnalyticsHelper;

public class PictureDecisionActivity extends BaseActivity {
	private Button btn_choose;
	private Button btn_take;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that findViewById in linkUI can resolve the
		// buttons.
		setContentView(R.layout.picture_decision_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void linkUI() {
		btn_choose = (Button) findViewById(R.id.btn_choose);
		btn_take = (Button) findViewById(R.id.btn_take);
	}

	@Override
	protected void setAction() {
		btn_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action name tells library picks apart from camera shots in the logged event.
				GoogleAnalyticsHelper.getInstance(PictureDecisionActivity.this)
						.trackEvent("SelectImageEvent", "SelectLibraryImage");
				startActivity(new Intent(mContext, ChoosePictureActivity.class));
			}
		});

		btn_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsHelper.getInstance(PictureDecisionActivity.this)
						.trackEvent("SelectImageEvent", "TakeCameraImage");
				startActivity(new Intent(mContext, TakePictureActivity.class));
			}
		});
	}

	@Override
	protected void setData() {

	}

}
