package com.zentarel.preggobooth.custom;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zentarel.preggobooth.enums.EKey;
import com.zentarel.preggobooth.ui.MarkerActivity;

import java.util.LinkedHashMap;

/**
 * Clear layer over the markers that takes the touches on the picture. A touch on a marker's hand
 * selects that marker through the activity, a double tap on a hand turns its marker off or on, and
 * every touch goes on to the selected marker, which drags, pinches and reports taps outside itself.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private MarkerActivity activity;
	private LinkedHashMap<EKey, SmartImageView> map;
	private SmartImageView selectedImage;

	// hand under the finger at ACTION_DOWN; the last hand tapped, and when, to tell a double tap
	private SmartImageView downImage;
	private float downX;
	private float downY;
	private SmartImageView tappedImage;
	private long tapTime;
	private boolean toggled;

	public CustomRelativeLayout(MarkerActivity activity, LinkedHashMap<EKey, SmartImageView> map) {
		super(activity);
		this.activity = activity;
		this.map = map;
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The marker that gets the touches from now on, or null when none is selected. The one
	 * selected before is let go; a tap outside the new one starts the activity's hide timer.
	 */
	public void registerSmartImageView(SmartImageView image) {
		if (selectedImage != null && selectedImage != image) {
			selectedImage.setSelected(false);
			selectedImage.setOnClickOutsideListener(null);
		}
		selectedImage = image;
		if (image != null) {
			image.setOnClickOutsideListener(new SmartImageView.IOnClickOutside() {

				@Override
				public void onClickOutside() {
					activity.deselectImageView();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			downImage = findHand(event.getX(), event.getY());
			toggled = false;
			if (downImage != null) {
				if (downImage != selectedImage) {
					activity.handElements(downImage.getKey());
				}
				if (downImage == tappedImage
						&& event.getEventTime() - tapTime <= ViewConfiguration.getDoubleTapTimeout()) {
					downImage.toogle();
					toggled = true;
				}
			}
		}

		if (selectedImage == null) {
			return false;
		}

		if (action == MotionEvent.ACTION_UP && downImage != null) {
			// a touch that began on a hand is no tap outside, so its end is not passed on
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			boolean tap = Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop;
			tappedImage = tap && !toggled ? downImage : null;
			tapTime = event.getEventTime();
			return true;
		}

		return selectedImage.onTouchEvent(event);
	}

	/**
	 * The marker whose hand lies under the point, the selected one first.
	 */
	private SmartImageView findHand(float x, float y) {
		if (selectedImage != null && selectedImage.containsPoint(x, y)) {
			return selectedImage;
		}
		for (SmartImageView image : map.values()) {
			if (image.containsPoint(x, y)) {
				return image;
			}
		}
		return null;
	}
}
