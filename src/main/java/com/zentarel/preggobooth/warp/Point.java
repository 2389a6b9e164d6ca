/*
 * Mutable pair of float coordinates with no behaviour.
 */
package com.zentarel.preggobooth.warp;

public class Point {
	public float x;
	public float y;
}
