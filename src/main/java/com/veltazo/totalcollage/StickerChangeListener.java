/*
 * Callback fired when an export of the collage has finished.
 */
package com.veltazo.totalcollage;

public interface StickerChangeListener {

	public void onExportFinished();

}
