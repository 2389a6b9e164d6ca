/*
 * Holds a region or crop box in integer pixels, with scale factors, a rotation angle and an
 * enabled flag. A region box built from detection points is later moved into image coordinates by
 * computeRealCoordinates: the crop box's left and top shift it, and the crop's scaleX divides its
 * size. Instances are mutable through setters and Serializable.
 */
package com.zentarel.preggobooth.warp;

import android.util.Log;

import java.io.Serializable;

public class Rectangle implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int X_POS = 0;
	public static final int Y_POS = 1;
	public static final int R_POS = 2;

	private int left;
	private int top;
	private int width;
	private int height;
	private float scaleX;
	private float scaleY;
	private float rotationAngle;

	private boolean enabled;
	private boolean isOrientedRight;

	public void setOrientedRight(boolean orientedRight) {
		this.isOrientedRight = orientedRight;
	}

	public boolean isOrientedRight() {
		return isOrientedRight;
	}

	/**
	 * Sets only the flag, and the coordinates stay zero.
	 */
	public Rectangle(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Zero origin with scale 1, so computeRealCoordinates against it leaves a box's position
	 * unchanged.
	 */
	public static Rectangle createDefaultCropRectangle() {
		return new Rectangle(0, 0, 0, 0, 1f, 1f);
	}

	public Rectangle(int left, int top, int width, int height) {
		super();
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		enabled = true;
	}

	public Rectangle(int left, int top, int width, int height, float scaleX,
			float scaleY) {
		this(left, top, width, height);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		enabled = true;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	/**
	 * Returns scaleX, the value that computeRealCoordinates divides by.
	 */
	public float getScale() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Treats p as x0, y0, x1, y1 and hand as the centre, and moves top up by half the height. The
	 * scale arguments feed the arithmetic but are not stored. Example: p = 0, 0, 100, 60, hand =
	 * 50, 40, all scales 1 gives left 50, height 30, top 25, width 50. Any other length of p
	 * leaves every field zero and enabled false.
	 */
	public Rectangle(float[] p, float[] hand, float scaleX, float scaleY,
			float cropScale, float cropScaleY) {
		Log.d("db", "scaley:>>" + cropScaleY + " p[0]:" + p[0]
				+ " cropScaleX: " + cropScale + " p[1]:" + p[1]);
		if (p.length == 4) {
			this.left = (int) (hand[X_POS] * scaleX / cropScale);
			this.height = (int) ((p[3] - p[1]) / (cropScaleY + scaleY));
			this.top = (int) (hand[Y_POS] / cropScaleY);
			cropScale += scaleX;
			this.width = (int) ((p[2] - p[0]) / cropScale);
			this.top = this.top - this.height / 2;
			enabled = true;
		}

	}

	/**
	 * Returns centre x, centre y and a radius equal to the mean of width and height, all by
	 * integer division. For example, 10, 20, 30, 40 gives 25, 40 and 35.
	 */
	public int[] getCirclePoints() {

		int[] circle = new int[3];
		circle[0] = left + width / 2;
		circle[1] = top + height / 2;
		circle[2] = (width + height) / 2;
		return circle;

	}

	/**
	 * Changes this box in place; width and height are truncated after dividing by the crop scale.
	 */
	public void computeRealCoordinates(Rectangle cropBox) {
		this.left += cropBox.left;
		this.top += cropBox.top;

		this.width = (int) (this.width / cropBox.getScale());
		this.height = (int) (this.height / cropBox.getScale());
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "AreaBox [left=" + left + ", top=" + top + ", width=" + width
				+ ", height=" + height + ", scaleX=" + scaleX
				+ " rotation angle:" + rotationAngle + "]";
	}

	public void display() {
		Log.d("temp", this.toString());
	}

	public void display(String msg) {
		Log.d("temp", "MSG: " + msg);
		Log.d("temp", this.toString());
	}

}
