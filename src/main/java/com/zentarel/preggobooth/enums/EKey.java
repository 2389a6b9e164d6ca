/*
 * Keys for the three body regions; each EParts constant holds one.
 */
package com.zentarel.preggobooth.enums;

public enum EKey {
	chest,
	belly,
	butt
}
