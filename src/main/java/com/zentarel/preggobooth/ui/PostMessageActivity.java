/*
 * Collects a message and shares it through SocialAuthUtil's singleton, using whichever provider it
 * currently holds. Twitter gets its own send button image, and cancel simply closes the screen.
 */
package com.zentarel.preggobooth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.utils.SocialAuthUtil;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class PostMessageActivity extends BaseActivity {
	private Button btn_cancel;
	private Button btn_send;
	private EditText edt_message;
	private SocialAuthUtil socialUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_post_message);
		super.onCreate(savedInstanceState);
		socialUtil = SocialAuthUtil.getInstance();
		// btn_send is read after super.onCreate, so linkUI must already have assigned it by this
		// point.
		if (socialUtil.getCurrentProvider() == SocialAuthAdapter.Provider.TWITTER) {
			btn_send.setBackgroundResource(R.drawable.btn_sent_twitter);
		}
	}

	@Override
	protected void linkUI() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_send = (Button) findViewById(R.id.btn_send);
		edt_message = (EditText) findViewById(R.id.edt_message);
	}

	@Override
	protected void setAction() {
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time, so every edit made before the tap is included in
				// what is shared.
				socialUtil.share(PostMessageActivity.this, edt_message
						.getText().toString());
			}
		});
	}

	@Override
	protected void setData() {

	}

}
