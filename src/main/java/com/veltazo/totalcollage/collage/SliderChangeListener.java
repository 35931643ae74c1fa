/*
 * Routes SliderPanel's three sliders. Every progress change is applied at once, and the page
 * manager is told when a drag starts and ends.
 */
package com.veltazo.totalcollage.collage;

import android.widget.SeekBar;

import com.veltazo.totalcollage.LayoutState;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SliderPanel panel;

    SliderChangeListener(SliderPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        if (seekBar == panel.cornerSlider) {
            panel.applyCorner(progress);
        }

        if (seekBar == panel.marginSlider) {
            panel.applyMargin(progress);
        }


        if (seekBar == panel.zoomSlider) {
            panel.applyZoom(progress, true);
        }

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

        LayoutState.pageManager.setTracking(true);
    }


    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

        // Tracking is switched off first, so the final value below is applied outside tracking;
        // zoom is committed even if the spacing already matches.
        LayoutState.pageManager.setTracking(false);

        //finally apply

        if (seekBar == panel.cornerSlider) {
            panel.applyCorner(seekBar.getProgress());
        }

        if (seekBar == panel.marginSlider) {
            panel.applyMargin(seekBar.getProgress());
        }

        if (seekBar == panel.zoomSlider) {
            panel.commitZoom(seekBar.getProgress());
        }

    }
}
