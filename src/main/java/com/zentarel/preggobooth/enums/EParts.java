/*
 * Adjustable body regions, each holding its key, its active and pressed marker drawables, and
 * scale values copied from ELimits: a maximum of 2.5, a minimum of 0.3 and a starting value of
 * 1.0.
 */
package com.zentarel.preggobooth.enums;

import com.zentarel.preggobooth.R;

import java.util.ArrayList;

public enum EParts {
	
	CHEST(EKey.chest, R.drawable.marker_chest, R.drawable.marker_chest_press, ELimits.MAX_LIMIT.value, ELimits.MIN_LIMIT.value, ELimits.DEFAULT_SIZE.value), 
	BELLY(EKey.belly, R.drawable.marker_belly, R.drawable.marker_belly_press, ELimits.MAX_LIMIT.value, ELimits.MIN_LIMIT.value,  ELimits.DEFAULT_SIZE.value), 
	BUTT(EKey.butt, R.drawable.marker_butt, R.drawable.marker_butt_press, ELimits.MAX_LIMIT.value, ELimits.MIN_LIMIT.value ,  ELimits.DEFAULT_SIZE.value );
	
	public EKey key;
	public int resId;
	public int disabledResId;
	public float maxScale;
	public float minScale;
	/**
	 * A mutable public field on an enum constant, so a change is seen by every user of that
	 * constant for the rest of the process.
	 */
	public float currentScale;
	
	
	private EParts(EKey key, int resActiveId, int resDisabledId, int resFrame, float maxScale, float minScale, float currentScale){
		this.key = key;
		this.resId = resActiveId;
		this.disabledResId = resDisabledId;
		this.maxScale = maxScale;
		this.minScale = minScale ;
		this.currentScale = currentScale;
	}
	
	private EParts(EKey key, int resActiveId, int resDisabledId, float maxScale, float minScale, float currentScale){
		this.key = key;
		this.resId = resActiveId;
		this.disabledResId = resDisabledId;
		this.maxScale = maxScale;
		this.minScale = minScale ;
		this.currentScale = currentScale;
	}
	
	/**
	 * Builds a new, modifiable list in declaration order (CHEST, BELLY, BUTT), so callers can add,
	 * remove or reorder entries without affecting values().
	 */
	public static ArrayList<EParts> getArrayList(){
		ArrayList<EParts> result = new ArrayList<EParts>();
		for (EParts part : EParts.values()){
			result.add(part);
		}
		return result;
	}
}
