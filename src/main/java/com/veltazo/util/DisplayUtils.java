/*
 * Converts dp to pixels, rounded to nearest: 10.3 dp at density 2 gives 21.
 */
package com.veltazo.util;

import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int dpToPx( DisplayMetrics displayMetrics, float dp ) {
		return (int) ( dp * displayMetrics.density + 0.5f );
	}

}
