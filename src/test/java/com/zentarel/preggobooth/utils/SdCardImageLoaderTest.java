/*
 * Fills storage with two more projects than SdCardImageLoader keeps, each with a 3-month thumb and
 * original, then loads the thumbs and checks the capped list's order and that only the two oldest
 * projects lose their files. A second test round-trips a string array through serializeObject and
 * deserializeObject. The static thumbProjects list is cleared after each test.
 */
package com.zentarel.preggobooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ProjectsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Grouping, newest first and no folder: HomeTest, through the home list. */
@RunWith(RobolectricTestRunner.class)
public class SdCardImageLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String name(int project) {
		// %02d pads to two digits, so from 1 to 99 the names sort as their numbers do; name(5)
		// ends in 05.
		return String.format("201301010000%02d", project);
	}

	/** A project's 3-month image and thumb, as Project names them. */
	private void save(int project) throws Exception {
		Project p = ProjectsController.getInstance().createNewTempProject(name(project), context);
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		p.writeImageToSdCard(b, Project.IMAGE_DIR_THUMB, name(project) + "_3months");
		p.writeImageToSdCard(b, Project.IMAGE_DIR_ORIG, name(project) + "_3months");
	}

	@After
	public void forgetList() {
		// Cleared so the next test does not start from the list this test loaded.
		SdCardImageLoader.thumbProjects = null;
	}

	@Test
	public void pastMaxProjectsTheOldestProjectsFilesAreDeleted() throws Exception {
		// Two over the limit, so projects 1 and 2 are the ones dropped.
		int count = SdCardImageLoader.MAX_PROJECTS + 2;
		for (int p = 1; p <= count; p++) {
			save(p);
		}
		SdCardImageLoader.loadThumbImages(context);

		assertEquals(SdCardImageLoader.MAX_PROJECTS, SdCardImageLoader.thumbProjects.size());
		assertEquals(name(count), SdCardImageLoader.thumbProjects.get(0).getProjectName());
		// Project 3 is the oldest one kept, so it is last in the newest-first list.
		assertEquals(name(3), SdCardImageLoader.thumbProjects.get(SdCardImageLoader.MAX_PROJECTS - 1).getProjectName());
		File root = context.getExternalFilesDir(null);
		for (String dir : new String[] { Project.IMAGE_DIR_THUMB, Project.IMAGE_DIR_ORIG }) {
			for (int p = 1; p <= 3; p++) {
				// Only p == 3 may still have its files; the message names the folder and project
				// when this fails.
				assertEquals(dir + p, p == 3, new File(root, dir + name(p) + "_3months.png").exists());
			}
		}
	}

	@Test
	public void serializeRoundTrip_missingFileGivesNull() {
		String path = new File(context.getFilesDir(), "object").getPath();
		SdCardImageLoader.serializeObject(new String[] { "belly", "chest" }, path);

		assertArrayEquals(new String[] { "belly", "chest" }, (String[]) SdCardImageLoader.deserializeObject(path));
		// A path with no file gives null rather than an exception.
		assertNull(SdCardImageLoader.deserializeObject(path + "_missing"));
	}
}
