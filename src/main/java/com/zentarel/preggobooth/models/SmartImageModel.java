package com.zentarel.preggobooth.models;

import android.graphics.Matrix;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class stores the information of an extra image component: its matrix values,
 * operation area values and preset translation, scale and rotation.
 */
public class SmartImageModel implements Serializable {

	public final static int ROTATE = 0;
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed with android.graphics.Matrix constants, so it follows the nine-value layout from
	 * Matrix.getValues.
	 */
	private float[] values; // matrix content
	private float[] handValues; // operation area content
	private boolean enabled;
	private float preTranslateX;
	private float preTranslateY;
	private float preScale;
	private float preRotateAngle;

	/**
	 * This constructor takes the matrix values, operation area values, rotation and scale.
	 * @param values
	 * 			Numbers in the matrix.
	 * @param handValues
	 * 			Numbers in the operation area.
	 * @param enabled
	 * 			Whether this image component is enabled.
	 * @param rotateAngle
	 * 			Preset rotation angle.
	 * @param scale
	 * 			Preset scale, also applied to the matrix translation.
	 */
	public SmartImageModel(float[] values, float[] handValues, boolean enabled,
			float rotateAngle, float scale) {
		Log.d("db", "SCALE: " + scale);
		// Both arrays are kept by reference. Later changes to the caller's arrays show here, and
		// the getters return these same arrays.
		this.values = values;
		this.handValues = handValues;
		// The stored translation is pre-scaled: a translation x of 100 with scale 1.5 gives
		// preTranslateX 150.
		preTranslateX = values[Matrix.MTRANS_X] * scale;
		preTranslateY = values[Matrix.MTRANS_Y] * scale;
		preScale = scale;
		preRotateAngle = rotateAngle;
		this.enabled = enabled;
	}

	/**
	 * Leaves values and handValues null, so toString returns "null". The model is always enabled.
	 */
	public SmartImageModel(float preTranslateX, float preTranslateY,
			float preScale, float preRotateAngle) {
		this.preTranslateY = preTranslateY;
		this.preTranslateX = preTranslateX;
		this.preScale = preScale;
		this.preRotateAngle = preRotateAngle;
		enabled = true;
	}

	public SmartImageModel(float preTranslateX, float preTranslateY,
			float preScale) {
		// The rotation defaults to 0, so isPreRotated returns false.
		this(preTranslateX, preTranslateY, preScale, 0);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setHandValues(float[] handValues) {
		this.handValues = handValues;
	}

	public float[] getHandValues() {
		return handValues;
	}

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public boolean isPreRotated() {
		// Any nonzero angle counts as rotated, including 360.
		if (preRotateAngle != 0)
			return true;
		return false;
	}

	public float getPreTranslateY() {
		return preTranslateY;
	}

	public void setPreTranslateY(float preTranslateY) {
		this.preTranslateY = preTranslateY;
	}

	public float getPreTranslateX() {
		return preTranslateX;
	}

	public void setPreTranslateX(float preTranslateX) {
		this.preTranslateX = preTranslateX;
	}

	public float getPreScale() {
		return preScale;
	}

	public void setPreScale(float preScale) {
		this.preScale = preScale;
	}

	public float getPreRotateAngle() {
		return preRotateAngle;
	}

	public void setPreRotateAngle(float preRotateAngle) {
		this.preRotateAngle = preRotateAngle;
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
