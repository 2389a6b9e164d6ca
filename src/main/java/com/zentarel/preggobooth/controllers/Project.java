/*
 * Holds one pregnancy photo project's bitmaps in memory and stores them under the app's external
 * files directory. Images are written as PNGs named projectName_tag, with thumbnails and originals
 * in separate folders; the crop box, markers and rectangles are serialized beside the originals.
 * The full-quality image is reloaded lazily from the "original" file whenever it is null or
 * recycled. Bitmaps are freed explicitly with recycle, so after a save or clean call a field can
 * point at a recycled bitmap until it is reloaded. Instances come only from createNewProject,
 * because the constructor is private.
 */
package com.zentarel.preggobooth.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.models.SmartImageModel;
import com.zentarel.preggobooth.utils.BitmapResizeUtils;
import com.zentarel.preggobooth.utils.SdCardImageLoader;
import com.zentarel.preggobooth.warp.Rectangle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class Project {

	public static final String TAG_CROPPED = "cropped_bitmap";
	public static final String TAG_CROP_BOX = "crop_box";
	public static final String TAG_MARKERS = "markers";
	public static final String TAG_3MONTHS = "3months";
	public static final String TAG_6MONTHS = "6months";
	public static final String TAG_9MONTHS = "9months";
	public static final String TAG_ORIGINAL = "original";
	public static final String TAG_RECTANGLES = "rectangles";
	public static final String EMAIL_IMAGE = "preggo_image";
	public static final String IMAGE_DIR_ORIG = "PreggoBoothOrig/";
	public static final String IMAGE_DIR_THUMB = "PreggoBoothThumb/";
	public static final String IMAGE_DIR = "PreggoBooth/";
	public static final String FULL_QUALITY_IMAGE_PATH = "sdfsfd";
	public static final String IMAGE_EXTENSION = ".png";
	public static final String UNDERSCORE = "_";
	private static final int LOGO_PADDING = 50;

	/**
	 * Prefix of every file this project reads or writes; a new project gets a timestamp here.
	 */
	private String projectName;
	/**
	 * Filled either by setMatrixes from live views or by deserializing the markers file.
	 */
	private SmartImageModel[] markerModels;

	private Bitmap currentBitmap;
	private Bitmap croppedBitmap;
	private Bitmap fullQualityImage;
	private Rectangle cropRectangle;

	private String[] tags;

	/**
	 * Resolved on first use by the load, path and write methods and cached afterwards.
	 */
	private File sdCardDirectory;

	private Context context;

	private boolean isOrientedToRight;

	private boolean needsRestore;
	
	public boolean needsRestore() {
		return needsRestore;
	}

	public void setRestore(boolean needsRestore) {
		this.needsRestore = needsRestore;
	}

	public boolean isOrientedToRight() {
		return isOrientedToRight;
	}

	public SmartImageModel[] getMarkerModels() {
		return markerModels;
	}

	public void setOrientedToRight(boolean orientedToRight) {
		this.isOrientedToRight = orientedToRight;
	}

	public Rectangle getCropRectangle() {
		return this.cropRectangle;
	}

	public void setCropRectangle(Rectangle cropRectangle) {
		this.cropRectangle = cropRectangle;
	}

	/**
	 * For project "p1" and tag "cropped" this reads PreggoBoothOrig/p1_cropped.png; decodeFile
	 * yields null when the file is missing. The result also replaces currentBitmap, so loading the
	 * original makes currentBitmap and fullQualityImage the same object.
	 */
	public Bitmap loadBitmapFromSdCard(String tag) {

		if (sdCardDirectory == null) {

			sdCardDirectory = context.getExternalFilesDir(null);

		}

		File file = new File(sdCardDirectory, IMAGE_DIR_ORIG + this.projectName
				+ UNDERSCORE + tag + IMAGE_EXTENSION);

		currentBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

		return currentBitmap;

	}

	/**
	 * Cuts the box out of fullQualityImage, which must already be loaded; unlike the Bitmap
	 * overload, the previous cropped bitmap is replaced without being recycled.
	 */
	public void setCroppedBitmap(Rectangle cropBox) {
		this.croppedBitmap = Bitmap.createBitmap(fullQualityImage,
				cropBox.getLeft(), cropBox.getTop(), cropBox.getWidth(),
				cropBox.getHeight());
	}
	
	public Bitmap getCroppedBitmap() {
		return this.croppedBitmap;
	}
	
	/**
	 * The old cropped bitmap is recycled first, so callers must no longer draw it.
	 */
	public void setCroppedBitmap(Bitmap croppedBitmap) {
		cleanImage(this.croppedBitmap);
		this.croppedBitmap = croppedBitmap;
	}

	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	private Project(Context context) {
		this.context = context;
		this.tags = new String[] { TAG_3MONTHS, TAG_6MONTHS, TAG_9MONTHS,
				TAG_ORIGINAL, TAG_CROPPED, TAG_RECTANGLES };
	}

	private void loadFullQualityImageBitmap() {
		fullQualityImage = loadBitmapFromSdCard(TAG_ORIGINAL);
	}

	/**
	 * Draws in place, so image must be mutable for the Canvas to accept it.
	 */
	public void addLogoToImage(Resources resources, Bitmap image) {

		int maxSize = Math.max(image.getWidth(), image.getHeight());

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Log.d("temp", "max size: " + maxSize);
		opts.inSampleSize = 1;

		// Scale the logo down for images smaller than the display
		if (BitmapResizeUtils.DISPLAY_SIZE - maxSize > 100.0F) {

			// The sample size is the display size over the image's longer side, rounded up, so the
			// logo shrinks along with small images.
			opts.inSampleSize = (int) Math.ceil(BitmapResizeUtils.DISPLAY_SIZE
					/ maxSize);

		}

		Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.logo_preggo, opts);

		Canvas c = new Canvas(image);

		// Padding shrinks by the same factor: with sample size 2 the logo sits 25 pixels from the
		// left edge and 25 pixels plus its own height above the bottom edge.
		int posX = LOGO_PADDING / opts.inSampleSize;
		int posY = image.getHeight() - (LOGO_PADDING / opts.inSampleSize)
				- icon.getHeight();

		c.save();
		c.translate(posX, posY);
		c.drawBitmap(icon, 0, 0, null);
		// The logo bitmap is only needed for this draw, so it is freed at once.
		cleanImage(icon);
	}

	/**
	 * Copies each view's model in the collection's iteration order and logs the result.
	 */
	public void setMatrixes(Collection<SmartImageView> views) {

		markerModels = new SmartImageModel[views.size()];

		int i = 0;
		for (SmartImageView view : views) {
			markerModels[i++] = view.getModel();
		}

		SdCardImageLoader.printMatrix(markerModels, "before");
	}

	/**
	 * Marker and rectangle files have no extension and sit in the originals folder beside the
	 * PNGs.
	 */
	public void saveMarkers() {
		SdCardImageLoader.serializeObject(markerModels, getSdCardPath(IMAGE_DIR_ORIG)
				+ "/" + this.projectName + UNDERSCORE + TAG_MARKERS);
	}

	public void saveRectangles(Rectangle[] rectangles) {
		SdCardImageLoader.serializeObject(rectangles, getSdCardPath(IMAGE_DIR_ORIG)
				+ "/" + this.projectName + UNDERSCORE + TAG_RECTANGLES);
	}

	/**
	 * The first stored rectangle is taken as the project's crop rectangle.
	 */
	public Rectangle[] loadRectangles() {
		Rectangle[] rectangles = (Rectangle[]) SdCardImageLoader
				.deserializeObject(getSdCardPath(IMAGE_DIR_ORIG)
						+ "/" + this.projectName + UNDERSCORE + TAG_RECTANGLES);

		this.cropRectangle = rectangles[0];

		return rectangles;
	}

	/**
	 * Returns true only when the cropped bitmap was null or recycled and it, the crop box and the
	 * markers were therefore reread from disk.
	 */
	public boolean loadCroppedBitmapAndMarkersIfNeeded() {

		boolean isCalled = false;

		if (croppedBitmap == null || croppedBitmap.isRecycled()) {

			isCalled = true;

			croppedBitmap = loadBitmapFromSdCard(TAG_CROPPED);

			cropRectangle = (Rectangle) SdCardImageLoader.deserializeObject(getSdCardPath(IMAGE_DIR_ORIG)
					+ "/" + this.projectName + UNDERSCORE + TAG_CROP_BOX);

			markerModels = (SmartImageModel[]) SdCardImageLoader
					.deserializeObject(getSdCardPath(IMAGE_DIR_ORIG)
							+ "/" + this.projectName + UNDERSCORE + TAG_MARKERS);
		}

		return isCalled;
	}

	/**
	 * Writes a square thumbnail sized by home_thumb_image_size and then the full image; a null
	 * orig writes nothing. For the 9-months tag, orig and the full-quality image are recycled
	 * afterwards, so that save has to come after every use of them.
	 */
	public void buildAndSaveThumbAndOrig(Activity activity, Bitmap orig, String tag) throws FileNotFoundException{

		// Save thumb
		Log.d("temp", "recycled: " + (orig != null && orig.isRecycled()));
		if (orig != null) {

			int size = (int) activity.getResources().getDimension(
					R.dimen.home_thumb_image_size);
			Bitmap thumb = Bitmap.createScaledBitmap(orig, size, size, true);
			writeImageToSdCard(thumb, IMAGE_DIR_THUMB, this.projectName + UNDERSCORE
					+ tag);
			cleanImage(thumb);

			// Save orig
			if (tag != TAG_ORIGINAL) {
				writeImageToSdCard(orig, IMAGE_DIR_ORIG, this.projectName
						+ UNDERSCORE + tag);
			} else {
				
				Bitmap copy = orig.copy(Bitmap.Config.ARGB_8888, true);
				writeImageToSdCard(copy, IMAGE_DIR_ORIG, this.projectName
						+ UNDERSCORE + tag);
				cleanImage(copy);
			}

			if (tag == TAG_9MONTHS) {
				cleanImage(orig);
				cleanImage(fullQualityImage);
			}

			System.gc();

		}
	}

	/**
	 * Recycles croppedBitmap after writing, leaving the field recycled so the next
	 * loadCroppedBitmapAndMarkersIfNeeded rereads it from disk.
	 */
	public void saveCroppedBitmap() throws FileNotFoundException {
		writeImageToSdCard(croppedBitmap, IMAGE_DIR_ORIG, this.projectName
				+ UNDERSCORE + TAG_CROPPED);
		SdCardImageLoader.serializeObject(cropRectangle, getSdCardPath(IMAGE_DIR_ORIG)
				+ "/" + this.projectName + UNDERSCORE + TAG_CROP_BOX);
		cleanImage(croppedBitmap);
	}

	@SuppressLint("SimpleDateFormat")
	public String getTimeStamp() {

		// Produces 14 digits from year down to second, so project names sort by creation time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}

	public void deleteProject() {

		SdCardImageLoader.deleteProject(projectName, context);

	}

	/**
	 * Empties both folders for every project, including the serialized marker, crop-box and
	 * rectangle files; listFiles gives null when a folder does not exist, hence the checks.
	 */
	public void deleteAllSavedBitmaps() {

		// Clean files
		File sdCardDirectory = context.getExternalFilesDir(null);
		File dirThumb = new File(sdCardDirectory, IMAGE_DIR_THUMB);
		File dirOrig = new File(sdCardDirectory, IMAGE_DIR_ORIG);

		File[] files = dirThumb.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}

		files = dirOrig.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}

	}

	/**
	 * Fields are nulled after recycling so getFullQualityBitmap and the cropped loader know to
	 * reload.
	 */
	public void cleanImages() {

		cleanImage(currentBitmap);
		cleanImage(fullQualityImage);
		cleanImage(croppedBitmap);

		currentBitmap = null;
		fullQualityImage = null;
		croppedBitmap = null;
		System.gc();
	}

	public Bitmap addLogoAndBuildNewImage(Bitmap leanImage, Context context) {
		// Work on a copy so the given bitmap is left unchanged
		Bitmap newImage = leanImage.copy(Bitmap.Config.ARGB_8888, true);
		// The returned copy belongs to the caller, who must recycle it.
		addLogoToImage(context.getResources(), newImage);
		return newImage;

	}

	private void deleteFile(File directory, String fileName) {
		File file = new File(directory, this.projectName + UNDERSCORE + fileName);

		if (file.exists())
			file.delete();
	}

	public Bitmap getFullQualityBitmap() {
		if (fullQualityImage == null || fullQualityImage.isRecycled()) {
			loadFullQualityImageBitmap();
		}

		return fullQualityImage;
	}

	/**
	 * A null name means a new project named by the current timestamp; any other name opens an
	 * existing project and loads its original image at once.
	 */
	protected static Project createNewProject(String edittedProjectName,
			Context context) {
		Project project = new Project(context);

		if (edittedProjectName == null) {
			// A new project is named by the time stamp
			project.projectName = project.getTimeStamp();
		} else {

			// Set the name
			project.projectName = edittedProjectName;

			// Set the original bitmap
			project.loadFullQualityImageBitmap();
		}

		return project;

	}

	/**
	 * Leaves a recycled bitmap untouched and the field as it is.
	 */
	public void cleanFullQualityImage() {

		if (fullQualityImage != null && !fullQualityImage.isRecycled()) {
			fullQualityImage.recycle();
			fullQualityImage = null;
			System.gc();

		}
	}

	private void cleanImage(Bitmap image) {
		if (image != null && !image.isRecycled()) {
			image.recycle();

		}
	}

	public void setFullQualityImageAndCleanOldOne(Bitmap fullQualityImage) {
		cleanFullQualityImage();
		this.fullQualityImage = fullQualityImage;
	}

	protected void saveFullQualityImageAsOriginal(Context context, String tag) {
		if (this.fullQualityImage != null) {
			this.fullQualityImage.isRecycled();
		}
	}

	/**
	 * Creates only the last folder level, since mkdir makes no parents.
	 */
	private String getSdCardPath(String path) {

		if (sdCardDirectory == null) {
			sdCardDirectory = context.getExternalFilesDir(null);
		}

		File dir = new File(sdCardDirectory, path);

		if (!dir.exists()) {
			dir.mkdir();
		}

		return dir.getAbsolutePath();
	}

	/**
	 * Returns the absolute path of the written PNG; the quality value is ignored by the PNG
	 * format. A missing file or folder is rethrown as FileNotFoundException, while other
	 * IOExceptions are only printed and the path is still returned.
	 */
	public String writeImageToSdCard(Bitmap image, String path, String name) throws FileNotFoundException {

		if (sdCardDirectory == null) {
			sdCardDirectory = context.getExternalFilesDir(null);
		}

		File dir = new File(sdCardDirectory, path);

		if (!dir.exists()) {
			dir.mkdir();
		}

		FileOutputStream os;

		File image_file = new File(dir, name + IMAGE_EXTENSION);
		Log.d("db", "PATH: " + image_file.getAbsolutePath());

		try {
			os = new FileOutputStream(image_file);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, os);

				os.flush();
			} finally {
				os.close();
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {

			e.printStackTrace();
		}

		return image_file.getAbsolutePath();

	}
}
