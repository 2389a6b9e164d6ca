/*
 * Lets the user place the chest, belly and butt markers over the temp project's cropped photo,
 * rotate them with a DirectionCircle and scale them with a seekbar, then sends their boxes to
 * ProcessingImageActivity. onCreate loads the project and either restores saved marker models or
 * builds defaults from dimension resources. It creates one SmartImageView per part in a
 * LinkedHashMap, with a CustomRelativeLayout on top to take touches. Selecting a marker shows the
 * controls and syncs them to that marker; deselecting schedules a HideControllsRunnable that hides
 * them after three seconds unless the user is still rotating or seeking. The Go button turns each
 * marker into a Rectangle scaled to bitmap pixels.
 */
package com.zentarel.preggobooth.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;
import com.zentarel.preggobooth.custom.CustomRelativeLayout;
import com.zentarel.preggobooth.custom.DirectionCircle;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.enums.EKey;
import com.zentarel.preggobooth.enums.EParts;
import com.zentarel.preggobooth.models.SmartImageModel;
import com.zentarel.preggobooth.warp.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

@SuppressLint("NewApi")
public class MarkerActivity extends BaseActivity {

	private Button btn_back;
	public SeekBar seekbar;
	private Button btn_go;
	private ImageView img_picture;
	public RelativeLayout lay_container;
	private Rectangle cropBox;
	private Bitmap cropedBitmap;
	private CustomRelativeLayout touchHandler;
	/**
	 * Markers keyed by part, in EParts list order. Insertion order is kept, so map.values() gives
	 * the project the markers in that order.
	 */
	private LinkedHashMap<EKey, SmartImageView> map;
	public TextView txt_selected_marker;
	public RelativeLayout rl_set_direction;
	public DirectionCircle directionCircle;
	public RelativeLayout rl_aux;
	private TextView txt_instructions;
	private Handler handler;
	/**
	 * The single pending hide task, kept so that a newer deselect can cancel it.
	 */
	private HideControllsRunnable hideControllsRunnable;
	private Animation setVisibleAnimation;
	private Animation setGoneAnimation;
	/**
	 * True while the seekbar is being dragged; the hide task waits while this is set.
	 */
	protected boolean isSeeking;
	private View lay_seekbar;
	private SmartImageView selectedImage;
	private Project project;
	/**
	 * Whether the crop box is oriented right. When false, default markers are turned 180 degrees
	 * and the butt uses its flipped position.
	 */
	protected boolean isNormal;
	private TextView tv_enable_disable_marker;
	public    static final String CROP_BOX = "crop_box";

	@Override
	protected void onRestart() {

		Log.d("temp", "marker restarted");
		// Returning to this screen marks the previously selected marker as selected again.
		if (selectedImage != null) {
			selectedImage.setSelected(true);
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.marker_activity);
		super.onCreate(savedInstanceState);
		Log.d("life", "marker on create");

		// The map is created before any early finish, so onDestroy can still iterate it.
		map = new LinkedHashMap<EKey, SmartImageView>();

		project = ProjectsController.getInstance().getTemp();
		// Without a temp project there is nothing to mark, so the screen closes at once.
		if (project == null) {
			finish();
			return;
		}
		SmartImageModel[] markers = null;
		try {
			// Saved marker models are used only when the project has just loaded its crop and
			// markers or asks to be restored; the restore flag is then cleared so the restore
			// applies once. Any failure is logged and markers stays null, which makes loadElements
			// build default markers.
			if (project.loadCroppedBitmapAndMarkersIfNeeded() || project.needsRestore() ) {
				 markers = project.getMarkerModels();
				 project.setRestore(false);
			}

		} catch (Exception e) {
			Log.e("db", "error", e);
		}

		cropBox = project.getCropRectangle();

		if (cropBox != null) {
			// isNormal must be set before loadElements, because createModel reads it.
			isNormal = cropBox.isOrientedRight();

			loadElements(markers);
			cropedBitmap = project.getCroppedBitmap();
			// If either the cropped bitmap or the crop box is missing, the screen closes instead
			// of showing an empty picture.
			if (cropedBitmap != null) {
	
				Log.d("db", "[CROP BITMAP] width: " + cropedBitmap.getWidth()
						+ " height: " + cropedBitmap.getHeight());
				img_picture.setImageBitmap(cropedBitmap);
				
			} else {
				finish();
			}

		
		} else {
			finish();
		}
	}

