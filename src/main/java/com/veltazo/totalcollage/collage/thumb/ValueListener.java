/*
 * setting is 0 for the corner percent, 1 for the inset distance and 2 for spacing, as
 * CollageLayout sends them.
 */
package com.veltazo.totalcollage.collage.thumb;

public interface ValueListener {
	void onValueChanged(int setting, float newValue);
}
