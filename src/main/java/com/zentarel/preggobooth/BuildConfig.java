package com.zentarel.preggobooth;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
