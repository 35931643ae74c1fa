/*
 * Callback that receives the index of the currently selected filter.
 */
package com.veltazo.totalcollage;

public interface IndexListener {
	void onIndexChanged(int index);
}
