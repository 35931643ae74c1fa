/*
 * Routes progress changes of the three TemplateSliders seek bars to the matching apply method.
 * When the user lets go of any of them, it asks ActivityEditTemplate to commit the transform; the
 * context must be that activity.
 */
package com.veltazo.totalcollage.template;

import android.content.Context;
import android.widget.SeekBar;

import com.veltazo.totalcollage.ActivityEditTemplate;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final Context context;
    final TemplateSliders sliders;

    SliderChangeListener(TemplateSliders sliders, Context context) {
        this.sliders = sliders;
        this.context = context;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Changes apply whether or not they came from the user, with the raw progress passed
        // through.
        if (seekBar == this.sliders.rotateSlider) {
            this.sliders.applyRotation(value);
        }

        if (seekBar == this.sliders.scaleXSlider) {
            this.sliders.applyScaleX(value);
        }

        if (seekBar == this.sliders.scaleYSlider) {
            this.sliders.applyScaleY(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((ActivityEditTemplate) context).commitTransform();
    }
}
