/*
 * No-argument callback that ParticleEditor fires on the UI thread after a plain redraw.
 */
package com.veltazo.totalcollage;

public interface OnIdleListener {
	void onIdle();
}
