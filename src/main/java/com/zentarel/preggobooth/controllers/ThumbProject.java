/*
 * Carries the thumbnails, name and crop box of one saved project for display. The four-bitmap
 * constructor leaves the name and crop box null, and the name constructor fills only the 3-months
 * thumbnail, so readers must allow for null fields depending on how the object was built. Setters
 * let callers fill the remaining fields later; no bitmap is loaded, copied or recycled here.
 */
package com.zentarel.preggobooth.controllers;

import android.graphics.Bitmap;

import com.zentarel.preggobooth.warp.Rectangle;

public class ThumbProject {
	private Bitmap thumbOriginal;
	private Bitmap thumb3Months;
	private Bitmap thumb6Months;
	private Bitmap thumb9Months;
	private String projectName;
	/**
	 * Only set through setCropBox; both constructors leave it null.
	 */
	private Rectangle cropBox;

	public void setCropBox(Rectangle cropBox) {
		this.cropBox = cropBox;
	}
	
	public Rectangle getCropBoxRectangle() {
		return this.cropBox;
	}

	public ThumbProject(Bitmap thumbOriginal, Bitmap thumb3Months, Bitmap thumb6Months,
			Bitmap thumb9Months) {
		this.thumbOriginal = thumbOriginal;
		this.thumb3Months = thumb3Months;
		this.thumb6Months = thumb6Months;
		this.thumb9Months = thumb9Months;
	}

	/**
	 * Used when a project is known by its name and 3-months thumbnail alone; the other thumbnails
	 * stay null.
	 */
	public ThumbProject(Bitmap thumb3Months, String projectName) {
		this.thumb3Months = thumb3Months;
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Bitmap getThumbOriginal() {
		return thumbOriginal;
	}

	public Bitmap getThumb3Months() {
		return thumb3Months;
	}

	public Bitmap getThumb6Months() {
		return thumb6Months;
	}

	public Bitmap getThumb9Months() {
		return thumb9Months;
	}

	public void setThumbOriginal(Bitmap thumbOriginal) {
		this.thumbOriginal = thumbOriginal;
	}

	public void setThumb3Months(Bitmap thumb3Months) {
		this.thumb3Months = thumb3Months;
	}

	public void setThumb6Months(Bitmap thumb6Months) {
		this.thumb6Months = thumb6Months;
	}

	public void setThumb9Months(Bitmap thumb9Months) {
		this.thumb9Months = thumb9Months;
	}

}
