/*
 * Screen size in pixels and dip-to-pixel conversion, both from the display metrics.
 */
package com.game.lxsdk.util;

import android.content.Context;

public class DimensionUtil {
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds instead of truncating: 3 dip at density 1.5 is 4.5, which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
