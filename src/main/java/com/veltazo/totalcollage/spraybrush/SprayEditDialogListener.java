/*
 * Receives the brush settings that a confirmed spray edit dialog returns.
 */
package com.veltazo.totalcollage.spraybrush;

public interface SprayEditDialogListener {
	void onResult(BrushSettings settings);
}
