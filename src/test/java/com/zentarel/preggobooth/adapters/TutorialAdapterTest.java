/*
 * Robolectric tests for the tutorial. One builds the tutorial screen, reads the position argument
 * of each page fragment from the pager's adapter, and expects start, two middles, then end. The
 * other checks that the body state's opposite swaps normal and flipped in both directions.
 */
package com.zentarel.preggobooth.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.enums.EBodyState;
import com.zentarel.preggobooth.enums.ETutorialPosition;
import com.zentarel.preggobooth.fragments.TutorialFragment;
import com.zentarel.preggobooth.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialAdapterTest {

	@Test
	public void pagesAreStartMiddleEnd() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
		List<Object> positions = new ArrayList<Object>();
		for (int pos = 0; pos < adapter.getCount(); pos++) {
			// The cast requires the pager's adapter to be a TutorialAdapter; each page's position
			// is the serializable stored under TUTORIAL_POS in its fragment arguments.
			positions.add(((TutorialAdapter) adapter).getItem(pos).getArguments().getSerializable(TutorialFragment.TUTORIAL_POS));
		}
		assertEquals(Arrays.asList(ETutorialPosition.START, ETutorialPosition.MIDDLE, ETutorialPosition.MIDDLE,
				ETutorialPosition.END), positions);
	}

	@Test
	public void bodyStateOppositeFlips() {
		assertEquals(EBodyState.FLIPED, EBodyState.getOpposite(EBodyState.NORMAL));
		assertEquals(EBodyState.NORMAL, EBodyState.getOpposite(EBodyState.FLIPED));
	}
}
