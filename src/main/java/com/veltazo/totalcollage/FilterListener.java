/*
 * Callbacks for a finished filter pass and for a delivered bitmap, which may be null.
 */
package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface FilterListener {
	void onComplete();
	void onBitmapReady(Bitmap bitmap);
}
