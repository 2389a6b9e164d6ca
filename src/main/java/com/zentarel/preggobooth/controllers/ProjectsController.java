/*
 * Keeps one lazily created shared controller that owns the current temporary Project. Starting a
 * new temp project first recycles the previous project's bitmaps, so references to those bitmaps
 * from the old project go stale.
 */
package com.zentarel.preggobooth.controllers;

import android.content.Context;

public class ProjectsController
{
	public static final String FILE_TEMP = "temp";
	public static final String FILE_ROOT = "PreggoBooth";

	private static ProjectsController instance;

	private Project temp;

	public static ProjectsController getInstance() {

		if (instance == null) {
			instance = new ProjectsController();
		}

		return instance;
	}

	/**
	 * Without a name the new project is named by timestamp and starts with no image loaded.
	 */
	public Project createNewTempProject(Context context) {
		if (this.temp != null)
			this.temp.cleanImages();

		this.temp = Project.createNewProject(null, context);

		return this.temp;
	}

	/**
	 * A given name reopens that stored project and loads its original image.
	 */
	public Project createNewTempProject(String projectName, Context context) {
		if (this.temp != null)
			this.temp.cleanImages();

		this.temp = Project.createNewProject(projectName, context);
		return this.temp;
	}

	public void saveTempFullOriginalBitmap(Context context) {
		if (this.temp != null)
			this.temp.saveFullQualityImageAsOriginal(context, FILE_ROOT + Project.UNDERSCORE
					+ FILE_TEMP);
	}

	public Project getTemp() {
		return this.temp;
	}
}
