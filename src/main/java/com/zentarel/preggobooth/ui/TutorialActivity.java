/*
 * Shows a paged tutorial whose pages come from TutorialAdapter, with a popup image over the pager
 * that matches the selected page. Fragment buttons move one page forward or back through the
 * navigation listener, and the back key walks back a page until the first page, where it leaves
 * the activity. Touching the popup's top-right corner, a square with sides of x_button_size,
 * clears it.
 */
package com.zentarel.preggobooth.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.adapters.TutorialAdapter;
import com.zentarel.preggobooth.fragments.TutorialFragment;
import com.zentarel.preggobooth.service.GoogleAnalyticsHelper;

public class TutorialActivity extends BaseFragmentActivity {

    /**
     * One popup per page, indexed by the selected page position from onPageSelected.
     */
    private int[] tutorialPopups = new int[]{R.drawable.pop_up_tutoriale1, R.drawable.pop_up_tutoriale2,
            R.drawable.pop_up_tutoriale3, R.drawable.pop_up_tutoriale4};

    private TutorialAdapter adapter;
    private float xButtonSize;

    private ViewPager view_pager;
    private ImageView iv_tutorial_box;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adapter = new TutorialAdapter(getSupportFragmentManager());
        // Side of the close area in pixels, since getDimension converts the resource to pixels.
        xButtonSize = getResources().getDimension(R.dimen.x_button_size);
        setContentView(R.layout.activity_tutorial);
        super.onCreate(savedInstanceState);
        GoogleAnalyticsHelper.getInstance(this).trackView(this);
    }
	
    @Override
    protected void linkUI() {
        view_pager = (ViewPager)findViewById(R.id.view_pager);
        iv_tutorial_box = (ImageView)findViewById(R.id.iv_tutorial_box);
    }

    @Override
    protected void setData() {
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void setAction() {
        adapter.setNavigationListener(new TutorialFragment.ITutorialNavigationListener() {
			
			@Override
			public void onNextPressed(int currentFrag) {
				// ViewPager clamps the index to its page range, so next on the last page or back
				// on the first page stays put.
				view_pager.setCurrentItem(currentFrag+1);
			}
			
			@Override
			public void onBackPressed(int currentFrag) {
				view_pager.setCurrentItem(currentFrag-1);
			}
		});
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int pos) {
				// Selecting page 2 shows pop_up_tutoriale3, since positions start at 0.
				iv_tutorial_box.setBackgroundResource(tutorialPopups[pos]);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        iv_tutorial_box.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				
				// touch in the top-right close button area hides the popup
				if (y <= xButtonSize){
					// Example: with a width of 600 and xButtonSize 60, a touch at x 560, y 30
					// gives 600 - 560 = 40, and both 40 and 30 are within 60, so the popup is
					// cleared.
					if (iv_tutorial_box.getWidth() - x <= xButtonSize){
						Log.d("db", "close");
						// Resource 0 removes the background, hiding the popup until another page
						// is selected.
						iv_tutorial_box.setBackgroundResource(0);
					}
				}
				// Returning false leaves the touch unconsumed; for a down event this also means
				// the rest of that gesture is not sent to this listener.
				return false;
			}
		});
    }

    

    @Override
    public void onBackPressed() {
        int item = view_pager.getCurrentItem();
        // On the first page back leaves the activity as usual; on any later page it moves one page
        // back instead.
        if ( item <= 0){
            super.onBackPressed();
        }
        else{
            view_pager.setCurrentItem(item - 1);
        }
    }
}
