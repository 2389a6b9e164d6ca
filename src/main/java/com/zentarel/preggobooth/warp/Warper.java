/*
 * Holds a list of warp controls, a second redo list and an integer tag; the getters return the
 * live lists themselves, so changes callers make appear here.
 */
package com.zentarel.preggobooth.warp;

import java.util.ArrayList;

public class Warper {

	private ArrayList<WarpControl> controls;
	private ArrayList<WarpControl> redoList;
	
	/**
	 * Stays 0 until setTag is called.
	 */
	private int tag;

	public Warper(){
		controls = new ArrayList<WarpControl>();
		redoList = new ArrayList<WarpControl>();
	}
	
	public ArrayList<WarpControl> getControls() {
		return controls;
	}

	public void setControls(ArrayList<WarpControl> controls) {
		// Keeps the caller's list reference, so later addControl calls append to that same list.
		this.controls = controls;
	}

	public void addControl(WarpControl ctl) {
		this.controls.add(ctl);
	}

	public ArrayList<WarpControl> getRedoList() {
		return redoList;
	}

	public void setRedoList(ArrayList<WarpControl> redoList) {
		this.redoList = redoList;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
