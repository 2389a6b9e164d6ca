/*
 * Base for warpers driven by a stage number. createControllers turns a detected box into translate
 * and scale control pairs stored in controls. Subclasses implement warp: they move those controls
 * for the stage and remap pixels through the shared WarpController. moveControl reads the stage
 * field, so a subclass sets stage before moving controls, as both subclasses shown do. cropBox is
 * fixed at construction, and every box is converted against it.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public abstract class AbstractWarpController {

	protected WarpController controller;
	protected ArrayList<WarpControl> controls;
	protected Bitmap dstBitmap;
	protected int stage;
	protected Rectangle cropBox;
	
	public AbstractWarpController(Rectangle _cropBox) {
		controller = new WarpController();
		controls = new ArrayList<WarpControl>();
		cropBox = _cropBox;
	}
	
	public abstract Bitmap warp(Bitmap bitmap, int stage);
	
	/**
	 * Adds a translate control and then a scale control at the box's top edge. For BELLY it adds a
	 * second such pair on the bottom edge. The order matters because the default branch of
	 * subclass warp copies the translate control's origin into the following scale control.
	 * Example: left 100, width 40, angle 30 gives x = 140 and max_dist 120; angle -200 becomes 200
	 * after abs and modulo, so x = 100.
	 */
	public void createControllers(Rectangle box, EControlId id) {
		
		// Must run before the box is read below, because control positions come from the box
		// after it is converted against cropBox.
		box.computeRealCoordinates(cropBox);
		
		double angle = box.getRotationAngle();
		Log.d("db", "angle" + angle + " id:" + id);
		angle = Math.abs(angle) % 360;
		Log.d("temp", "sin:" + Math.sin(angle));
		Log.d("temp", "cos:" + Math.cos(angle));
		// controls sit on the right edge for small angles, on the left edge otherwise
		int grow = angle < 90 ? 1 : 0;
		
		WarpControl control = null;
		
		if(id != EControlId.BELLY) {
			
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop(), EWarpTypes.WARP_TRANSLATE);
			control.max_dist = box.getWidth() * 3.0;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop(), EWarpTypes.WARP_SCALE);
			control.max_dist = box.getWidth() * 3.0;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			
		} else {
			
			// Belly controls reach 3.5 box widths instead of 3.
			double scale = 3.5;
			
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop(), EWarpTypes.WARP_TRANSLATE);
			control.max_dist = box.getWidth() * scale;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop(), EWarpTypes.WARP_SCALE);
			control.max_dist = box.getWidth() * scale;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			
			// second pair of controls on the bottom edge of the box
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop() + box.getHeight(), EWarpTypes.WARP_TRANSLATE);
			control.max_dist = box.getWidth() * scale;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			control = controller.createControl(box.getLeft() + box.getWidth() * grow, box.getTop() + box.getHeight(), EWarpTypes.WARP_SCALE);
			control.max_dist = box.getWidth() * scale;
			control.controlId = id;
			control.angle = box.getRotationAngle();
			controls.add(control);
			
		}
	}
	
	/**
	 * Splits length along the control's angle in degrees: length 10 at angle 0 gives (10, 0), and
	 * at 90 about (0, 10). Belly controls then get extra y by stage: 5 at stage 3, 10 at 6, 20 at
	 * 9, none otherwise.
	 */
	protected void moveControl(WarpControl control, double length) {
		
		double x = length * Math.cos(Math.toRadians(control.angle));
		double y = length * Math.sin(Math.toRadians(control.angle));
		
		// belly controls get an extra downward push at some stages
		if(control.controlId == EControlId.BELLY) {
			
			switch (stage) {
			case 6:
				y += 10;
				break;
			case 9:
				y += 20;
				break;
			case 3:
				y += 5;
			default:
				break;
			}
		}
		
		controller.moveControl(control, x, y);
	}
	
	/**
	 * Passes length as both the x and the y offset to the controller.
	 */
	protected void scaleControl(WarpControl control, double length) {
		controller.moveControl(control, length, length);
	}
	
}
