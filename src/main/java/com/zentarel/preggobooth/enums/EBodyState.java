/*
 * Two body-outline orientations, each holding the drawable shown behind the picture; getOpposite
 * maps FLIPED to NORMAL and any other value, null included, to FLIPED.
 */
package com.zentarel.preggobooth.enums;

import com.zentarel.preggobooth.R;

public enum EBodyState {
	NORMAL(R.drawable.body_contour),
	FLIPED(R.drawable.body_contour_flip);
	public int resId;
	
	private EBodyState(int resId) {
		this.resId = resId;
	}

	public static EBodyState getOpposite(EBodyState state){
		return state == EBodyState.FLIPED ? EBodyState.NORMAL : EBodyState.FLIPED; 
	}
}
