/*
 * Holds the app's custom permission name as a string constant for other code to reference.
 */
package com.zentarel.preggobooth;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zentarel.preggobooth.permission.C2D_MESSAGE";
	}
}
