/*
 * Keeps the screen width's ratio to 1920 pixels; for example a 1280-wide screen gives 0.6667, and
 * the ratio stays 1.0 until setRate runs.
 */
package com.norveren.repack.sdk.pay;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DensityUtil {

	// screen width against the 1920 wide design
	static float rate = 1.0f;

	public static void setRate(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		rate = dm.widthPixels / 1920f;
	}
}
