/*
 * Scale bounds and a default size that EParts copies into each region.
 */
package com.zentarel.preggobooth.enums;

public enum ELimits {
	
	MAX_LIMIT(2.5f),
	MIN_LIMIT(0.3f),
	DEFAULT_SIZE(1.0f);
	
	public float value;
	
	private ELimits(float value){
		this.value = value;
	}

}
