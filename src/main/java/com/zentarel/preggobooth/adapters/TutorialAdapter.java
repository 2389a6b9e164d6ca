/*
 * Supplies the tutorial pager with one fragment per drawable in the tutorials array, four screens
 * in all. Each fragment gets its background resource, a START/MIDDLE/END position and the shared
 * navigation listener, so setNavigationListener must run before the pager asks for items.
 */
package com.zentarel.preggobooth.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.enums.ETutorialPosition;
import com.zentarel.preggobooth.fragments.TutorialFragment;

public class TutorialAdapter extends FragmentStatePagerAdapter
{
	private int[] tutorials = { R.drawable.tutorial_screen_1, R.drawable.tutorial_screen_2, R.drawable.tutorial_screen_3, R.drawable.tutorial_screen_4 };
	
	private TutorialFragment.ITutorialNavigationListener navigationListener;
	
	/**
	 * Reassigned on every getItem call, so it only ever holds the most recently built fragment.
	 */
	private TutorialFragment fragment;

	private ETutorialPosition tutorialPosition;
	
	public TutorialAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void setNavigationListener(TutorialFragment.ITutorialNavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public Fragment getItem(int pos) {

		// The listener is read at creation time, so one set later does not reach fragments built
		// earlier.
		fragment = new TutorialFragment();
		fragment.setNavigationListener(this.navigationListener, pos);

		Bundle bundle = new Bundle();

		bundle.putInt(TutorialFragment.BACKGROUND_RES_ID, tutorials[pos]);

		// With four screens, position 0 is START, 3 is END and 1 and 2 are MIDDLE; a single-screen
		// array would mark its only page START.
		if (pos == 0) {
			tutorialPosition = ETutorialPosition.START;
		} else if (pos == tutorials.length - 1) {
			tutorialPosition = ETutorialPosition.END;
		} else {
			tutorialPosition = ETutorialPosition.MIDDLE;
		}

		bundle.putSerializable(TutorialFragment.TUTORIAL_POS, tutorialPosition);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return tutorials.length;
	}
}
