/*
 * Pairs an integer id and a label with a bitmap; recycleBitmap frees the bitmap and drops the
 * reference, so a second call does nothing.
 */
package com.veltazo.totalcollage.collage.thumb;

import android.graphics.Bitmap;

public class BitmapHolder {
	private int bitmapId;
	private String label = "";
	private Bitmap bitmap = null;

	public void setLabel(String label) {
		this.label = label;
	}

	public void recycleBitmap() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public void setBitmapId(int bitmapId) {
		this.bitmapId = bitmapId;
	}

	public int getBitmapId() {
		return this.bitmapId;
	}

	public String getLabel() {
		return this.label;
	}
}
