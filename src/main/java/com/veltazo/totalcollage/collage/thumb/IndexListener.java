/*
 * Receives mask indexes as CollageLayout.attachContext creates each view.
 */
package com.veltazo.totalcollage.collage.thumb;

public interface IndexListener {
	void onIndexChanged(int index);
}
