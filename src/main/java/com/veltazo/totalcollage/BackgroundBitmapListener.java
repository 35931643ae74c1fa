/*
 * Callback receiving the full background bitmap once BackgroundManager builds it.
 */
package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface BackgroundBitmapListener {
	public void onBitmapReady(Bitmap bitmap);
}
