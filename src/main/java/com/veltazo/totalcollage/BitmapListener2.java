package com.veltazo.totalcollage;

import android.graphics.Bitmap;

public interface BitmapListener2 {
	public void onBitmapReady(Bitmap bitmap);
}
