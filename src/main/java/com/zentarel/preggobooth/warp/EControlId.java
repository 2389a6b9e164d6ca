/*
 * Labels a control's region; the controllers choose control counts and distance divisors from it.
 */
package com.zentarel.preggobooth.warp;

public enum EControlId {

	UNDIFINED,
	CHEST,
	BELLY,
	BUTT
	
}
