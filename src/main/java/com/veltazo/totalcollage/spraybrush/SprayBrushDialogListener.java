/*
 * Callbacks from SprayBrushDialog: confirm with edited settings, cancel, and supply defaults for
 * reset.
 */
package com.veltazo.totalcollage.spraybrush;

import com.veltazo.totalcollage.spraybrush.BrushSettings;

public interface SprayBrushDialogListener {
	void onConfirm(SprayBrushDialog sprayBrushDialog, BrushSettings settings);
	void onCancel(SprayBrushDialog sprayBrushDialog);
	BrushSettings getDefaults();
}
