/*
 * Callback that ParticleEditor hands the finished bitmap to after requestBitmap.
 */
package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onBitmap(Bitmap bitmap);
}
