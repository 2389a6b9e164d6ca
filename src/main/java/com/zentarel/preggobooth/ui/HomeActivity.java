/*
 * Shows the home screen: a list of saved projects, plus buttons for starting a new picture, the
 * tutorial, the info page and an ad page. Thumbnails come from static fields on SdCardImageLoader,
 * which this activity takes over and then clears. A reload flag set there makes onResume rebuild
 * the list. setData adds the header and footer, and setAdapter then places the start button
 * according to whether any projects exist. Tapping a project makes it the temp project in
 * ProjectsController and opens the final screen.
 */
package com.zentarel.preggobooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.adapters.HomeAdapter;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.controllers.ThumbProject;
import com.zentarel.preggobooth.service.Dao;
import com.zentarel.preggobooth.utils.AndroidFirstLaunchUtil;
import com.zentarel.preggobooth.utils.AppRateUtil;
import com.zentarel.preggobooth.utils.SdCardImageLoader;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {
	private Button btn_start;
	private ListView lv_projects;
	private View mHeader;
	private View mFooter;
	private HomeAdapter mHomeAdapter;
	private Button btn_questions;
	private Button btn_info;
	private ImageView img_ad_button;
	private View lay_projects;
	/**
	 * The list this activity owns. The static field it came from is nulled, so a later onCreate
	 * finds it empty and loads again.
	 */
	private ArrayList<ThumbProject> thumbProjects;
    private AdView ad;
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zentarel.preggobooth.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// On first launch the tutorial is started on top, but creation continues, so the home
		// screen is already waiting underneath when the tutorial closes.
		if (AndroidFirstLaunchUtil.isFirstLaunch(this)) {
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
		}
		
		AppRateUtil.displayRateDialogIfNeeded(this);
		
		// Fullscreen is requested before setContentView installs the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (thumbProjects == null) {
			// Loads only when no list is waiting in the loader. Loading here also clears the
			// reload flag, so onResume does not load a second time straight away.
			if (SdCardImageLoader.thumbProjects == null) {
				SdCardImageLoader.loadThumbImages(getApplicationContext());
				SdCardImageLoader.reload = false;
			}
			thumbProjects = SdCardImageLoader.thumbProjects;
			// Hand-off: the list now belongs to this activity and the static slot is emptied.
			SdCardImageLoader.thumbProjects = null;

		}
		// The layout is set before super.onCreate because findViewById returns null until a
		// content view exists.
		setContentView(R.layout.home_activity);
		super.onCreate(savedInstanceState);
	}
	
	

	/* (non-Javadoc)
	 * @see com.zentarel.preggobooth.ui.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The reload flag is raised outside this class when projects change. The list is then
		// reloaded, taken over and rebound, and the flag is cleared so later resumes skip the
		// reload.
		if (SdCardImageLoader.reload) {
			SdCardImageLoader.loadThumbImages(getApplicationContext());
			SdCardImageLoader.reload = false;
			thumbProjects = SdCardImageLoader.thumbProjects;
			SdCardImageLoader.thumbProjects = null;
			setAdapter();
		}
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zentarel.preggobooth.ui.BaseActivity#linkUI()
	 */
	@Override
	protected void linkUI() {
		lv_projects = (ListView) findViewById(R.id.lv_projects);
		btn_start = (Button) findViewById(R.id.btn_start);
		// Header and footer are inflated without a parent; setData attaches them to the list.
		mHeader = getLayoutInflater().inflate(R.layout.home_activity_header,
				null);
		mFooter = getLayoutInflater().inflate(R.layout.home_activity_footer,
				null);
		btn_questions = (Button) findViewById(R.id.btn_questions);
		btn_info = (Button) findViewById(R.id.btn_info);
		img_ad_button = (ImageView) findViewById(R.id.img_ad_button);
		lay_projects = findViewById(R.id.lay_projects);
		ad = (AdView) findViewById(R.id.ad);
		
	}

	private void setAdapter() {
		mHomeAdapter = new HomeAdapter(this, thumbProjects);
		lv_projects.setAdapter(mHomeAdapter);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_start.getLayoutParams();
		// With no projects, the projects panel is hidden and the start button is unanchored from
		// the bottom (a rule value of 0 removes the rule) and pushed down by start_margin_top.
		// Otherwise the button is pinned to the bottom, below the visible list.
		if (thumbProjects.size() == 0) {
			lay_projects.setVisibility(View.INVISIBLE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.topMargin = (int) getResources().getDimension(
					R.dimen.start_margin_top);
		} else {
			lay_projects.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.topMargin = 0;
		}
		btn_start.setLayoutParams(params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zentarel.preggobooth.ui.BaseActivity#setAction()
	 */
	@Override
	protected void setAction() {
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						PictureDecisionActivity.class));
			}
		});
		btn_questions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, TutorialActivity.class));
			}
		});

		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, InfoActivity.class));
			}
		});
		lv_projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// position 0 is the header view
				if (pos != 0 && pos <= thumbProjects.size()) {
					// List positions are shifted by one for the header, so pos 1 is project 0. The
					// pos <= size check also ignores the footer: with 3 projects the items are 1
					// to 3 and the footer is 4.
					ThumbProject project = thumbProjects.get(pos - 1);
					// The tapped project is registered by name as the temp project before the
					// final screen opens.
					ProjectsController.getInstance().createNewTempProject(
							project.getProjectName(), getApplicationContext());
					Intent intent = new Intent(HomeActivity.this,
							FinalScreenActivity.class);
					HomeActivity.this.startActivity(intent);

				}
			}
		});

		img_ad_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, AdActivity.class));
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zentarel.preggobooth.ui.BaseActivity#setData()
	 */
	@Override
	protected void setData() {
		// Header and footer are added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		lv_projects.addHeaderView(mHeader);
		lv_projects.addFooterView(mFooter);
		setAdapter();
		Dao dao = new Dao(this);
		// The ad button's image is read from the local Dao under the key "ad_button".
		img_ad_button.setImageBitmap(dao.getImage("ad_button"));
	}

}