	@Override
	protected void linkUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// The seekbar runs from 0 to 100 and starts in the middle. The scale controls stay
		// invisible until a marker is selected.
		seekbar.setMax(100);
		seekbar.setProgress(50);
		txt_selected_marker = (TextView) findViewById(R.id.txt_selected_marker);
		rl_aux = (RelativeLayout) findViewById(R.id.rl_aux);
		btn_go = (Button) findViewById(R.id.btn_go);
		img_picture = (ImageView) findViewById(R.id.img_picture);
		lay_container = (RelativeLayout) findViewById(R.id.lay_container);
		rl_set_direction = (RelativeLayout) findViewById(R.id.rl_set_direction);
		lay_seekbar = findViewById(R.id.lay_seekbar);
		lay_seekbar.setVisibility(View.INVISIBLE);
		// The direction circle is built in code and added to rl_set_direction, hidden until a
		// marker is selected.
		directionCircle = new DirectionCircle(this); 
		rl_set_direction.addView(directionCircle);
		directionCircle.setVisibility(View.GONE);
		txt_instructions = (TextView) findViewById(R.id.txt_instructions);
		tv_enable_disable_marker = (TextView) findViewById(R.id.tv_enable_disable_marker);		
		handler = new Handler();
		setVisibleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.set_visible_elements);
		setGoneAnimation = AnimationUtils.loadAnimation(this,
				R.anim.set_gone_elements);

	}
	
	public void loadElements(SmartImageModel[] markersModels) {
		// Saved models are matched to parts by index. The stored array must therefore follow the
		// order of EParts.getArrayList and have at least as many entries.
		ArrayList<EParts> parts = EParts.getArrayList();
		for (int i = 0; i < parts.size(); i++) {
			SmartImageModel model;
			EParts part = parts.get(i);
			
			if (markersModels == null ) {		
						 model = createModel(part);
						} else {
							 model = markersModels[i];
							// stored butt angle is offset by half a turn
							if (part == EParts.BUTT) {
								model.setPreRotateAngle(model.getPreRotateAngle() - 180);
							}
							Log.d("test",
									"part:" + part + "pre rotate after loading"
											+ model.getPreRotateAngle());
						}
					
					
	
			SmartImageView image = new SmartImageView(this, isNormal,
					part.key, part.resId, part.disabledResId, part.maxScale,
					part.minScale, part.currentScale, model);
			lay_container.addView(image);
			map.put(part.key, image);
		}
		// The touch layer is added after all the markers, so it is drawn above them and receives
		// touches first.
		touchHandler = new CustomRelativeLayout(this, map);
		lay_container.addView(touchHandler);
	}

	/**
	 * Builds a default model at the part's dimension-resource position with scale 0.5. It adds a
	 * 180 degree pre-rotation when the crop is not oriented right. Parts outside the three cases
	 * get a null model.
	 */
	private SmartImageModel createModel(EParts part) {
		SmartImageModel model = null;
		float preRotate = 0f;
		Resources res = getResources();
		switch (part) {
		case CHEST:
			
				model = new SmartImageModel(
						res.getDimension(R.dimen.chest_x),
						res.getDimension(R.dimen.chest_y), 0.5f);
				if (!isNormal) {
					preRotate = 180f;
				}
				break;
			
		
		

		case BELLY:
			
				model = new SmartImageModel(
						res.getDimension(R.dimen.belly_x),
						res.getDimension(R.dimen.belly_y), 0.5f);
				if (!isNormal) {
					preRotate = 180f;
				}
				break;
			
		
		

		// When not oriented right, the butt also switches to separate flipped coordinates.
		case BUTT:
			if (!isNormal) {
					model = new SmartImageModel(
							res.getDimension(R.dimen.butt_x_flip),
							res.getDimension(R.dimen.butt_y_flip), 0.5f);
					preRotate = 180f;
				} else {
					model = new SmartImageModel(
							res.getDimension(R.dimen.butt_x),
							res.getDimension(R.dimen.butt_y), 0.5f);
				
			}
			break;

		default:
			break;
		}
		if (model != null) {
			model.setPreRotateAngle(preRotate);
		}
		
		return model;
	}

	

	public void handElements(EKey part) {
		SmartImageView image = map.get(part);
		setSelectedImageView(image);
	}

	public void setSelectedImageView(SmartImageView image) {
		Log.d("temp", "seekbar left: " + seekbar.getLeft() + " || "
				+ seekbar.getRight() + " width: " + seekbar.getWidth());
		selectedImage = image;
		selectedImage.setSelected(true);
		directionCircle.setVisibility(View.VISIBLE);
		lay_seekbar.setVisibility(View.VISIBLE);
		txt_instructions.setVisibility(View.INVISIBLE);
		tv_enable_disable_marker.setVisibility(View.VISIBLE);
		directionCircle.startAnimation(setVisibleAnimation);
		directionCircle.initAngle(selectedImage.getFullAngle());
		seekbar.startAnimation(setVisibleAnimation);
		// The seekbar is set from the marker's real scale, so 0.5 gives 50. This programmatic
		// change arrives with fromUser false, so the listener does not rescale the marker.
		int progress = (int) (image.getRealScale() * 100);
		Log.d("life", "Real SCALE: " + progress);
		this.seekbar.setProgress(progress);
		if (image.getKey() == EKey.belly) {
			txt_selected_marker.setText("Belly");
		}
		if (image.getKey() == EKey.chest) {
			txt_selected_marker.setText("Chest");
		}
		if (image.getKey() == EKey.butt) {
			txt_selected_marker.setText("Butt");
		}
		// The touch layer is told which marker is now selected.
		touchHandler.registerSmartImageView(selectedImage);

	}

	public void deselectImageView() {

		handleVisibility();

	}

	/**
	 * Each call replaces any pending hide task. The old task is flagged and does nothing when it
	 * runs, and a new one is posted to run in 3000 ms.
	 */
	public void handleVisibility() {
		if (hideControllsRunnable != null) {

			hideControllsRunnable.cancel();

		}
		hideControllsRunnable = new HideControllsRunnable();
		Handler handler = new Handler();
		handler.postDelayed(hideControllsRunnable, 3000);

	}

	/**
	 * Cancellation is a flag because the posted Runnable is never removed from its handler; run
	 * checks the flag first.
	 */
	private class HideControllsRunnable implements Runnable {
		private boolean cancel;

		public void cancel() {
			cancel = true;
		}

		@Override
		public void run() {

			if (!cancel) {
				// While the direction circle reports an action or the seekbar is being dragged,
				// hiding is put off by scheduling another three-second check.
				if (!directionCircle.getAction() && !isSeeking) {

					if (selectedImage != null) {
						selectedImage.setSelected(false);
						selectedImage.setOnClickOutsideListener(null);
						selectedImage = null;

					}
					seekbar.startAnimation(setGoneAnimation);
					directionCircle.startAnimation(setGoneAnimation);
					txt_selected_marker.startAnimation(setGoneAnimation);
					// The visibility changes wait 450 ms so the fade-out animations can play
					// first.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							lay_seekbar.setVisibility(View.INVISIBLE);
							directionCircle.setVisibility(View.GONE);
							txt_instructions.setVisibility(View.VISIBLE);
							tv_enable_disable_marker.setVisibility(View.GONE);
						}
					}, 450);

					// Clearing the touch layer's registered marker ends the selection.
					touchHandler.registerSmartImageView(null);
					txt_selected_marker.setText("");
				} else {
					handleVisibility();
				}
			}
		}

	}

	public void showHideButtons() {
		if (directionCircle.getVisibility() == View.VISIBLE) {
			directionCircle.setVisibility(View.GONE);

		} else {
			directionCircle.setVisibility(View.VISIBLE);

		}
	}
	
	
	/**
	 * Converts a marker into a Rectangle in cropped-bitmap pixels. The ratios of bitmap size to
	 * displayed view size map screen positions: a 1000 px wide bitmap shown 500 px wide gives 2.0.
	 * The crop box's own scales are passed along too. A disabled marker yields Rectangle(false).
	 */
	private Rectangle getBox(EKey part) {
		Rectangle shape;
		SmartImageView image = map.get(part);
		float[] position = image.getPosition();
		float[] handPosition = image.getHandPosition();
		if (image.isImageEnabled()) {
			shape = new Rectangle(position, handPosition, (float)cropedBitmap.getWidth() / img_picture.getWidth(), (float)cropedBitmap.getHeight()
					/ img_picture.getHeight(), cropBox.getScale(), cropBox.getScaleY());
	
			float angle = image.getFullAngle();
			shape.setRotationAngle(angle);
		
			shape.display();
		} else {
			shape = new Rectangle(false);
		}

		return shape;
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("life", "marker on destroy");
		// A pending hide task is cancelled so it does nothing if it runs after destroy.
		if (hideControllsRunnable != null) {
			hideControllsRunnable.cancel();
		}
		cropedBitmap = null;

		Collection<SmartImageView> images = map.values();
		// Each marker view releases its bitmaps, after the cropped bitmap reference has been
		// dropped.
		for (SmartImageView image : images) {
			image.recycleBitmaps();
		}

	}
	
	@Override
	protected void setAction() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three boxes are built before setMatrixes, so the project stores the final
				// marker matrices in map order.
				Rectangle shapeBelly = getBox(EParts.BELLY.key);
				Rectangle shapeChest = getBox(EParts.CHEST.key);
				Rectangle shapeButt = getBox(EParts.BUTT.key);
				shapeButt.display("BUTT BOX:");
				project.setMatrixes(map.values());
				Intent intent = new Intent(MarkerActivity.this,
						ProcessingImageActivity.class);
				// putExtra accepts these only because Rectangle is Serializable or Parcelable.
				intent.putExtra(CROP_BOX, cropBox);
				intent.putExtra(ProcessingImageActivity.BELLY_BOX, shapeBelly);
				intent.putExtra(ProcessingImageActivity.CHEST_BOX, shapeChest);
				intent.putExtra(ProcessingImageActivity.BUTT_BOX, shapeButt);
				startActivity(intent);
				// Finishing removes this screen, so pressing Back from processing does not return
				// here.
				finish();
			}
		});

		directionCircle.setOnAngleChangedListener(new DirectionCircle.IONAngleChanged() {

			@Override
			public void onAngleChanged(float angle) {

				Log.d("temp", "on angle changed: " + angle);
				if (selectedImage != null) {
					// chest and butt markers rotate together
					if (selectedImage.getKey() == EKey.butt) {
						// With the butt selected, butt and chest both get angle - 180, so a circle
						// angle of 90 passes -90. With the chest selected, both get the angle
						// itself. The belly turns alone.
						map.get(EKey.butt).rotate(angle - 180);
						map.get(EKey.chest).rotate(angle - 180);
					} else
						if (selectedImage.getKey() == EKey.chest) {
							map.get(EKey.butt).rotate(angle );
							map.get(EKey.chest).rotate(angle );
						}else {
						selectedImage.rotate(angle);
					}

				}

			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private float scale;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isSeeking = false;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeeking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 and programmatic changes are ignored.
				if (selectedImage != null && progress != 0 && fromUser) {

					scale = progress / 100f;

					// Maps progress onto [minScale, 1]: with minScale 0.2 and progress 50, the
					// result is 0.5 * 0.8 + 0.2 = 0.6. scale receives the ratio to the current
					// scale, so from 0.4 the factor is 1.5.
					scale = scale * (1 - selectedImage.getMinScale())
							+ selectedImage.getMinScale();

					selectedImage.scale(scale / selectedImage.getScale());

				}

			}

		});

	}

	@Override
	protected void setData() {

	}

	/**
	 * Exposes the crop orientation chosen in onCreate.
	 */
	public boolean isNormal() {
		return isNormal;
	}
	

}
