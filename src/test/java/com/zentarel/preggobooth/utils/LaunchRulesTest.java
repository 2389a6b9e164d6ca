/*
 * Checks that the home screen opens the tutorial on the first launch only: HomeActivity is built
 * twice in one test, and the first-launch state recorded by the first build makes the second open
 * nothing.
 */
package com.zentarel.preggobooth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zentarel.preggobooth.ui.HomeActivity;
import com.zentarel.preggobooth.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AndroidFirstLaunchUtil as the home screen uses it (the rate dialog's launches: HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void tutorialOpensOnTheFirstLaunchOnly() {
		// The first build opens the tutorial; the second build's empty queue shows the first
		// launch was recorded.
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(home()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home()).getNextStartedActivity());
	}
}
