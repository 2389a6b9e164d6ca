/*
 * Kind of distortion a control applies; the controllers here create only translate and scale.
 */
package com.zentarel.preggobooth.warp;

public enum EWarpTypes {

	WARP_TRANSLATE,
	WARP_ROTATE,
	WARP_SCALE
	
}
