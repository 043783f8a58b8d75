/*
 * Named int codes for clockwise or anticlockwise direction and for automatic or manual pie
 * updates.
 */
package com.briroto.videoeffect.ProgressBar;

public final class ACProgressConstant {
	public static final int DIRECT_CLOCKWISE = 100;
	public static final int DIRECT_ANTI_CLOCKWISE = 101;

	public static final int PIE_AUTO_UPDATE = 200;
	public static final int PIE_MANUAL_UPDATE = 201;
}
