/*
 * Converts dp to whole pixels with the display density, e.g. 15 dp at density 1.5 is 22.5, rounded
 * to 23.
 */
package com.evdavex.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * Density-independent pixels to screen pixels, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
