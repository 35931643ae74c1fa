/*
 * Forwards size-slider changes to SizePanel.setSize, programmatic ones included because fromUser
 * is ignored. Other SeekBars and touch start and stop do nothing.
 */
package com.veltazo.totalcollage.collage;

import android.widget.SeekBar;

class SizeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SizePanel panel;

    SizeChangeListener(SizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if(seekBar == panel.sizeSlider) {
            panel.setSize(progress);
        }

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
}
