/*
 * No-argument callback that ParticleEditor fires once activate has loaded everything.
 */
package com.veltazo.totalcollage;

public interface OnDoneListener {
	void onDone();
}
