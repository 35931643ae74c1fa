/*
 * Shows a dialog with four sliders that edit a private copy of the brush settings. The constructor
 * inflates the layout, positions the sliders from the given settings and then attaches one shared
 * change listener. It wires the OK, Cancel and Reset buttons and shows the dialog immediately. OK
 * hands the edited copy to onConfirm, Cancel calls onCancel, and both then dismiss the dialog.
 * Reset replaces the copy with the listener's defaults and repositions the sliders. The dialog
 * cannot be dismissed by back or an outside tap, so only the buttons close it.
 */
package com.veltazo.totalcollage.spraybrush;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.spraybrush.BrushSettings;

public class SprayBrushDialog {
	
	final Dialog dialog;
	private View view;
	SeekBar sizeSlider, sizeVariationSlider, rotationVariationSlider, spreadSlider;
	private SeekBar.OnSeekBarChangeListener seekBarListener; 
	final SprayBrushDialogListener listener;
	/**
	 * This is the working copy the sliders write into. The caller's object is not modified.
	 */
	BrushSettings settings;

	// size slider maps 0..100 onto a brush size of 0.2..1.5
	final void updateSliders(BrushSettings settings) {
		// For example, a size of 0.85 gives (0.85 - 0.2) × 100 / 1.3 = 50. The other three
		// settings are fractions from 0 to 1, so 0.25 maps to 25. The int cast truncates rather
		// than rounds.
		float progress = (settings.size - 0.2f) * 100f / 1.3f;
		sizeSlider.setProgress((int) progress);
		progress = settings.sizeVariation * 100f;
		sizeVariationSlider.setProgress((int) progress);
		progress = settings.rotationVariation * 100f;
		rotationVariationSlider.setProgress((int) progress);
		progress = settings.spread * 100f;
		spreadSlider.setProgress((int) progress);
	}

	public SprayBrushDialog(Context context, BrushSettings settings, final SprayBrushDialogListener listener) {
		this.listener = listener;
		// Field-by-field copying keeps slider edits out of the caller's object until OK passes the
		// copy on, so Cancel leaves it as it was.
		this.settings = new BrushSettings();
		this.settings.size = settings.size;
		this.settings.sizeVariation = settings.sizeVariation;
		this.settings.rotationVariation = settings.rotationVariation;
		this.settings.spread = settings.spread;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_spray_brush, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		sizeSlider = (SeekBar) view.findViewById(R.id.slider_size);
		sizeVariationSlider = (SeekBar) view.findViewById(R.id.slider_sizevariation);
		rotationVariationSlider = (SeekBar) view.findViewById(R.id.slider_rotationvariation);
		spreadSlider = (SeekBar) view.findViewById(R.id.slider_spread);
		// The sliders are positioned before the listener is attached, so this pass cannot write
		// truncated values back into the copy. Otherwise a size of 0.5 would map to progress
		// 23.08, truncate to 23, and read back as 0.499.
		updateSliders(settings);
		
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This handler also runs for programmatic changes because fromUser is ignored.
				// Sliders are told apart by reference, and progress 50 on the size slider gives 50
				// / 100 × 1.3 + 0.2 = 0.85.
				if (seekBar == sizeSlider) {
					SprayBrushDialog.this.settings.size = (float)progress / 100f * 1.3f + 0.2f;
				}
				if (seekBar == sizeVariationSlider) {
					SprayBrushDialog.this.settings.sizeVariation = (float)progress / 100f;
				}
				if (seekBar == rotationVariationSlider) {
					SprayBrushDialog.this.settings.rotationVariation = (float)progress / 100f;
				}
				if (seekBar == spreadSlider) {
					SprayBrushDialog.this.settings.spread = (float)progress / 100f;
				}
			}
		};
		
		sizeSlider.setOnSeekBarChangeListener(seekBarListener);
		sizeVariationSlider.setOnSeekBarChangeListener(seekBarListener);
		rotationVariationSlider.setOnSeekBarChangeListener(seekBarListener);
		spreadSlider.setOnSeekBarChangeListener(seekBarListener);
		
        Button ok = (Button) dialog.findViewById(R.id.button_textual_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// onConfirm runs before dismiss. It receives this dialog's working copy, which is
            	// either the original copy or the object from getDefaults after a reset.
            	if (listener != null) listener.onConfirm(SprayBrushDialog.this, SprayBrushDialog.this.settings);
                dialog.dismiss();
            }
        });

		Button cancel = (Button) dialog.findViewById(R.id.button_textual_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (listener != null) listener.onCancel(SprayBrushDialog.this);
                dialog.dismiss();
            }
        });

		Button reset = (Button) dialog.findViewById(R.id.button_textual_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (listener != null) {
            		// The defaults object is used as is, not copied. Later slider moves, including
            		// setProgress changes that now reach the attached listener, write into it.
            		SprayBrushDialog.this.settings = listener.getDefaults();
            		updateSliders(SprayBrushDialog.this.settings);
            	}
            }
        });

		// The transparent window background lets the inflated layout supply the visible
		// background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * This re-shows the same dialog, for example after a button has dismissed it. The constructor
	 * has already shown it once.
	 */
	public void show() {
		dialog.show();
	}
}
