package com.veltazo.totalcollage;

import android.graphics.RectF;

/**
 * Receives the view-space bounds of each particle drawn with notify set.
 */
public interface RectFListener {
	public void onRect(RectF rect);
}
