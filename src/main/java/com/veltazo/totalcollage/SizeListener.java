/*
 * Callback told the selected tile index and the thumbnail mode whenever BackgroundManager rebuilds
 * its previews.
 */
package com.veltazo.totalcollage;

public interface SizeListener {
	public void onSizeChanged(int tileItemIndex, int mode);
}
