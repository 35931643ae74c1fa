/*
 * Holds the corner, margin and zoom sliders and applies them to the current layout through the
 * shared page manager. Corner sets the corner percent, margin calls setScale and zoom sets the
 * spacing.
 */
package com.veltazo.totalcollage.collage;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;

public class SliderPanel {


    private LinearLayout container;

    SeekBar cornerSlider;
    SeekBar marginSlider;
    SeekBar zoomSlider;

    private SeekBar.OnSeekBarChangeListener sliderListener;


    public SliderPanel(Context context, LinearLayout container) {
        this.container = container;

        cornerSlider = (SeekBar) container.findViewById(R.id.slider_corner);
        marginSlider = (SeekBar) container.findViewById(R.id.slider_margin);
        zoomSlider = (SeekBar) container.findViewById(R.id.slider_zoom);
        sliderListener = new SliderChangeListener(this);

        cornerSlider.setOnSeekBarChangeListener(sliderListener);
        marginSlider.setOnSeekBarChangeListener(sliderListener);
        zoomSlider.setOnSeekBarChangeListener(sliderListener);
    }


    final void applyCorner(final int value){

        LayoutState.pageManager.getLayout().setCornerPercent(value);

    }

    final void applyMargin(final int value){

        LayoutState.pageManager.getLayout().setScale(value, true);

    }

    final void applyZoom(final int value, final boolean fading) {

        // Spacing is truncated before the comparison, so with spacing 12.7 a progress of 12
        // commits nothing.
        if(value != (int) LayoutState.pageManager.getLayout().getSpacing()) {
            commitZoom(value);
        }


    }

    /**
     * Spacing is stored, then the layout is refreshed and the page manager's cells are updated, in
     * that order.
     */
    final void commitZoom(final int value) {
        LayoutState.pageManager.getLayout().setSpacing(value);
        LayoutState.pageManager.getLayout().refresh();

        LayoutState.pageManager.updateCells();

    }



}
