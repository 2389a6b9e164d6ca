/*
 * Robolectric tests of the project's storage and image stamping. The first test fills a temp
 * project with a cropped bitmap, a crop box and one marker, checks when
 * loadCroppedBitmapAndMarkersIfNeeded reloads, and checks that a project reopened by the same name
 * reads all three back from files. The second writes thumbnail and original files for two names
 * and checks that deleting one project leaves only the other's files. The third reads where the
 * logo was drawn on a stamped photo. All three use the singleton controller.
 */
package com.zentarel.preggobooth.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.custom.SmartImageView;
import com.zentarel.preggobooth.enums.EParts;
import com.zentarel.preggobooth.models.SmartImageModel;
import com.zentarel.preggobooth.warp.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	/**
	 * A time-stamp-shaped name; calling createNewTempProject again with it reopens the same files,
	 * which the reopen step relies on.
	 */
	private static final String NAME = "20130101000001";
	private final Context context = RuntimeEnvironment.getApplication();
	private final ProjectsController controller = ProjectsController.getInstance();

	@Test
	public void cropBoxAndMarkersReadBack_reloadOnlyWhenCroppedBitmapGone() throws Exception {
		Project project = controller.createNewTempProject(NAME, context);
		Bitmap cropped = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		project.setCroppedBitmap(cropped);
		// The reopened box is compared through toString, so every field must survive the round
		// trip; the orientation flag is checked on its own.
		Rectangle box = new Rectangle(3, 4, 20, 10, 2f, 1.5f);
		box.setOrientedRight(true);
		project.setCropRectangle(box);
		EParts part = EParts.BELLY;
		SmartImageView marker = new SmartImageView(context, true, part.key, part.resId, part.disabledResId,
				part.maxScale, part.minScale, part.currentScale, new SmartImageModel(0, 0, 1));
		// A 3x3 matrix in row order that translates by 30 and 40; after reading back it must match
		// exactly, with a tolerance of 0.
		float[] values = { 1, 0, 30, 0, 1, 40, 0, 0, 1 };
		marker.setValues(values);
		project.setMatrixes(Collections.singletonList(marker));

		// A live cropped bitmap is kept
		assertFalse(project.loadCroppedBitmapAndMarkersIfNeeded());
		assertSame(cropped, project.getCroppedBitmap());

		// As the processing screen saves them; saving recycles the cropped bitmap, so it is reloaded
		project.saveCroppedBitmap();
		project.saveMarkers();
		assertTrue(project.loadCroppedBitmapAndMarkersIfNeeded());
		assertFalse(project.getCroppedBitmap().isRecycled());

		// Reopened by name, all three come back from the files
		Project reopened = controller.createNewTempProject(NAME, context);
		assertTrue(reopened.loadCroppedBitmapAndMarkersIfNeeded());
		// The bottom-right pixel of the 20 by 10 bitmap, so a smaller bitmap read back would fail
		// here.
		assertEquals(Color.RED, reopened.getCroppedBitmap().getPixel(19, 9));
		assertEquals(box.toString(), reopened.getCropRectangle().toString());
		assertTrue(reopened.getCropRectangle().isOrientedRight());
		assertArrayEquals(values, reopened.getMarkerModels()[0].getValues(), 0f);
	}

	@Test
	public void deleteProjectRemovesOnlyThatProjectsFiles() throws Exception {
		String other = "20130101000002";
		Project project = controller.createNewTempProject(NAME, context);
		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		for (String name : new String[] { NAME, other }) {
			// Both names are written into the same folders, so deletion has to tell the files
			// apart by the project's name.
			project.writeImageToSdCard(image, Project.IMAGE_DIR_THUMB, name + "_3months");
			project.writeImageToSdCard(image, Project.IMAGE_DIR_ORIG, name + "_original");
		}

		project.deleteProject();

		// Files are looked up under the app's external files directory, with the folder constants
		// as path prefixes and .png added to each name.
		File root = context.getExternalFilesDir(null);
		for (String name : new String[] { NAME, other }) {
			// True only for the other name: the files of 20130101000002 must remain and those of
			// 20130101000001 must be gone.
			assertEquals(name.equals(other), new File(root, Project.IMAGE_DIR_THUMB + name + "_3months.png").exists());
			assertEquals(name.equals(other), new File(root, Project.IMAGE_DIR_ORIG + name + "_original.png").exists());
		}
	}

	@Test
	public void logoLandsInTheBottomLeftCorner() {
		// Robolectric's legacy canvas copies the logo's pixels without the canvas translation (so
		// they sit at 0,0), but records where it drew them: 50 px in from the left and bottom
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_preggo);
		Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
		Bitmap signed = controller.createNewTempProject(context).addLogoAndBuildNewImage(photo, context);
		String drawn = shadowOf(signed).getDescription();
		// With a 450 px high photo and 50 px margins, the logo's top lands at 450 - 50 - logo
		// height; for a 100 px logo that is y = 300.
		assertTrue(drawn, drawn.endsWith("logo_preggo at (50," + (450 - 50 - logo.getHeight()) + ")"));
	}
}
