/*
 * Feeds synthetic touch events through the window to MarkerActivity and checks how markers are
 * selected, dragged, scaled by the seek bar and by pinches, turned by the direction circle, and
 * disabled by a double tap. It also checks the controls hiding on a timer, the boxes Go passes to
 * processing, and the markers coming back when the project is restored. start() must run before
 * any touch helper, since it sets the activity, the root view and the container's window offset
 * they use. The shared time field only moves forward, so events and gestures get the gaps the
 * screen uses to tell taps, drags and double taps apart.
 */
package com.zentarel.preggobooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarkerActivityTest {

	private MarkerActivity activity;
	private View root;
	/**
	 * The container's location in the window, so coordinates given in picture space can be turned
	 * into window positions.
	 */
	private int[] picture = new int[2];
	/**
	 * The clock stamped on every event this test dispatches.
	 */
	private long time;

	@Test
	public void markersAreSelectedMovedScaledTurnedAndDisabledAndGoHandsTheirBoxes() {
		// a cropped photo (half the view's size) with a body outline, as the crop screen leaves it
		Bitmap photo = Bitmap.createBitmap(160, 191, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.DKGRAY);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(230, 190, 170));
		c.drawOval(new RectF(0, 0, 160, 191), paint);
		Project project = ProjectsController.getInstance().createNewTempProject(RuntimeEnvironment.getApplication());
		project.setCroppedBitmap(photo);
		// A crop box starting at (40, 60) with scale 2 on each axis; Go must pass its left edge
		// through unchanged.
		Rectangle cropBox = new Rectangle(40, 60, 160, 191, 2f, 2f);
		cropBox.setOrientedRight(true);
		project.setCropRectangle(cropBox);

		start();
		// The screen must show the very bitmap the project holds, not a copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_picture)).getDrawable()).getBitmap());
		// The container's children are in the order chest, belly, butt.
		SmartImageView chest = marker(0), belly = marker(1), butt = marker(2);
		float[] hand = chest.getHandPosition();
		float size = chest.getPosition()[2] - chest.getPosition()[0];
		assertControls(false);

		// a tap on the rim of the chest's hand, beside the marker, selects it and hides nothing
		tap(hand[0] + 2, (hand[1] + hand[3]) / 2);
		// Four seconds pass, longer than the 3 s hide delay checked below, yet the selected marker
		// keeps the controls shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(chest.isSelected());
		assertEquals("Chest", ((TextView) activity.findViewById(R.id.txt_selected_marker)).getText().toString());
		assertControls(true);

		// drag it by (20, 30)
		float x = hand[0] + 32, y = hand[1] + 32;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			// Four steps of (5, 7.5) add up to the (20, 30) drag.
			touch(MotionEvent.ACTION_MOVE, x + 5 * i, y + 7.5f * i);
		}
		touch(MotionEvent.ACTION_UP, x + 20, y + 30);
		frame();
		assertEquals(hand[0] + 20, chest.getHandPosition()[0], 0.01f);
		assertEquals(hand[1] + 30, chest.getHandPosition()[1], 0.01f);

		// the seek bar's end gives it full size (from 0.65), then a pinch from 40 to 60 px 1.5 times that
		View seekbar = activity.findViewById(R.id.seekbar);
		int[] at = new int[2];
		seekbar.getLocationInWindow(at);
		// A press and release at the seek bar's right end set the largest value.
		touchWindow(MotionEvent.ACTION_DOWN, at[0] + seekbar.getWidth() - 1, at[1] + seekbar.getHeight() / 2f);
		touchWindow(MotionEvent.ACTION_UP, at[0] + seekbar.getWidth() - 1, at[1] + seekbar.getHeight() / 2f);
		frame();
		// The marker starts at a 0.65 scale, so full size is the starting width divided by 0.65.
		assertEquals(size / 0.65f, chest.getPosition()[2] - chest.getPosition()[0], 0.01f);
		x += 20;
		y += 30;
		// Fingers at x - 20 and x + 20 are 40 px apart; they spread to x ± 30, 60 px apart, a 1.5
		// ratio, and the width becomes 90.
		touch(MotionEvent.ACTION_DOWN, x - 20, y);
		pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 20);
		pinch(MotionEvent.ACTION_MOVE, x, y, 25);
		pinch(MotionEvent.ACTION_MOVE, x, y, 30);
		pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 30);
		touch(MotionEvent.ACTION_UP, x - 30, y);
		frame();
		size = chest.getPosition()[2] - chest.getPosition()[0];
		assertEquals(60 * 1.5f, size, 0.01f);

		// a quarter turn of the circle turns the chest and the butt with it
		View circle = activity.directionCircle;
		circle.getLocationInWindow(at);
		float r = circle.getWidth() / 2f;
		// The finger starts right of the centre and moves down to below it, a quarter turn.
		touchWindow(MotionEvent.ACTION_DOWN, at[0] + r * 1.8f, at[1] + r);
		touchWindow(MotionEvent.ACTION_MOVE, at[0] + r * 1.6f, at[1] + r * 1.6f);
		touchWindow(MotionEvent.ACTION_MOVE, at[0] + r, at[1] + r * 1.8f);
		// The circle reports that it is still busy with the gesture before the finger lifts.
		assertTrue(activity.directionCircle.getAction());
		touchWindow(MotionEvent.ACTION_UP, at[0] + r, at[1] + r * 1.8f);
		frame();
		assertEquals(90f, chest.getFullAngle(), 0.01f);
		// The butt turns with the chest but ends at 270°, while the belly stays at 0°.
		assertEquals(270f, butt.getFullAngle(), 0.01f);
		assertEquals(0f, belly.getFullAngle(), 0.01f);

		// a double tap on the belly's hand selects it and turns it off
		float[] bellyHand = belly.getHandPosition();
		tap((bellyHand[0] + bellyHand[2]) / 2, (bellyHand[1] + bellyHand[3]) / 2);
		// The first tap left the clock at T + 420; moving it back to T + 120 puts the second press
		// at T + 520, 100 ms after the first release instead of 400 ms, which makes the two taps a
		// double tap.
		time -= 300;
		tap((bellyHand[0] + bellyHand[2]) / 2, (bellyHand[1] + bellyHand[3]) / 2);
		assertFalse(belly.isImageEnabled());
		assertTrue(belly.isSelected());
		assertFalse(chest.isSelected());

		// a tap outside it hides the controls 3 s later
		tap(100, 100);
		// Still shown after 2.9 s, and hidden once 3.5 s have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertControls(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertControls(false);
		assertFalse(belly.isSelected());

		// Go hands processing the crop box and boxes where the markers now are
		activity.findViewById(R.id.btn_go).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProcessingImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(40, ((Rectangle) next.getSerializableExtra(MarkerActivity.CROP_BOX)).getLeft());
		Rectangle chestBox = (Rectangle) next.getSerializableExtra("chest_shape");
		// view to bitmap ratio 0.5, crop scale 2
		assertEquals((int) ((hand[0] + 20) * 0.5f / 2f), chestBox.getLeft());
		// With a width of 90 px, the box height is 90 / 2.5 = 36.
		int height = (int) (size / 2.5f);
		assertEquals(height, chestBox.getHeight());
		// The box's top sits half its height above the hand's shifted y, so the box is centred on
		// it.
		assertEquals((int) ((hand[1] + 30) / 2f) - height / 2, chestBox.getTop());
		assertEquals(90f, chestBox.getRotationAngle(), 0.01f);
		assertEquals(270f, ((Rectangle) next.getSerializableExtra("butt_shape")).getRotationAngle(), 0.01f);
		// The disabled belly is still sent, marked as off.
		assertFalse(((Rectangle) next.getSerializableExtra("belly_shape")).isEnabled());
		assertTrue(activity.isFinishing());

		// coming back to the markers shows them as they were left
		project.setRestore(true);
		start();
		assertEquals(hand[0] + 20, marker(0).getHandPosition()[0], 0.01f);
		assertEquals(size, marker(0).getPosition()[2] - marker(0).getPosition()[0], 0.01f);
		assertFalse(marker(1).isImageEnabled());
		assertEquals(270f, marker(2).getFullAngle(), 0.01f);
	}

	@Test
	public void twoFingersCarryTheMarkerWithThemAndAPinchScalesWhatIsSaved() {
		Project project = ProjectsController.getInstance().createNewTempProject(RuntimeEnvironment.getApplication());
		project.setCroppedBitmap(Bitmap.createBitmap(160, 191, Bitmap.Config.ARGB_8888));
		project.setCropRectangle(new Rectangle(40, 60, 160, 191, 2f, 2f));
		start();
		SmartImageView chest = marker(0);
		float[] hand = chest.getHandPosition();
		float left = chest.getPosition()[0];
		tap(hand[0] + 2, (hand[1] + hand[3]) / 2);
		// Selecting the marker shows its starting 0.65 scale.
		assertEquals(0.65f, chest.getModel().getPreScale(), 1e-4f);

		// two fingers 40 px apart move 20 px to the right, 5 px a move
		float x = hand[0] + 32, y = hand[1] + 32;
		touch(MotionEvent.ACTION_DOWN, x - 20, y);
		// Both fingers sit 20 px either side of x and keep that gap, so the pair carries the
		// marker without scaling it.
		pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 20);
		for (int i = 1; i <= 4; i++) {
			pinch(MotionEvent.ACTION_MOVE, x + 5 * i, y, 20);
		}
		pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 20, y, 20);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
		assertEquals(hand[0] + 20, chest.getHandPosition()[0], 0.01f);
		// The marker's left edge moves 20 px along with the hand.
		assertEquals(left + 20, chest.getPosition()[0], 0.01f);

		// a pinch from 40 to 60 px: the scale kept for the project is half as big again
		x += 20;
		touch(MotionEvent.ACTION_DOWN, x - 20, y);
		pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 20);
		pinch(MotionEvent.ACTION_MOVE, x, y, 30);
		pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 30);
		touch(MotionEvent.ACTION_UP, x - 30, y);
		// The 40 to 60 px pinch multiplies the scale stored in the model by 1.5.
		assertEquals(0.65f * 1.5f, chest.getModel().getPreScale(), 1e-4f);
	}

	@Test
	public void aMarkerMadeWithoutAModelDraws() {
		SmartImageView marker = new SmartImageView(RuntimeEnvironment.getApplication(), R.drawable.marker_chest, 0, 3f, 0.3f, 1f);
		marker.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// Drawing a marker built straight from its constructor, with no model, must not fail, and
		// its scale stays 1.
		assertEquals(1f, marker.getScale(), 0);
	}

	private void start() {
		activity = Robolectric.buildActivity(MarkerActivity.class).setup().get();
		root = activity.getWindow().getDecorView();
		// Reads the container's offset for touch() before anything is dispatched.
		activity.findViewById(R.id.lay_container).getLocationInWindow(picture);
		frame();
	}

	private SmartImageView marker(int i) {
		return (SmartImageView) ((ViewGroup) activity.findViewById(R.id.lay_container)).getChildAt(i);
	}

	private void assertControls(boolean shown) {
		assertEquals(shown, activity.findViewById(R.id.lay_seekbar).getVisibility() == View.VISIBLE);
		assertEquals(shown, activity.directionCircle.getVisibility() == View.VISIBLE);
		assertEquals(shown, activity.findViewById(R.id.tv_enable_disable_marker).getVisibility() == View.VISIBLE);
		assertEquals(!shown, activity.findViewById(R.id.txt_instructions).getVisibility() == View.VISIBLE);
	}

	/** Draws a frame of the screen, as the display would (Robolectric draws none by itself). */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		// Draws the whole window, which places the markers and applies pending changes to them.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A touch at the picture's coordinates. */
	private void touch(int action, float x, float y) {
		touchWindow(action, picture[0] + x, picture[1] + y);
	}

	private void touchWindow(int action, float x, float y) {
		// gestures 0.4 s apart, events 20 ms apart
		time = Math.max(time, SystemClock.uptimeMillis()) + (action == MotionEvent.ACTION_DOWN ? 400 : 20);
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		root.dispatchTouchEvent(event);
		// Recycling returns the event to the pool once it has been dispatched.
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two fingers half apart either side of (x, y) in the picture. */
	private void pinch(int action, float x, float y, float half) {
		// Pinch steps come 20 ms apart, with no gesture gap even on pointer down.
		time += 20;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = picture[0] + x - half;
		b.x = picture[0] + x + half;
		a.y = b.y = picture[1] + y;
		// Two pointers with ids 0 and 1, given in window coordinates.
		MotionEvent event = MotionEvent.obtain(time, time, action, 2, new int[] { 0, 1 },
				new MotionEvent.PointerCoords[] { a, b }, 0, 1, 1, 0, 0, 0, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
