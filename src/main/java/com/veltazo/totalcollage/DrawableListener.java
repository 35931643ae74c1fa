/*
 * Callback for a chosen background: "image", "tile" or "color", with a drawable or a color value.
 */
package com.veltazo.totalcollage;

import android.graphics.drawable.BitmapDrawable;

public interface DrawableListener {
	public void onDrawableReady(String type, BitmapDrawable drawable, int value);
}
