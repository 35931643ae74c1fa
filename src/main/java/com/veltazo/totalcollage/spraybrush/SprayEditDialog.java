package com.veltazo.totalcollage.spraybrush;

import android.content.Context;

// the brush dialog of the selected particle set; reset goes back to the settings it was opened with
public class SprayEditDialog {

	final SprayBrushDialog dialog;

	public SprayEditDialog(Context context, final BrushSettings settings, final SprayEditDialogListener listener) {
		// Snapshot at opening, so reset returns here even after the dialog changes settings.
		final BrushSettings opened = new BrushSettings();
		opened.set(settings);
		dialog = new SprayBrushDialog(context, settings, new SprayBrushDialogListener() {
			@Override
			public void onConfirm(SprayBrushDialog sprayBrushDialog, BrushSettings settings) {
				// The listener may be null; cancel reports nothing.
				if (listener != null) listener.onResult(settings);
			}

			@Override
			public void onCancel(SprayBrushDialog sprayBrushDialog) {
			}

			@Override
			public BrushSettings getDefaults() {
				// A fresh copy each time, so the dialog can change the defaults without touching
				// the snapshot.
				BrushSettings defaults = new BrushSettings();
				defaults.set(opened);
				return defaults;
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
